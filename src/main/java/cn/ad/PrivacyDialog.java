/*
 * Shows a consent notice whose two inline links each open a WebProtocolDialog, one for the user
 * agreement and one for the privacy policy. Each link uses the URL given to the constructor. When
 * that URL is null or empty, it uses the one AgreementFetcher stored on LBTUnityManager, read at
 * click time, so a fetch that finishes after construction is still picked up. While the web page
 * is open, this dialog's content is invisible, and the web dialog's close listener makes it
 * visible again. OK and cancel each dismiss first, then run their optional callback.
 */
package cn.ad;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garbevel.unitynative.R;
import cn.garbevel.unitynative.manager.LBTUnityManager;

import com.bytedance.msdk.api.UIUtils;

public class PrivacyDialog extends DialogHelper {

    public String userAgreementUrl;
    public String privacyUrl;

    public TextView okButton;
    public TextView cancelButton;

    public TextView noticeView;

    /**
     * Set by the caller after construction. When it is null, the button only dismisses.
     */
    public ClickListener okCallback;

    public ClickListener cancelCallback;

    public interface ClickListener {
        void onClick(View v);
    }

    public final void initViews() {
        okButton = contentView.findViewById(R.id.btn_ok);
        cancelButton = contentView.findViewById(R.id.btn_cancel);
        noticeView = contentView.findViewById(R.id.tv_bottom_notice);

        setCanceledOnTouchOutside(false); // 外部点击取消
        setCancelable(false);

        noticeView.append("您可通过阅读");

        // The span covers 0 to 6, the full length of the bracketed title, so the brackets are
        // clickable too.
        SpannableString protocol = new SpannableString("《用户协议》");
        protocol.setSpan(new NoUnderlineSpan() {
            @Override
            public void onClick(View widget) {
                String url = userAgreementUrl;

                if (url == null || url.isEmpty())
                    url = LBTUnityManager.getInstance().agreementUrl;

                showWebPage("用户协议", url);
            }
        }, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString privacy = new SpannableString("《隐私政策》");
        privacy.setSpan(new NoUnderlineSpan() {
            @Override
            public void onClick(View widget) {
                String url = privacyUrl;

                if (url == null || url.isEmpty())
                    url = LBTUnityManager.getInstance().policyUrl;

                showWebPage("隐私政策", url);
            }
        }, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        noticeView.append(protocol);
        noticeView.append("及");
        noticeView.append(privacy);
        noticeView.append("来了解详细信息。如您同意，请点击同意允许我们调用相关权限");

        noticeView.setHighlightColor(context.getResources().getColor(android.R.color.transparent)); //设置点击后的高亮颜色为透明
        // Without LinkMovementMethod, touches on the spans would not reach their onClick.
        noticeView.setMovementMethod(LinkMovementMethod.getInstance());

        // Returning true consumes long presses on the notice, so they trigger no further handling.
        noticeView.setOnLongClickListener(v -> true);

        okButton.setOnClickListener(this::onOkClicked);

        cancelButton.setOnClickListener(this::onCancelClicked);

        DisplayMetrics metrics = new DisplayMetrics();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);


        int height = metrics.heightPixels;

        // Screens 2000 to 2159 px tall get a 360 dp scroll area, and shorter ones get 280 dp.
        // Screens of 2160 px or more keep the layout's own height. For example, 1920 px gives 280
        // dp.
        if (height >= 2000 && height < 2160) {
            ScrollView scrollView = contentView.findViewById(R.id.scrollView);

            ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
            lp.height = UIUtils.dip2px(context, 360f);
        } else if (height < 2000) {
            ScrollView scrollView = contentView.findViewById(R.id.scrollView);

            ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
            lp.height = UIUtils.dip2px(context, 280f);
        }

    }

    public PrivacyDialog(Context context, String uaUrl, String pvUrl) {
        super(context, R.layout.xng_dialog_private_layout);
        setFullScreen(true);

        userAgreementUrl = uaUrl;
        privacyUrl = pvUrl;

        initViews();
    }

    /**
     * The web dialog is shown before this content is hidden. Its closeListener is set afterwards,
     * which still works because the listener is only read when the close control is clicked.
     */
    public final void showWebPage(String title, String url) {
        WebProtocolDialog webProtocolDialog = new WebProtocolDialog(context);
        webProtocolDialog.titleView.setText(title);
        webProtocolDialog.webView.loadUrl(url);
        webProtocolDialog.show();

        contentView.setVisibility(View.INVISIBLE);
        webProtocolDialog.closeListener = this::onWebPageClosed;
    }

    private void onWebPageClosed(View v) {
        contentView.setVisibility(View.VISIBLE);
    }

    private void onCancelClicked(View v) {
        dismiss();
        if (cancelCallback != null)
            cancelCallback.onClick(v);
    }

    private void onOkClicked(View v) {
        dismiss();
        if (okCallback != null)
            okCallback.onClick(v);
    }

}
