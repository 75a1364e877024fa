/*
 * Application class that installs MultiDex, keeps a static app context, sets the Unity manager's
 * debug flag from the debuggable bit and initialises third-party SDKs. A lifecycle callback adds
 * and removes each activity in LBTAppManager. It also counts activities that are started but not
 * yet stopped, which lets it spot switches between foreground and background. Each switch is
 * reported to LBTUnityManager, and going to the background also posts a notification.
 */
package cn.garbevel.wykcdapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import cn.garbevel.unitynative.manager.LBTAppManager;
import cn.garbevel.unitynative.manager.LBTUnityManager;

public class FoodMarketApplication extends MultiDexApplication {
    public static String processName = "process_name_xxxx";
    private static Context appContext;
    /**
     * Started minus stopped activities; 0 means no activity is visible, so the app is in the
     * background.
     */
    private int activityStartCount = 0;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
        // Assigned before onCreate runs, so onCreate and the lifecycle callbacks can rely on
        // appContext.
        appContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //初始化unity的模块
        LBTUnityManager.getInstance().isDebug = (appContext.getApplicationInfo() != null &&
                (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        LBTUnityManager.getInstance().initThirdSDK(this,true);
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                LBTAppManager.getAppManager().addActivity(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // Post-increment tests the old value: a change from 0 to 1 reports a return to the
                // foreground, while a change from 1 to 2, as when one activity starts over
                // another, reports nothing.
                boolean justBecameForeground = (activityStartCount++ == 0);
                if (justBecameForeground && activityStartCount > 0) {
                    LBTUnityManager.getInstance().applicationActiveBackgound(appContext,false);
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                // Pre-decrement tests the new value: reaching 0 means the last started activity
                // stopped, so background is reported and that activity is handed to
                // showNotification.
                boolean justBecameBackground = (--activityStartCount == 0);
                if (justBecameBackground) {
                    LBTUnityManager.getInstance().applicationActiveBackgound(appContext,true);
                    LBTUnityManager.getInstance().showNotification(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                LBTAppManager.getAppManager().removeActivity(activity);
            }
        });
    }
}
