/*
 * Holds a title, a WebView and a close control, all configured by initViews from the constructor.
 * The caller then sets the title, loads a URL and shows the dialog, as PrivacyDialog does. Cancel
 * on outside touch and cancelable are turned off, so the close control is what dismisses it. After
 * dismissing, the close control calls closeListener, if set, with a null view. JavaScript,
 * script-opened windows and DOM storage are enabled for the loaded page.
 */
package cn.ad;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garbevel.unitynative.R;

import com.bytedance.msdk.api.UIUtils;

public class WebProtocolDialog extends DialogHelper {

    public TextView titleView;

    public LinearLayout rootLayout;

    public WebView webView;

    public View.OnClickListener closeListener;

    public final void initViews() {
        dialog.getWindow().setWindowAnimations(R.style.NoAnimationDialog);

        titleView = contentView.findViewById(R.id.tv_title);

        webView = contentView.findViewById(R.id.wv_protocol);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新的窗口
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false); //不支持缩放
        webView.getSettings().setBuiltInZoomControls(true); //启用内置缩放控件
        webView.getSettings().setUseWideViewPort(true); //调整到适合webview大小
        webView.getSettings().setLoadWithOverviewMode(true); //自适应屏幕
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        rootLayout = contentView.findViewById(R.id.llDialogRoot);

        setCanceledOnTouchOutside(false); // 外部点击取消
        setCancelable(false);

        // This handler is the dialog's own path to dismissal, since cancelling is turned off
        // above.
        contentView.findViewById(R.id.tv_close).setOnClickListener(this::onCloseClicked);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        DisplayMetrics metrics = new DisplayMetrics();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;

        // Screens 2000 to 2159 px tall get a 480 dp root layout, and shorter ones get 380 dp.
        // Screens of 2160 px or more keep the layout height. For example, 2100 px gives 480 dp.
        if (height >= 2000 && height < 2160) {

            ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
            lp.height = UIUtils.dip2px(context, 480f);
        } else if (height < 2000) {

            ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
            lp.height = UIUtils.dip2px(context, 380f);
        }
    }

    public WebProtocolDialog(Context context) {
        super(context, R.layout.xng_dialog_protocol_layout);
        setFullScreen(true);

        initViews();
    }

    private void onCloseClicked(View v) {
        dismiss();
        if (closeListener != null) {
            closeListener.onClick(null);
        }
    }

}
