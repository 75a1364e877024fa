/*
 * Loads and shows one GroMore interstitial full-screen ad at a time for an Activity, and forwards
 * every load, cache, show and interaction event to Unity through LBTUnityManager.unityCall, tagged
 * with slotConfig's callbackId and mediationType. loadAd builds the slot and starts a request.
 * loadCallback reports the result and moves loadState, and adListener reports playback events. The
 * show and show-fail events put loadState back to None, so the next loadAd can run. configCallback
 * calls loadAd(slotConfig) once the SDK config is ready, so slotConfig must be set before then and
 * before any callback fires.
 */
package cn.ad;

import android.app.Activity;
import android.util.Log;

import cn.garbevel.unitynative.manager.LBTUnityManager;

import com.bytedance.msdk.adapter.util.Logger;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InterstitialAdManager {

    public Activity activity;
    //插全屏广告操作类
    public GMInterstitialFullAd fullScreenAd;
    //广告加载回调接口
    public GMInterstitialFullAdLoadCallback loadCallback;
    //插屏广告监听器
    public GMInterstitialFullAdListener adListener;

    public LoadState loadState = LoadState.None; //广告加载状态
    public AdRequest slotConfig; //缓存配置
    public int failCount = 0; //加载失败次数
    /**
     * Set when the ad shows and read when it closes to work out the watch duration in
     * milliseconds.
     */
    public long showTime = 0; //广告显示时间
    /**
     * Device uid from DeviceUtils, copied into every JSON report and into reward custom data.
     */
    public String userId;

    //GroMore SDK 初始化回调, 用于触发加载广告
    public GMSettingConfigCallback configCallback = new GMSettingConfigCallback() {
        // Reads slotConfig when the callback runs, not when the manager is built, so slotConfig
        // must already be assigned by then; a null value would fail inside loadAd when adSlot's
        // fields are read.
        @Override
        public void configLoad() {
            //在config 加载回调中加载广告
            loadAd(slotConfig);
        }
    };

    /**
     * adListener is always null for a new instance, so the listener is always created here; userId
     * is read before any callback can build a report.
     */
    public InterstitialAdManager(Activity activity) {
        if (adListener == null) {
            createAdListener();
        }

        userId = DeviceUtils.getUid();
        this.activity = activity;
        // loadCallback only reports and does not show the ad. A success sets LoadSuccess, which
        // blocks further loadAd calls until a show or a show failure resets the state.
        loadCallback = new GMInterstitialFullAdLoadCallback() {
            @Override
            public void onInterstitialFullAdLoad() {
                loadState = LoadState.LoadSuccess;
                long time = new Date().getTime();
                // false selects the best bidding eCPM rather than the shown one, since nothing has
                // been displayed yet.
                float ecpm = getEcpm(false);
                String ritId = getAdNetworkRitId();
                String report = buildReportJson(InterstitialAdManager.this, ritId, ecpm, time, 0, 0);
                Log.i("GMoreSDK", "onInterstitialFullAdLoad：" + report);
                LBTUnityManager.getInstance().unityCall(0, slotConfig.callbackId, "onInterstitialFullAdLoad", report, slotConfig.mediationType);
            }

            @Override
            public void onInterstitialFullLoadFail(AdError adError) {
                // LoadFailure, unlike LoadSuccess, lets the next loadAd call go through; failCount
                // rises by one per failure.
                loadState = LoadState.LoadFailure;
                long time = new Date().getTime();
                String report = buildReportJson(InterstitialAdManager.this, "", 0f, time, 0, adError.code);
                Log.e("GMoreSDK", "load interaction ad error : " + report);
                // The SDK's error message goes in the slot where other events pass a fixed event
                // name.
                LBTUnityManager.getInstance().unityCall(-2, slotConfig.callbackId, adError.message, report, slotConfig.mediationType);
                failCount++;
            }

            @Override
            public void onInterstitialFullCached() {
                // Leaves loadState unchanged and sends the same kind of report as a load success,
                // under a different status code.
                long time = new Date().getTime();
                float ecpm = getEcpm(false);
                String ritId = getAdNetworkRitId();
                String report = buildReportJson(InterstitialAdManager.this, ritId, ecpm, time, 0, 0);
                Log.d("GMoreSDK", "插全屏缓存成功 " + report);
                LBTUnityManager.getInstance().unityCall(1, slotConfig.callbackId, "onInterstitialFullCached", report, slotConfig.mediationType);
            }
        };
    }

    /**
     * Returns 0 when no ad exists, the SDK gives no eCPM info, or the pre-eCPM text does not
     * parse; for example "12.5" gives 12.5f, while null or "abc" throws inside parseFloat and
     * yields 0.
     */
    public float getEcpm(boolean showEcpm) {
        if (fullScreenAd == null) {
            return 0;
        }
        GMAdEcpmInfo ecpm;
        if (showEcpm) {
            ecpm = fullScreenAd.getShowEcpm();
        } else {
            ecpm = fullScreenAd.getBestEcpm();
        }
        if (ecpm == null) {
            return 0;
        }
        try {
            return Float.parseFloat(ecpm.getPreEcpm());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Prefers the best-eCPM info and falls back to the shown one; returns an empty string when
     * there is no ad or neither info is available.
     */
    public String getAdNetworkRitId() {
        if (fullScreenAd == null) {
            return "";
        }
        GMAdEcpmInfo ecpm = fullScreenAd.getBestEcpm();
        if (ecpm == null) {
            ecpm = fullScreenAd.getShowEcpm();
        }
        if (ecpm == null) {
            return "";
        }
        return ecpm.getAdNetworkRitId();
    }

    /**
     * Skips when a request is in flight or a loaded ad is waiting, so a repeated call cannot
     * replace an unshown ad; None and LoadFailure both allow a new request.
     */
    public final void loadAd(AdRequest adSlot) {
        if (loadState == LoadState.Loading || loadState == LoadState.LoadSuccess) {
            // do nothing
            return;
        }
        // The state is set before the request starts, so a call that arrives while the request is
        // running is ignored.
        loadState = LoadState.Loading;
        // Sends Unity a fixed notification before each new request.
        LBTUnityManager.getInstance().unityCall(0, 135, "", "", 2);

        // Each request creates a new ad object that replaces the previous one, and getEcpm and
        // getAdNetworkRitId read this latest instance.
        fullScreenAd = new GMInterstitialFullAd(activity, adSlot.adUnitId);
        HashMap<String, String> customData = new HashMap<>();
        customData.put("gdt", "gdt custom data");
        int width = adSlot.imageWidth;
        // For example, an imageWidth of 0 or -1 becomes 600; any positive value passes through
        // unchanged. Height follows the same rule.
        if (width <= 0) {
            // default size when none is configured
            width = 600;
        }
        int height = adSlot.imageHeight;
        if (height <= 0) {
            height = 600;
        }
        GMAdSlotInterstitialFull adSlotBuilder = new GMAdSlotInterstitialFull.Builder()
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build()) //百度相关的配置
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build()) //广点通相关配置
                .setImageAdSize(width, height)
                .setVolume((float) adSlot.volume)
                .setUserID(adSlot.userId)//用户id
                .setCustomData(customData) //设置广告请求自定义参数
                .setRewardName(adSlot.rewardName) //奖励的名称
                .setRewardAmount(adSlot.rewardAmount)  //奖励的数量
                .setOrientation(2)//期望视频的播放方向
                .setBidNotify(true)
                .build();
        // Results arrive on loadCallback, which reports using slotConfig's callbackId and
        // mediationType, not those of the adSlot argument.
        fullScreenAd.loadAd(adSlotBuilder, loadCallback);
    }

    public void createAdListener() {
        adListener = new GMInterstitialFullAdListener() {
            @Override
            public void onInterstitialFullShow() {
                // Resetting to None when the ad shows lets the next loadAd request a fresh ad.
                loadState = LoadState.None;
                showTime = new Date().getTime();
                // true reads the eCPM of the ad that was actually displayed.
                float ecpm = getEcpm(true);
                String ritId = getAdNetworkRitId();
                String report = buildReportJson(InterstitialAdManager.this, ritId, ecpm, showTime, 0, 0);
                LBTUnityManager.getInstance().unityCall(2, slotConfig.callbackId, "onInterstitialFullShow", report, slotConfig.mediationType);
            }

            @Override
            public void onInterstitialFullShowFail(AdError adError) {
                // A failed show also frees the manager for a new load.
                loadState = LoadState.None;
                long time = new Date().getTime();
                String report = buildReportJson(InterstitialAdManager.this, "", 0f, time, 0, adError.code);
                Log.d("GMoreSDK", "onInterstitialFullShowFail " + report);
                LBTUnityManager.getInstance().unityCall(-3, slotConfig.callbackId, adError.message, report, slotConfig.mediationType);
            }

            @Override
            public void onInterstitialFullClick() {
                Log.d("GMoreSDK", "onInterstitialFullClick");
                long time = new Date().getTime();
                // Passes the raw timestamp instead of a JSON report, as the other plain events
                // below also do.
                LBTUnityManager.getInstance().unityCall(3, slotConfig.callbackId, "onInterstitialFullClick", time, slotConfig.mediationType);
            }

            @Override
            public void onInterstitialFullClosed() {
                Log.d("GMoreSDK", "onInterstitialFullClosed");
                long time = new Date().getTime();
                // Milliseconds since onInterstitialFullShow set showTime; for example, shown at
                // 1000 and closed at 4500 gives 3500, cast to int.
                int watchDuration = (int) (time - showTime);
                String report = buildReportJson(InterstitialAdManager.this, "", 0f, time, watchDuration, 0);
                LBTUnityManager.getInstance().unityCall(4, slotConfig.callbackId, "onInterstitialFullClosed", report, slotConfig.mediationType);
            }


            @Override
            public void onVideoComplete() {
                Log.d("GMoreSDK", "onVideoComplete");
                long time = new Date().getTime();
                LBTUnityManager.getInstance().unityCall(5, slotConfig.callbackId, "onVideoComplete", time, slotConfig.mediationType);
            }

            @Override
            public void onSkippedVideo() {
                Log.d("GMoreSDK", "onSkippedVideo");
                long time = new Date().getTime();
                LBTUnityManager.getInstance().unityCall(7, slotConfig.callbackId, "onSkippedVideo", time, slotConfig.mediationType);
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("GMoreSDK", "onAdLeftApplication");
                long time = new Date().getTime();
                LBTUnityManager.getInstance().unityCall(9, slotConfig.callbackId, "onAdLeftApplication", time, slotConfig.mediationType);
            }

            @Override
            public void onAdOpened() {
                Log.d("GMoreSDK", "onAdOpened");
                long time = new Date().getTime();
                LBTUnityManager.getInstance().unityCall(8, slotConfig.callbackId, "onAdOpened", time, slotConfig.mediationType);
            }

            @Override
            public void onVideoError() {
                Log.d("GMoreSDK", "onVideoError");
                long time = new Date().getTime();
                LBTUnityManager.getInstance().unityCall(-4, slotConfig.callbackId, "onVideoError", time, slotConfig.mediationType);
            }

            @Override
            public void onRewardVerify(RewardItem rewardItem) {
                JSONObject info = null;
                // uid is written into the SDK's own custom-data map before the conversion, so the
                // JSON sent to Unity carries the user id; with no map, info stays null and null is
                // sent.
                Map<String, Object> map = rewardItem.getCustomData();
                if (map != null) {
                    map.put("uid", userId);
                    info = new JSONObject(map);
                    // adnName must be a String when present, otherwise the cast throws.
                    String adnName = (String) map.get("adnName");
                    if (adnName != null) {
                        switch (adnName) {
                            case "gdt":
                                Logger.d("GMoreSDK", "rewardItem gdt: " + map.get("transId"));
                                break;
                        }
                    }
                }
                Log.d("GMoreSDK", "onRewardVerify");
                LBTUnityManager.getInstance().unityCall(6, slotConfig.callbackId, "onRewardVerify", info, slotConfig.mediationType);
            }
        };
    }

    /**
     * Builds the report string sent to Unity. Failure reports pass an empty ritId and 0 eCPM.
     * Success reports pass code 0.
     */
    public static String buildReportJson(InterstitialAdManager manager, String ritId, float ecpm, long time, int watchDuration, int code) {
        Map<String, Object> payload = new HashMap<String, Object>();
        payload.put("uid", manager.userId);
        payload.put("ritId", ritId);
        // eCPM is stored as text, so 12.5f becomes "12.5" and 0f becomes "0.0".
        payload.put("ecpm", "" + ecpm);
        payload.put("time", time);
        payload.put("diffTime", watchDuration);
        payload.put("code", code);
        JSONObject json = new JSONObject(payload);
        return json.toString();
    }
}
