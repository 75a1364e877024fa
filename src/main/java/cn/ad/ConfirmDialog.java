/*
 * Builds the whole dialog in the constructor. DialogHelper inflates the layout, the title and
 * message come from AdInfo, and initButtons binds the button texts and click handlers. Because
 * cancel on outside touch and cancelable are both turned off, the two buttons are the close path.
 * Each button dismisses the dialog first, then reports 1 for confirm or 0 for cancel to the
 * listener, if one is set.
 */
package cn.ad;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.garbevel.unitynative.R;
import cn.garbevel.unitynative.dialog.DialogClickListener;

/**
 * Modal two-button dialog filled from AdInfo: a title, a message, and the cancel and confirm texts.
 */
public class ConfirmDialog extends DialogHelper {


    public TextView titleView;
    public TextView messageView;
    public TextView cancelButton;
    public TextView confirmButton;

    public DialogClickListener listener;

    public ConfirmDialog(Activity context, AdInfo adInfo, DialogClickListener listener) {
        super(context, R.layout.xng_dialog_notification_layout);
        setFullScreen(true);

        this.listener = listener;

        titleView = contentView.findViewById(R.id.tvConfirmDialogTitle);
        messageView = contentView.findViewById(R.id.tvConfirmDialogMessage);

        titleView.setText(adInfo.title);
        messageView.setText(adInfo.message);

        // Must run after super(), which provides dialog and contentView.
        initButtons(adInfo);
    }

    private void onConfirmClicked(View v) {
        dismiss();
        // With a null listener the click only dismisses.
        if (listener == null) return;
        listener.dialogBtnClickedCallback(1);
    }

    private void onCancelClicked(View v) {
        dismiss();
        if (listener == null) return;
        listener.dialogBtnClickedCallback(0);
    }

    public final void initButtons(AdInfo adInfo) {
        dialog.getWindow().setWindowAnimations(R.style.NoAnimationDialog);
        setCanceledOnTouchOutside(false); // 外部点击取消
        setCancelable(false);
        cancelButton = contentView.findViewById(R.id.tvCancel);
        confirmButton = contentView.findViewById(R.id.tvConfirm);

        cancelButton.setText(adInfo.cancelText);
        cancelButton.setOnClickListener(this::onCancelClicked);

        confirmButton.setText(adInfo.confirmText);
        confirmButton.setOnClickListener(this::onConfirmClicked);
    }

}
