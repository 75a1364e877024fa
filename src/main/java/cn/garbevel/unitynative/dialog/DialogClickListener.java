/*
 * Callback contract that reports which dialog button was clicked, by index.
 */
package cn.garbevel.unitynative.dialog;

/**
 * 对话框点击事件
 */
public interface DialogClickListener {

    void dialogBtnClickedCallback(int index);
}
