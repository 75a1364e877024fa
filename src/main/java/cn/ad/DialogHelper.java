/*
 * Turns an inflated layout into a full-screen, immersive Dialog and offers show, dismiss and
 * cancel helpers that first check the dialog exists. The constructor inflates the layout into
 * contentView and then builds the dialog, because setupDialog passes contentView to
 * setContentView. FullScreenDialog makes its window unfocusable while it is added, applies the
 * immersive system UI flags, and then clears that flag. A visibility listener applies the same
 * flags again whenever the system bars change.
 */
package cn.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.garbevel.unitynative.R;

public class DialogHelper {

    /**
     * Used both to inflate the layout and to build the dialog; show does nothing while it is null.
     */
    public Context context;
    public View contentView;
    public Dialog dialog;


    /**
     * 布局相关
     *
     * @param layoutResId 外部布局 自己XML创建的布局
     */
    public DialogHelper(Context context, int layoutResId) {
        this.context = context;
        inflateContentView(layoutResId);//先加载布局，dialog需要用到这个布局
        setupDialog();//创建dialog，并且设置布局view给dialog
    }


    /**
     * The visibility argument is never read: every change applies the full immersive flag set
     * again, so bars the user swipes into view are hidden again.
     */
    private void hideSystemUi(int visibility) {
        // 隐藏状态栏和导航栏
        dialog.getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE //保持布局界面不受状态栏和导航栏的影响
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION //新版增加了手势操作以后，当弹出状态栏或者导航栏，内容界面会被压缩导致布局变化，所以需要设置该flag保持内容界面不被压缩
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN //配合SYSTEM_UI_FLAG_IMMERSIVE设置，不使用其他flag，就可以达到沉浸式的效果
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }


    //布局相关
    public final View inflateContentView(int layoutResId) {
        // Inflated with no parent and attachToRoot false, so the layout_ attributes of the root
        // view are ignored; the dialog window sizes it instead.
        contentView = LayoutInflater.from(context).inflate(layoutResId, null, false);
        return contentView;
    }


    //Dialog相关
    public void setupDialog() {
        //构造dialog实例
        dialog = new FullScreenDialog(context, R.style.dialog_view_theme);
        dialog.getWindow().setGravity(Gravity.CENTER);//默认居中
        dialog.getWindow().setWindowAnimations(R.style.dialog_view_animation);
        dialog.setCancelable(true);//是否可以取消/关闭dialog 默认true
        dialog.setCanceledOnTouchOutside(true);//
        // Needs inflateContentView to have run first, as the constructor ensures; otherwise
        // contentView is still null here.
        dialog.setContentView(contentView);//设置dialog的显示 view 是必填的

        // 隐藏导航栏
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // 系统UI变化时重新隐藏
        dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                hideSystemUi(visibility);
            }
        });
    }

    /**
     * A non-static inner class, so each instance keeps a reference to the DialogHelper that
     * created it.
     */
    public class FullScreenDialog extends Dialog {
        public FullScreenDialog(Context context, int themeResId) {
            super(context, themeResId);

            if (context instanceof Activity)
                setOwnerActivity((Activity) context);
        }

        /**
         * The window is added while unfocusable so the system bars are not brought back when it
         * appears. The flag is cleared only after the immersive flags are set, so the dialog can
         * then take input.
         */
        @Override
        public void show() {
            // 在dialog显示前设置 FLAG_NOT_FOCUSABLE
            getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            );

            super.show();

            // 在dialog显示后设置
            // 1.设置全屏
            getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE //保持布局界面不受状态栏和导航栏的影响
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION //新版增加了手势操作以后，当弹出状态栏或者导航栏，内容界面会被压缩导致布局变化，所以需要设置该flag保持内容界面不被压缩
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN //配合SYSTEM_UI_FLAG_IMMERSIVE设置，不使用其他flag，就可以达到沉浸式的效果
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            // 2.移除 dialog 不能获取焦点的flag
            getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            );


        }
    }


    /**
     * Passing false changes nothing. Only width and height of the window's current attributes are
     * set to MATCH_PARENT.
     */
    public void setFullScreen(boolean isFullScreen) {
        if (isFullScreen && dialog != null) {
            dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Returns without a call when there is no dialog, it is already showing, or context is null.
     * Any exception from Dialog.show is caught and logged under tag "e".
     */
    public void show() {

        if (dialog == null) return;
        if (dialog.isShowing()) return;
        if (context == null) return;
        try {
            dialog.show();
        } catch (Exception ex) {
            Log.e("e", ex.getMessage());
        }
    }


    public void setCancelable(boolean cancelable) {
        if (dialog != null) dialog.setCancelable(cancelable);
    }

    public void dismiss() {
        if (dialog != null)
            if (dialog.isShowing())
                dialog.dismiss();
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        if (dialog != null)
            dialog.setCanceledOnTouchOutside(cancel);
    }
}
