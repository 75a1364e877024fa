/*
 * One eagerly made, unsynchronized instance holds the list. LBTUnityManager.getUnityActivity falls
 * back to currentActivity when UnityPlayer reports no activity.
 */
package cn.garbevel.unitynative.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activities of the app, oldest first, kept from creation until destruction.
 */
public class LBTAppManager {

    private static final LBTAppManager instance = new LBTAppManager();

    private final List<Activity> activities = new ArrayList<>();

    public static LBTAppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Drops the first equal entry; an activity that was never added leaves the list unchanged.
        activities.remove(activity);
    }

    /**
     * The newest live activity, or null when none is left.
     */
    public Activity currentActivity() {
        // The last added is the newest, so after removals the most recent survivor is returned.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}
