/*
 * Broadcast receiver for notification clicks that only shows a fixed message through TToast and
 * starts nothing else.
 */
package cn.garbevel.unitynative.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bytedance.msdk.api.TToast;

/**
 * 通知点击接收类
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        TToast.show(context, "点击了通知!!!");
    }
}
