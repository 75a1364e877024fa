/*
 * Covers identifier services reached through the bridge: an SDK init that replies asynchronously
 * with a data string, an OAID that depends on user consent, and a union id derived per app and
 * key. Each test reads its replies after the main looper has been drained.
 */
package cn.garbevel.unitynative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import cn.ad.DeviceUtils;
import cn.garbevel.unitynative.manager.LBTUnityManager;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;

public class IdServicesTest extends AppTestBase {

    @Test
    public void tongDunBlackBoxReachesUnityOnTheRequestId() throws Exception {
        startGame();
        unity.InitTongDunSDK(1, "{\"partner\":\"garbevel\",\"appName\":\"foodmarket\"}");
        // Nothing is sent during the call itself; the reply appears only once reply() drains the
        // main looper.
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        assertEquals(0, reply(1).getInt("code"));
        assertFalse(reply(1).getString("data").isEmpty());
    }

    @Test
    public void tongDunConfigMissingAKeyRepliesMinusOneAndStartsNothing() throws Exception {
        startGame();
        // appName is missing, so the reply is -1 with false, and no second reply ever follows.
        unity.InitTongDunSDK(1, "{\"partner\":\"garbevel\"}");
        assertEquals(Arrays.asList(-1, false), Arrays.asList(reply(1).get("code"), reply(1).get("data")));
        assertEquals(1, replies().size());
    }

    @Test
    public void tongDunPermissionsAreAskedFor() {
        Activity game = startGame();
        unity.RequestTongDunPermissions();
        assertTrue(Arrays.asList(shadowOf(game).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
    }

    @Test
    public void oaidIsEmptyUntilConsentLetsTheIdServiceAnswer() throws Exception {
        startGame();
        unity.GetOAID(1);
        // Consent is stored and third-party SDKs are started, yet the immediate request still gets
        // an empty id; the id service's answer only arrives after the looper runs.
        DeviceUtils.putString(app, "agreement", "Y");
        LBTUnityManager.getInstance().initThirdSDK(app, false);
        unity.GetOAID(2);
        replies();
        unity.GetOAID(3);
        assertEquals("", reply(1).getString("data"));
        assertEquals("", reply(2).getString("data"));
        assertFalse(reply(3).getString("data").isEmpty());
    }

    @Test
    public void digitalUnionIdIsStablePerAppAndGameKey() throws Exception {
        startGame();
        unity.InitDigitalUnion("official");
        unity.GetDigitalUnionID("app-1", "key-1", 1);
        unity.GetDigitalUnionID("app-1", "key-2", 2);
        // The same app and key give the same id again, while a different key gives a different
        // one.
        unity.GetDigitalUnionID("app-1", "key-1", 3);
        assertFalse(reply(1).getString("data").isEmpty());
        assertNotEquals(reply(1).getString("data"), reply(2).getString("data"));
        assertEquals(reply(1).getString("data"), reply(3).getString("data"));
    }
}
