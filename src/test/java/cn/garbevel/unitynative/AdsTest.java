/*
 * Drives the ad bridge the way the Unity side would. Each test starts a game activity and
 * configures the ad SDK. It then loads and shows ads by request id and by a key that later show
 * and query calls use to find the same ad, and reads back the JSON replies captured from
 * UnityPlayer. Helpers filter those replies by id and event code, so the assertions are about the
 * ordered event stream rather than internal state. Every read drains the main looper first, so
 * asynchronous callbacks are counted.
 */
package cn.garbevel.unitynative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import cn.ad.RewardVideoManager;
import cn.ad.UnityPrivacyConfig;
import cn.garbevel.unitynative.manager.LBTUnityManager;

import com.bytedance.msdk.adapter.util.Logger;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AdsTest extends AppTestBase {

    /**
     * Complete SDK config; dropping isDebug alone is enough to make init reply -1, as the first
     * test shows.
     */
    private static final String SDK = "{\"appId\":\"5001\",\"appName\":\"demo\",\"isDebug\":true}";

    /**
     * Builds a full ad config in which only the unit id, playNext and adType vary; for example
     * ad(4, "reward-a", false) yields adUnitId reward-a, playNext false and adType 4. Locale.ROOT
     * keeps %d and %b free of locale-specific formatting that would break the JSON.
     */
    private static String ad(int adType, String adUnitId, boolean playNext) {
        return String.format(Locale.ROOT, "{\"adUnitId\":\"%s\",\"orientation\":1,\"name\":\"coin\","
                + "\"amount\":10,\"width\":0,\"height\":0,\"userId\":\"u1\",\"muted\":false,"
                + "\"bidNotify\":true,\"playNext\":%b,\"volume\":1.0,\"adType\":%d}", adUnitId, playNext, adType);
    }

    /**
     * Configures the SDK on request id 1 and then switches the ad layer on with debug logging,
     * which every load in these tests needs first.
     */
    private Activity startAds() {
        Activity game = startGame();
        unity.InitGMoreAdSDK(1, SDK);
        unity.InitGMoreAd(true);
        return game;
    }

    /** The Unity event codes sent to id, in order. */
    private List<Integer> codes(int id) throws Exception {
        List<Integer> codes = new ArrayList<>();
        // replies() drains the main looper first, so codes from callbacks posted by earlier calls
        // are included, in the order they were sent.
        for (JSONObject reply : replies()) {
            if (reply.getInt("id") == id) codes.add(reply.getInt("code"));
        }
        return codes;
    }

    /** The newest reply to id with this event code. */
    private JSONObject event(int id, int code) throws Exception {
        JSONObject found = null;
        for (JSONObject reply : replies()) {
            // Keeps overwriting found, so the last match wins; the result is null when no reply
            // has this id and code.
            if (reply.getInt("id") == id && reply.getInt("code") == code) found = reply;
        }
        return found;
    }

    private static JSONObject data(JSONObject reply) throws Exception {
        // The data field arrives as a JSON string rather than a nested object, so it is parsed a
        // second time.
        return new JSONObject(reply.getString("data"));
    }

    @Test
    public void sdkStartsWithTheConfigAndAConfigMissingAKeyRepliesMinusOne() throws Exception {
        startGame();
        unity.InitGMoreAdSDK(1, SDK);
        // This config lacks isDebug. Its failure reply goes to id 2 and must not disturb the
        // config installed by id 1, which the getConfig checks confirm.
        unity.InitGMoreAdSDK(2, "{\"appId\":\"5001\",\"appName\":\"demo\"}");
        assertEquals(Arrays.asList(0, true), Arrays.asList(reply(1).get("code"), reply(1).get("data")));
        assertEquals(Arrays.asList(-1, false), Arrays.asList(reply(2).get("code"), reply(2).get("data")));
        assertEquals("5001", GMMediationAdSdk.getConfig().getAppId());
        assertTrue(GMMediationAdSdk.getConfig().getPrivacyConfig() instanceof UnityPrivacyConfig);
    }

    @Test
    public void initAdKeepsTheSdkLogOnlyWhenDebugIsAskedFor() {
        startGame();
        unity.InitGMoreAd(false);
        Logger.d("AdsTest", "off");
        unity.InitGMoreAd(true);
        Logger.d("AdsTest", "on");
        // Only the message logged after InitGMoreAd(true) reaches the log, so passing false
        // silences the SDK logger.
        assertEquals(1, ShadowLog.getLogsForTag("AdsTest").size());
        assertEquals("on", ShadowLog.getLogsForTag("AdsTest").get(0).msg);
    }

    @Test
    public void rewardAdLoadsAndShowsThroughUnity() throws Exception {
        startAds();
        // The ecpm is set before loading so that both reply 134 and the cached event can report
        // it.
        GMMediationAdSdk.setEcpm("reward-a", "12.5");
        unity.LoadGMoreAd(3, 1, ad(4, "reward-a", false));
        assertEquals(4, reply(135).getInt("type"));
        assertEquals("12.5", reply(134).getString("data"));
        // Reward events arrive on id 4 even though the load used request id 3; event code 1
        // carries the unit id and ecpm inside its data string.
        JSONObject cached = event(4, 1);
        assertEquals(1, cached.getInt("type"));
        assertEquals("reward-a", data(cached).getString("ritId"));
        assertEquals("12.5", data(cached).getString("ecpm"));
        unity.ShowGMoreAd(4, 1);
        // The whole event stream for this ad, from load through show, in the order the bridge sent
        // it.
        assertEquals(Arrays.asList(0, 1, 2, 5, 6, 4), codes(4));
        // Unlike the other events, this one's data is a nested object, and it carries the userId
        // from the ad config.
        assertEquals("u1", event(4, 6).getJSONObject("data").getString("userId"));
    }

    @Test
    public void interstitialAdLoadsAndShowsOnItsRequestId() throws Exception {
        startAds();
        unity.LoadGMoreAd(6, 3, ad(2, "inter-a", false));
        assertEquals(2, reply(135).getInt("type"));
        unity.ShowGMoreAd(2, 3);
        // Interstitial events, unlike reward ones, go to the load's own request id 6.
        assertEquals(Arrays.asList(0, 1, 2, 5, 4), codes(6));
        assertEquals(2, reply(6).getInt("type"));
    }

    @Test
    public void loadsWaitForTheSdkConfig() throws Exception {
        startGame();
        unity.InitGMoreAd(true);
        unity.LoadGMoreAd(3, 1, ad(4, "reward-a", false));
        unity.LoadGMoreAd(6, 3, ad(2, "inter-a", false));
        // Without the SDK config no load has replied on 135 yet.
        assertNull(reply(135));
        // Configuring the SDK afterwards lets both held loads run, and each reports 0 then 1.
        unity.InitGMoreAdSDK(1, SDK);
        assertEquals(Arrays.asList(0, 1), codes(4));
        assertEquals(Arrays.asList(0, 1), codes(6));
    }

    @Test
    public void adConfigMissingAKeyRepliesMinusOneAndLoadsNothing() throws Exception {
        startAds();
        // Only adUnitId and adType are given, so the bridge answers -1 on the request id and
        // starts no load.
        unity.LoadGMoreAd(2, 7, "{\"adUnitId\":\"reward-a\",\"adType\":4}");
        assertEquals(-1, reply(2).getInt("code"));
        assertNull(reply(135));
    }

    @Test
    public void loadFailureRepliesMinusTwoAndLetsTheNextLoadRun() throws Exception {
        startAds();
        // An empty unit id makes the load fail with event -2, whose data holds a nonzero code.
        unity.LoadGMoreAd(3, 1, ad(4, "", false));
        assertTrue(data(event(4, -2)).getInt("code") != 0);
        unity.LoadGMoreAd(3, 1, ad(4, "reward-a", false));
        // No 0 precedes the -2, and the retry still yields 0 and 1, so a failed load does not
        // block the next one.
        assertEquals(Arrays.asList(-2, 0, 1), codes(4));
    }

    @Test
    public void aSecondLoadWhileLoadingOrLoadedDoesNothing() throws Exception {
        startAds();
        for (int adType : new int[]{4, 2}) {
            // The first two calls come back to back, which covers a load still in flight;
            // replies() then drains the looper so the third call meets an already loaded ad.
            unity.LoadGMoreAd(6, adType, ad(adType, "unit", false));
            unity.LoadGMoreAd(6, adType, ad(adType, "unit", false));
            replies();
            unity.LoadGMoreAd(6, adType, ad(adType, "unit", false));
        }
        // Exactly one reply per ad type on 135 shows that only the first of the three loads
        // started.
        assertEquals(Arrays.asList(0, 0), codes(135));
    }

    @Test
    public void showBeforeReadyPlaysNothing() throws Exception {
        startAds();
        unity.ShowGMoreAd(4, 1);
        unity.LoadGMoreAd(3, 1, ad(4, "reward-a", false));
        // There is no replies() between this load and show, so nothing the load posted to the
        // looper has run yet.
        unity.ShowGMoreAd(4, 1);
        unity.LoadGMoreAd(6, 3, ad(2, "inter-a", false));
        unity.ShowGMoreAd(2, 3);
        assertEquals(Arrays.asList(0, 1), codes(4));
        // A premature reward show sends nothing, while a premature interstitial show reports -3 on
        // its request id.
        assertEquals(Arrays.asList(0, 1, -3), codes(6));
    }

    @Test
    public void aLoadedRewardThatExpiresBeforeShowLetsTheNextLoadRun() throws Exception {
        startAds();
        unity.LoadGMoreAd(3, 1, ad(4, "reward-a", false));
        replies();
        // Reads the bridge's private map of reward managers, keyed by the key string passed to
        // LoadGMoreAd. It then sets the loaded ad's ready flag to false so the ad looks expired.
        Field managers = LBTUnityManager.class.getDeclaredField("rewardManagers");
        managers.setAccessible(true);
        Field ready = GMBaseAd.class.getDeclaredField("ready");
        ready.setAccessible(true);
        ready.set(((Map<?, RewardVideoManager>) managers.get(LBTUnityManager.getInstance())).get("1").rewardAd, false);
        // Showing the expired ad plays nothing, and the next load must then be allowed to run
        // again.
        unity.ShowGMoreAd(4, 1);
        unity.LoadGMoreAd(3, 1, ad(4, "reward-a", false));
        // Two starts on 135 and a second 0, 1 pair on id 4 show that the reload really happened.
        assertEquals(Arrays.asList(0, 0), codes(135));
        assertEquals(Arrays.asList(0, 1, 0, 1), codes(4));
    }

    @Test
    public void maxEcpmIsTheBestReadyRewardAndEcpmAndRitIdFollowTheRequest() throws Exception {
        startAds();
        GMMediationAdSdk.setEcpm("reward-a", "12.5");
        GMMediationAdSdk.setEcpm("reward-b", "30.25");
        GMMediationAdSdk.setEcpm("inter-a", "8");
        unity.LoadGMoreAd(3, 1, ad(4, "reward-a", false));
        unity.LoadGMoreAd(3, 2, ad(4, "reward-b", false));
        unity.LoadGMoreAd(6, 3, ad(2, "inter-a", false));
        replies();
        unity.GetRewardAdLoadedMaxEcpm(10, 2);
        unity.GetAdEcpm(11, 4, false, "1");
        unity.GetAdRitID(12, 4, "2");
        unity.GetAdEcpm(13, 2, false, "3");
        unity.GetAdRitID(14, 2, "3");
        unity.GetAdEcpm(15, 4, false, "9");
        unity.GetAdRitID(16, 4, "9");
        // Ecpm values come back as doubles turned to text, so "8" reads 8.0. The unknown key 9
        // gives 0.0 and an empty rit id instead of an error; with reward ads ready at keys 1 and
        // 2, the maximum is reward-b's 30.25.
        assertEquals(Arrays.asList("30.25", "12.5", "reward-b", "8.0", "inter-a", "0.0", ""),
                Arrays.asList(reply(10).get("data"), reply(11).get("data"), reply(12).get("data"),
                        reply(13).get("data"), reply(14).get("data"), reply(15).get("data"), reply(16).get("data")));
        assertEquals(2, reply(10).getInt("type"));
        // Showing reward-b takes it out of the ready set, so the maximum falls back to reward-a's
        // 12.5.
        unity.ShowGMoreAd(4, 2);
        unity.GetRewardAdLoadedMaxEcpm(17, 0);
        assertEquals("12.5", reply(17).getString("data"));
    }

    @Test
    public void ecpmThatIsNotANumberCountsAsZero() throws Exception {
        startAds();
        // An ecpm that does not parse as a number must count as 0.0 for both ad types rather than
        // fail.
        GMMediationAdSdk.setEcpm("bad", "n/a");
        unity.LoadGMoreAd(3, 1, ad(4, "bad", false));
        unity.LoadGMoreAd(6, 2, ad(2, "bad", false));
        replies();
        unity.GetAdEcpm(10, 4, false, "1");
        unity.GetAdEcpm(11, 2, false, "2");
        assertEquals("0.0", reply(10).getString("data"));
        assertEquals("0.0", reply(11).getString("data"));
    }

    @Test
    public void playNextButtonPlaysTheBestReadyRewardUnderTheSameIndex() throws Exception {
        Activity game = startAds();
        GMMediationAdSdk.setEcpm("reward-b", "30.25");
        // Only reward-a allows playing next, while reward-b at key 2 has the higher ecpm.
        unity.LoadGMoreAd(3, 1, ad(4, "reward-a", true));
        unity.LoadGMoreAd(3, 2, ad(4, "reward-b", false));
        replies();
        unity.ShowGMoreAd(4, 1);
        replies();
        // The play-next button is the parent of its text view, which the reward show added to the
        // game activity.
        View button = (View) game.findViewById(R.id.ad_play_text1).getParent();
        // Clearing drops the first show's events, so event(4, 2) can only find what the click
        // produced.
        UnityPlayer.sentMessages.clear();
        button.performClick();
        // The button is removed once clicked, and the ad shown next is reward-b, still reported
        // with type 1.
        assertNull(game.findViewById(R.id.ad_play_text1));
        JSONObject shown = event(4, 2);
        assertEquals(1, shown.getInt("type"));
        assertEquals("reward-b", data(shown).getString("ritId"));
    }
}
