/*
 * Shared setup for the bridge tests. Every test gets a Robolectric application and a UnityActivity
 * registered to receive replies, plus an after-step that wipes the statics the bridge keeps
 * between tests. Replies are read from the messages UnityPlayer recorded, after the main looper
 * has been drained so that posted work has run.
 */
package cn.garbevel.unitynative;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.ad.DeviceUtils;
import cn.garbevel.unitynative.manager.LBTAppManager;
import cn.garbevel.unitynative.manager.LBTUnityManager;

import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.unity3d.player.LBTGameActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test runs in a fresh app with Unity registered; Unity's replies are read back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Constructed directly rather than launched, and used as the Unity-facing entry point for
     * every bridge call.
     */
    protected final UnityActivity unity = new UnityActivity();

    @Before
    public void registerUnity() {
        unity.UnityRegister("Bridge", "OnMessage", 0);
    }

    /** Empties what outlives a test, so the next Application starts from nothing. */
    @After
    public void resetSingletons() throws Exception {
        // Clearing the singleton makes the next getInstance build a fresh manager, so settings
        // changed by one test, such as testHost or agreementUrl, do not leak into the next.
        Field instance = LBTUnityManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field activities = LBTAppManager.class.getDeclaredField("activities");
        activities.setAccessible(true);
        ((List<?>) activities.get(LBTAppManager.getAppManager())).clear();
        UnityPlayer.sentMessages.clear();
        UnityPlayer.currentActivity = null;
        GMMediationAdSdk.reset();
        // DeviceUtils keeps the id from the first lookup in a static field, so it is reset here
        // along with the SDK stub.
        DeviceUtils.deviceId = "";
    }

    protected LBTGameActivity startGame() {
        return Robolectric.buildActivity(LBTGameActivity.class).setup().get();
    }

    /** Runs what waits on the main looper, then gives every reply sent to Unity so far. */
    protected List<JSONObject> replies() throws JSONException {
        // Many bridge calls reply from the main looper, so without this idle a reply sent
        // asynchronously would be missed.
        shadowOf(Looper.getMainLooper()).idle();
        List<JSONObject> replies = new ArrayList<>();
        for (String[] sent : UnityPlayer.sentMessages.toArray(new String[0][])) {
            // The third entry of each recorded message is the JSON payload.
            replies.add(new JSONObject(sent[2]));
        }
        return replies;
    }

    /** The newest reply to the Unity request id, or null. */
    protected JSONObject reply(int id) throws JSONException {
        JSONObject found = null;
        for (JSONObject reply : replies()) {
            // Keeps overwriting found, so the last reply to the id wins.
            if (reply.getInt("id") == id) found = reply;
        }
        return found;
    }

    private static class ExitCalled extends SecurityException {
    }

    /** Fails unless running code ends the process. */
    protected static void assertExits(Runnable code) {
        SecurityManager previous = System.getSecurityManager();
        // A checkExit that throws turns System.exit into an exception. Every other permission
        // check passes, which also lets the previous manager be restored.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            code.run();
            // fail throws AssertionError, which the catch below does not handle, so code that
            // returns normally fails the test.
            fail("the process did not end");
        } catch (ExitCalled expected) {
            // the process would end here
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
