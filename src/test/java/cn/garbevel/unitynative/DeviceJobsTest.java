/*
 * Checks the bridge calls that report device and app facts to Unity, from ids and network state to
 * the clipboard, preferences and screen metrics. Each test sets the relevant Android state through
 * Robolectric shadows and reads the reply for each request id. The file also covers process exit
 * and the sort order of prioritised pool tasks.
 */
package cn.garbevel.unitynative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.ad.DeviceUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import sdk.core.internal.thread.pool.task.PriorityTask;
import sdk.core.internal.thread.pool.task.Prioritized;

public class DeviceJobsTest extends AppTestBase {

    private void setAndroidId(String id) {
        // Writes ANDROID_ID straight into the secure settings, where the device id requests pick
        // it up.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    @Test
    public void deviceIdIsTheAndroidIdKeptForLaterCallsAndAdReports() throws Exception {
        startGame();
        setAndroidId("a1b2c3d4");
        unity.GetDeviceID(1);
        // Changing the Android id afterwards must not change the answer, because the first id is
        // kept and reused, also by DeviceUtils.getUid.
        setAndroidId("e5f6");
        unity.GetDeviceID(2);
        assertEquals("a1b2c3d4", reply(1).getString("data"));
        assertEquals("a1b2c3d4", reply(2).getString("data"));
        assertEquals("a1b2c3d4", DeviceUtils.getUid());
    }

    @Test
    public void deviceIdFallsBackForAMissingOrKnownDuplicateAndroidId() throws Exception {
        startGame();
        // This particular value must be replaced by some other non-empty id.
        setAndroidId("9774d56d682e549c");
        unity.GetDeviceID(1);
        String id = reply(1).getString("data");
        assertFalse(id.isEmpty());
        assertNotEquals("9774d56d682e549c", id);
    }

    @Test
    public void imeiNeedsThePhoneStatePermission() throws Exception {
        startGame();
        // The IMEI is set from the start, but the first request has no READ_PHONE_STATE grant and
        // gets an empty string.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("861234567890123");
        unity.GetIMEI(1);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        unity.GetIMEI(2);
        assertEquals("", reply(1).getString("data"));
        assertEquals("861234567890123", reply(2).getString("data"));
    }

    @Test
    public void netStatusNamesTheActiveNetworkOrNone() throws Exception {
        startGame();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        unity.GetNetStatu(1);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        unity.GetNetStatu(2);
        // With no active network the reply is none.
        shadowOf(cm).setActiveNetworkInfo(null);
        unity.GetNetStatu(3);
        assertEquals("wifi", reply(1).getString("data"));
        assertEquals("mobile", reply(2).getString("data"));
        assertEquals("none", reply(3).getString("data"));
    }

    @Test
    public void deviceAndAppFactsAreTheDevicesOwn() throws Exception {
        startGame();
        unity.GetBrand(1);
        unity.GetDeviceName(2);
        unity.GetOsVersion(3);
        unity.GetAppVersionName(4);
        unity.GetAppVersionCode(5);
        unity.GetChannel(6);
        assertEquals(Build.BRAND, reply(1).getString("data"));
        // The device name only has to contain the model, so extra text is allowed.
        assertTrue(reply(2).getString("data").contains(Build.MODEL));
        assertEquals(Build.VERSION.RELEASE, reply(3).getString("data"));
        assertEquals("1.0", reply(4).getString("data"));
        assertEquals(1, reply(5).getInt("data"));
        assertEquals("official", reply(6).getString("data"));
    }

    @Test
    public void ipAddressComesFromConnectedWifiOrElseANonLoopbackInterface() throws Exception {
        startGame();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(wifi).setConnectionInfo(info);
        // With wifi both connected and enabled, its address is reported.
        wifi.setWifiEnabled(true);
        unity.GetIpAddress(1);
        // Disabled wifi, and then enabled wifi without an address, must both fall back to the same
        // answer.
        wifi.setWifiEnabled(false);
        unity.GetIpAddress(2);
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        wifi.setWifiEnabled(true);
        unity.GetIpAddress(3);
        assertEquals("192.168.1.23", reply(1).getString("data"));
        JSONObject noWifi = reply(2);
        assertEquals(noWifi.opt("data"), reply(3).opt("data"));
        // The host may have no suitable interface, in which case data is null; otherwise the
        // fallback must be neither loopback nor link-local.
        if (!noWifi.isNull("data")) {
            InetAddress address = InetAddress.getByName(noWifi.getString("data"));
            assertFalse(address.isLoopbackAddress() || address.isLinkLocalAddress());
        }
    }

    @Test
    public void preferencesAreSavedAndReadBackTypedLikeTheDefault() throws Exception {
        Activity game = startGame();
        unity.SavePreferenceValue("level", "12");
        unity.GetPreferenceValue("level", "0");
        // Saving and reading preferences send nothing back to Unity.
        assertTrue(replies().isEmpty());
        assertEquals("12", DeviceUtils.getPreference(game, "level", "0"));
        // An int default yields an int result, and a missing key returns the default itself.
        assertEquals(5, DeviceUtils.getPreference(game, "missing", 5));
    }

    @Test
    public void clipboardCopiesAndReadsBackOnlyWithAnActivity() throws Exception {
        // Before any activity exists, copying still replies true, but the text is not kept, as
        // requests 2 and 3 read back empty.
        unity.CopyTextToClipboard(1, "lost");
        unity.GetClipboardText(2);
        startGame();
        unity.GetClipboardText(3);
        unity.CopyTextToClipboard(4, "invite 8848");
        unity.GetClipboardText(5);
        assertTrue(reply(1).getBoolean("data"));
        assertEquals("", reply(2).getString("data"));
        assertEquals("", reply(3).getString("data"));
        assertEquals("invite 8848", reply(5).getString("data"));
    }

    @Test
    public void toastIsShownOnTheMainThread() throws Exception {
        startGame();
        unity.ShowToast("欢迎回来");
        // The toast is posted to the main looper, so it only appears once replies() drains it.
        replies();
        assertEquals("欢迎回来", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusBarHeightAndScaleFollowTheDensity() throws Exception {
        // At xhdpi the density is 2, so the dp height is the pixel height halved and rounded (48
        // px would give 24), and the scale reply is 2.0.
        RuntimeEnvironment.setQualifiers("xhdpi");
        startGame();
        unity.GetStatusBarHeight(1, false);
        unity.GetStatusBarHeight(2, true);
        unity.GetScreenScale(3);
        int px = reply(1).getInt("data");
        assertTrue(px > 0);
        assertEquals(Math.round(px / 2f), reply(2).getInt("data"));
        assertEquals(2.0, reply(3).getDouble("data"), 0);
    }

    @Test
    public void exitApplicationEndsTheProcess() {
        assertExits(unity::ExitApplication);
    }

    private static PriorityTask task(Prioritized.Priority priority) {
        return new PriorityTask() {
            @Override
            public Prioritized.Priority getPriority() {
                // A null priority keeps PriorityTask's own default, which the test expects to be
                // NORMAL.
                return priority == null ? super.getPriority() : priority;
            }

            @Override
            public void run() {
            }
        };
    }

    @Test
    public void tasksSortHigherPriorityFirstAndStartAtNormal() {
        PriorityTask low = task(Prioritized.Priority.LOW);
        PriorityTask normal = task(null);
        PriorityTask high = task(Prioritized.Priority.HIGH);
        List<PriorityTask> tasks = new ArrayList<>(Arrays.asList(low, normal, high));
        // PriorityTask is Comparable and orders higher priority values first: HIGH 2, then NORMAL
        // 1, then LOW 0.
        Collections.sort(tasks);
        assertEquals(Arrays.asList(high, normal, low), tasks);
        assertEquals(Prioritized.Priority.NORMAL, normal.getPriority());
    }
}
