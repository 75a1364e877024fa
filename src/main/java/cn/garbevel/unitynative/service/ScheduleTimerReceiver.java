/*
 * Broadcast receiver fired by a scheduled timer that shows a message, logs under the
 * LocalNotification tag, then asks the Unity manager singleton to post a notification.
 */
package cn.garbevel.unitynative.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.garbevel.unitynative.manager.LBTUnityManager;

import com.bytedance.msdk.api.TToast;

public class ScheduleTimerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TToast.show(context, "开始工作了");
        Log.i("LocalNotification", "工作开始了");
        LBTUnityManager.getInstance().showNotification(null);
    }
}
