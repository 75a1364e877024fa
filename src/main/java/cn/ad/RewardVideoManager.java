/*
 * Loads and plays one reward video ad through the com.bytedance.msdk mediation SDK and reports
 * each stage to Unity through LBTUnityManager.unityCall, mostly with JSON from buildEventJson.
 * setConfigAndLoad stores the AdRequest and either loads at once or waits for the SDK's config
 * callback. loadRewardAd builds a new GMRewardAd each time and uses loadState so a second load
 * cannot start while one is running or a loaded ad is waiting. show attaches rewardListener and
 * playAgainListener before playing. Every listener callback reads config.adType and config.index,
 * so a config must have been stored before any load.
 */
package cn.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import cn.garbevel.unitynative.manager.LBTUnityManager;

import com.bytedance.msdk.adapter.util.Logger;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 激励视频管理
 */
public class RewardVideoManager {

    /**
     * Static, and takes the manager only to read userId for "uid". ecpm is stored as text: 12.5f
     * becomes "12.5", while time, diffTime and code stay numbers. Callers with no winning ad pass
     * an empty ritId and 0.
     */
    public static String buildEventJson(RewardVideoManager manager, String ritId, float ecpm, long time, int diffTime, int errorCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("ritId", ritId);
        map.put("ecpm", ecpm + "");
        map.put("time", time);
        map.put("diffTime", diffTime);
        map.put("code", errorCode);
        map.put("uid", manager.userId);
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }

    /**
     * Loading and LoadSuccess make loadRewardAd return early. A load failure, a show on the main
     * listener or a show of a loaded ad that is no longer ready resets it so a new load can start.
     */
    public LoadState loadState = LoadState.None; //加载状态

    /**
     * Used both to create each GMRewardAd and as the host that showRewardAd plays in.
     */
    public Activity activity; //展示广告Activity

    public String userId; //用户ID

    /**
     * Raised by a load failure and by a show failure on the main listener; reset to 0 only when
     * setConfigAndLoad receives a non-null config.
     */
    public int failCount = 0;
    /**
     * Replaced on every load that gets past the guard. getEcpm, getBestRitId and isReady always
     * read the latest instance.
     */
    public GMRewardAd rewardAd;
    public GMRewardedAdListener rewardListener, playAgainListener;// 激励视频广告展示监听和再看一个监听

    /**
     * show overwrites its index field, so later callbacks report the index of the most recent show
     * call.
     */
    public AdRequest config; // 配置
    public GMRewardedAdLoadCallback loadCallback;
    /**
     * Milliseconds since the epoch. It is set only by the main listener's show and reset to 0 at
     * close, where it yields the play length.
     */
    public long rewardStartTime = 0; // 广告开始播放时间

    public RewardVideoManager(Activity activity) {
        if (rewardListener == null || playAgainListener == null) {
            // The listener fields are still null during construction, so both listeners exist
            // before any show.
            initListeners();
        }
        // Goes out as "uid" in every event JSON and, on the main listener, inside the reward
        // verify data.
        userId = DeviceUtils.getUid();
        this.activity = activity;

        // One callback object, reused by every loadRewardAd call.
        loadCallback = new GMRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoLoadFail(AdError error) {
                // LoadFailure is neither Loading nor LoadSuccess, so the next loadRewardAd call is
                // not blocked.
                loadState = LoadState.LoadFailure;

                long time = new Date().getTime();
                // No ad won, so ritId is empty and ecpm is 0; only the SDK error code is recorded.
                String json = buildEventJson(RewardVideoManager.this, "", 0, time, 0, error.code);
                Log.e("GMoreSDK", "激励onRewardedAdShowFail！" + json);
                // Sends code -2 with the SDK error message as text and the JSON as payload.
                LBTUnityManager.getInstance().unityCall(-2, config.adType, error.message, json, config.index);
                failCount++;
            }

            @Override
            public void onRewardVideoAdLoad() {
                // 激励视频广告素材加载到，不一定有缓存
                loadState = LoadState.LoadSuccess;
                long time = new Date().getTime();
                // Not shown yet, so this reads the best-ranked eCPM rather than the shown one.
                float ecpm = getEcpm(false);
                String ritId = getBestRitId();
                String json = buildEventJson(RewardVideoManager.this, ritId, ecpm, time, 0, 0);
                Log.i("GMoreSDK", "onRewardVideoAdLoad：" + json);
                LBTUnityManager.getInstance().unityCall(0, config.adType, "onRewardVideoAdLoad", json, config.index);

                // The max eCPM from LBTUnityManager is turned into text by string concatenation
                // before the second unityCall sends it.
                String maxEcpm = LBTUnityManager.getInstance().getRewardLoadedMaxEcpm() + "";
                Log.i("GMoreSDK", "最大ecpm：" + maxEcpm);
                LBTUnityManager.getInstance().unityCall(0, 134,
                    "", maxEcpm, 0);
            }
            //视频素材加载到成功缓存到本地（播放前无需再进行网络请求，能更快播放广告）
            @Override
            public void onRewardVideoCached() {
                // Reports caching as code 1 and leaves loadState as it is; LoadSuccess was already
                // set when the ad loaded.
                long time = new Date().getTime();
                float ecpm = getEcpm(false);
                String ritId = getBestRitId();
                String json = buildEventJson(RewardVideoManager.this, ritId, ecpm, time, 0, 0);
                Log.i("GMoreSDK", "激励视频缓存成功 " + json);
                LBTUnityManager.getInstance().unityCall(1, config.adType, "onRewardVideoCached", json, config.index);
            }

        };
    }

    /**
     * 获取eCPM，showEcpm为true时取展示的eCPM，否则取最优eCPM
     */
    public float getEcpm(boolean showEcpm) {
        // Parses the SDK's preEcpm text, so "35.2" gives 35.2f. It returns 0 when there is no ad,
        // no eCPM info, or text that does not parse; a null string also lands in the catch.
        if (null != rewardAd){
            GMAdEcpmInfo ecpmInfo = showEcpm ? rewardAd.getShowEcpm() : rewardAd.getBestEcpm();
            if (null != ecpmInfo) {
                try {
                    return Float.parseFloat(ecpmInfo.getPreEcpm());
                } catch (Exception ex) {

                }
            }
        }
        return 0;
    }

    /**
     * The index is stored on config before showing, so every later callback reports it to Unity.
     * Only logs when there is no config or the ad is not ready; a loaded ad that is no longer
     * ready also frees the load guard.
     */
    public void show(int index) {
        if (config == null) {
            Log.e("GMoreSDK", "当前广告不满足展示条件");
            return;
        }

        // Set before the readiness check, so even a show that fails here updates the index.
        config.index = index;

        // The listeners are attached on every show because each load creates a new GMRewardAd
        // without them.
        if (rewardAd != null && rewardAd.isReady()) {
            // 在获取到广告后展示,强烈建议在onRewardVideoCached回调后，展示广告，提升播放体验
            // 该方法直接展示广告
            rewardAd.setRewardAdListener(rewardListener);
            rewardAd.setRewardPlayAgainListener(playAgainListener);
            rewardAd.showRewardAd(activity);
        } else {
            Log.e("GMoreSDK", "当前广告不满足展示条件");
            // A loaded ad that is no longer ready no longer holds back the next load.
            if (loadState == LoadState.LoadSuccess) loadState = LoadState.None;
        }
    }

    //设置配置加载广告
    public void setConfigAndLoad(AdRequest config) {
        // A null argument keeps the config already stored and retries with it; a new config also
        // resets failCount.
        if (config != null) {
            failCount = 0;
            this.config = config;
        }

        if (this.config == null) {
            return;
        }

        // Before the SDK settings are ready, the load is deferred to configCallback, which reads
        // the config field when it fires.
        if (GMMediationAdSdk.configLoadSuccess()) {
            loadRewardAd(this.config);
        } else {
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    public boolean isReady() {
        return rewardAd != null && rewardAd.isReady();
    }

    /**
     * 初始化激励监听   展示监听和再看一个   分开使用
     */
    public void initListeners() {
        // Used for the first play. Unlike playAgainListener, it frees loadState and records
        // rewardStartTime on show, counts show failures, adds uid to the verify data and can
        // request the play-next button.
        rewardListener = new GMRewardedAdListener() {
            @Override
            public void onRewardedAdShow() {
                // The ad being played no longer blocks loadRewardAd, so a new ad can load while
                // this one plays.
                loadState = LoadState.None;
                rewardStartTime = new Date().getTime();
                // Passes true, so this reads the shown eCPM; getBestRitId still prefers the
                // best-ranked rit id.
                float ecpm = getEcpm(true);
                String ritId = getBestRitId();
                String json = buildEventJson(RewardVideoManager.this, ritId, ecpm, rewardStartTime, 0, 0);
                Log.i("GMoreSDK", "激励onRewardedAdShow " + json);
                LBTUnityManager.getInstance().unityCall(2, config.adType, "onRewardedAdShow", json, config.index);
            }

            @Override
            public void onRewardedAdShowFail(AdError error) {
                loadState = LoadState.None;
                // Reset before the null check, so even a null error frees the load guard.
                if (error == null) {
                    return;
                }
                long time = new Date().getTime();
                String json = buildEventJson(RewardVideoManager.this, "", 0, time, 0, error.code);
                Log.e("GMoreSDK", "激励onRewardedAdShowFail！" + json);
                // Code -3 with the SDK message as text, the same code the replay listener uses.
                LBTUnityManager.getInstance().unityCall(-3, config.adType, error.message, json, config.index);
                failCount++;
            }

            @Override
            public void onRewardClick() {
                Log.i("GMoreSDK", "激励onRewardClick！");
                long time = new Date().getTime();
                // The payload here is the raw millisecond time, not JSON.
                LBTUnityManager.getInstance().unityCall(3, config.adType, "onRewardClick", time, config.index);
            }

            @Override
            public void onRewardVerify(RewardItem rewardItem) {
                // When the SDK supplies no custom data, customObj stays null and Unity receives
                // null as the payload.
                Map<String, Object> customData = rewardItem.getCustomData();
                JSONObject customObj = null;
                if (customData != null) {
                    // uid is written into the SDK's map before it is copied, so the JSON sent to
                    // Unity contains it.
                    customData.put("uid", userId);
                    customObj = new JSONObject(customData);
                    //校验是否为服务端回传校验，在校验回调前配置的customData数据，开发者无需关注其中的key
                    Boolean isGroMoreVerify = (Boolean) customData.get("isGroMoreServerSideVerify");
                    Log.i("GMoreVerify", "isGroMoreServerSideVerify-----" + isGroMoreVerify);
                    // The server-side branch only logs reason, the error details, the extra text
                    // and transId. None of these values is passed to Unity except through
                    // customObj.
                    if (isGroMoreVerify != null && isGroMoreVerify) {
                        //gromo服务端验证时，接入方必须调用rewardItem.rewardVerify()才可获得服务端回传数据
                        rewardItem.rewardVerify();
                        //开发者服务器回传的字段，根据实际情况获取
                        Integer reason = (Integer) customData.get("reason");
                        if (reason != null) {
                            Logger.d("GMoreSDK", "rewardItem，开发者服务器回传的reason，开发者不传时为空");
                        }
                        Integer errorCode = (Integer) customData.get("errorCode");
                        if (errorCode != null) {
                            String errorMsg = (String) customData.get("errorMsg");
                            //gromo服务端验证异常时的错误信息
                            Logger.d("GMoreSDK", "rewardItem, gromore服务端验证异常时的错误信息，未发生异常时为0或20000："
                                + "errorCode:" + errorCode + ", errMsg: " + errorMsg);
                        }
                        //开发者通过AdSlot传入的extra信息，会透传给媒体的服务器。开发者不传时为空，用来客户端标识区分
                        String extra = (String) customData.get("gromoreExtra");
                        Logger.d("GMoreSDK", "rewardItem, 开发者通过AdSlot传入的extra信息，会透传给媒体的服务器。开发者不传时为空，extra:" + extra);
                        //gromo服务端验证产生的transId，一次广告播放会产生的唯一的transid
                        String transId = (String) customData.get("transId");
                        Logger.d("GMoreSDK", "rewardItem, gromore服务端验证产生的transId，一次广告播放会产生的唯一的transid: " + transId);
                    } else {
                        //非服务端验证时，客户端回传的相关信息
                        String adnName = (String) customData.get("adnName");
                        // On the client-side path, only adnName "gdt" logs its transId; any other
                        // name logs nothing.
                        if (!TextUtils.isEmpty(adnName)) {
                            switch (adnName) {
                                case "gdt":
                                    Logger.d("GMoreSDK", "rewardItem gdt: " + customData.get("transId"));
                                    break;
                            }
                        }
                    }

                }
                Log.i("GMoreSDK", "onRewardVerify！");
                // Code 6 carries the JSONObject itself, or null when there was no custom data.
                LBTUnityManager.getInstance().unityCall(6, config.adType, "onRewardVerify", customObj, config.index);

                // Only the main listener does this; the replay's verify never shows the play-next
                // button.
                if(config.showNextButton){
                    LBTUnityManager.getInstance().showAdPlayNextBtn(config.index);
                }
            }

            @Override
            public void onRewardedAdClosed() {
                long time = new Date().getTime();
                int diffTime = 0;
                // Whole seconds: a start at 1000 ms and a close at 31500 ms gives (31500 - 1000) /
                // 1000 = 30. With no recorded start, diffTime stays 0.
                if (rewardStartTime > 0) {
                    diffTime = (int)(time - rewardStartTime) / 1000;
                }
                // Cleared so that a later close with no new start reports 0.
                rewardStartTime = 0;
                String json = buildEventJson(RewardVideoManager.this, "", 0, time, diffTime, 0);
                Log.i("GMoreSDK", "激励onRewardedAdClosed！" + json);
                // Code 4; ritId and ecpm are empty and 0 because only timing matters at close.
                LBTUnityManager.getInstance().unityCall(4, config.adType, "onRewardedAdClosed", json, config.index);
            }

            @Override
            public void onVideoComplete() {
                Log.i("GMoreSDK", "激励onVideoComplete！");
                long time = new Date().getTime();
                // Codes 5, -4 and 7 in the next callbacks all send the raw millisecond time as
                // payload, like the click event.
                LBTUnityManager.getInstance().unityCall(5, config.adType, "onVideoComplete", time, config.index);
            }

            @Override
            public void onVideoError() {
                Log.i("GMoreSDK", "激励onVideoError！");
                long time = new Date().getTime();
                LBTUnityManager.getInstance().unityCall(-4, config.adType, "onVideoError", time, config.index);
            }

            @Override
            public void onSkippedVideo() {
                Log.i("GMoreSDK", "onSkippedVideo！");
                long time = new Date().getTime();
                LBTUnityManager.getInstance().unityCall(7, config.adType, "onSkippedVideo", time, config.index);
            }
        };

        // Used for the replay within the same ad. Its show leaves loadState and rewardStartTime
        // untouched, and its verify adds no uid.
        playAgainListener = new GMRewardedAdListener() {
            @Override
            public void onRewardedAdShow() {
                long time = new Date().getTime();
                float ecpm = getEcpm(true);
                String ritId = getBestRitId();
                String json = buildEventJson(RewardVideoManager.this, ritId, ecpm, time, 0, 0);
                Log.i("GMoreSDK", "激励onRewardedAdShow " + json);
                LBTUnityManager.getInstance().unityCall(2, config.adType, "onRewardedAdShow", json, config.index);
            }

            @Override
            public void onRewardedAdShowFail(AdError error) {
                if (error == null) {
                    return;
                }

                long time = new Date().getTime();
                String json = buildEventJson(RewardVideoManager.this, "", 0, time, 0, error.code);
                Log.i("GMoreSDK", "激励onRewardedAdShowFail！" + json);
                LBTUnityManager.getInstance().unityCall(-3, config.adType, error.message, json, config.index);
                // Asks for a new ad at once, but the loadState guard still applies: the call
                // returns early while a load runs or a loaded ad waits.
                loadRewardAd(config);
            }

            @Override
            public void onRewardClick() {
                Log.i("GMoreSDK", "激励onRewardClick！");
                long time = new Date().getTime();
                LBTUnityManager.getInstance().unityCall(3, config.adType, "onRewardClick", time, config.index);
            }

            @Override
            public void onRewardVerify(RewardItem rewardItem) {
                Map<String, Object> customData = rewardItem.getCustomData();
                JSONObject customObj = null;
                if (customData != null) {
                    // Unlike the main listener, no uid is added before the copy.
                    customObj = new JSONObject(customData);
                    //校验是否为服务端回传校验，在校验回调前配置的customData数据，开发者无需关注其中的key
                    Boolean isGroMoreVerify = (Boolean) customData.get("isGroMoreServerSideVerify");
                    if (isGroMoreVerify != null && isGroMoreVerify == true) {
                        //gromo服务端验证时，接入方必须调用rewardItem.rewardVerify()才可获得服务端回传数据
                        rewardItem.rewardVerify();
                        //开发者服务器回传的字段，根据实际情况获取
                        Integer reason = (Integer) customData.get("reason");
                        if (reason != null) {
                            Logger.d("GMoreSDK", "rewardItem，开发者服务器回传的reason，开发者不传时为空");
                        }
                        Integer errorCode = (Integer) customData.get("errorCode");
                        if (errorCode != null) {
                            String errorMsg = (String) customData.get("errorMsg");
                            //gromo服务端验证异常时的错误信息
                            Logger.d("GMoreSDK", "rewardItem, gromore服务端验证异常时的错误信息，未发生异常时为0或20000："
                                + "errorCode:" + errorCode + ", errMsg: " + errorMsg);
                        }
                        //开发者通过AdSlot传入的extra信息，会透传给媒体的服务器。开发者不传时为空，用来客户端标识区分
                        String extra = (String) customData.get("gromoreExtra");
                        Logger.d("GMoreSDK", "rewardItem, 开发者通过AdSlot传入的extra信息，会透传给媒体的服务器。开发者不传时为空，extra:" + extra);
                        //gromo服务端验证产生的transId，一次广告播放会产生的唯一的transid
                        String transId = (String) customData.get("transId");
                        Logger.d("GMoreSDK", "rewardItem, gromore服务端验证产生的transId，一次广告播放会产生的唯一的transid: " + transId);
                    } else {
                        //非服务端验证时，客户端回传的相关信息
                        String adnName = (String) customData.get("adnName");
                        if (!TextUtils.isEmpty(adnName)) {
                            switch (adnName) {
                                case "gdt":
                                    Logger.d("GMoreSDK", "rewardItem gdt: " + customData.get("transId"));
                                    break;
                            }
                        }
                    }

                }
                Log.i("GMoreSDK", "onRewardVerify！");
                // Same code 6 as the main listener, but with no play-next button afterward.
                LBTUnityManager.getInstance().unityCall(6, config.adType, "onRewardVerify", customObj, config.index);
            }

            @Override
            public void onRewardedAdClosed() {
                long time = new Date().getTime();
                int diffTime = 0;
                if (rewardStartTime > 0) {
                    diffTime = (int)(time - rewardStartTime) / 1000;
                }
                rewardStartTime = 0;
                // diffTime uses whatever start the main listener recorded; it is 0 if that start
                // was already cleared.
                String json = buildEventJson(RewardVideoManager.this, "", 0, time, diffTime, 0);
                Log.i("GMoreSDK", "激励onRewardedAdClosed！" + json);
                LBTUnityManager.getInstance().unityCall(4, config.adType, "onRewardedAdClosed", json, config.index);
            }

            @Override
            public void onVideoComplete() {
                Log.i("GMoreSDK", "激励onVideoComplete！");
                long time = new Date().getTime();
                LBTUnityManager.getInstance().unityCall(5, config.adType, "onVideoComplete", time, config.index);
            }

            @Override
            public void onVideoError() {
                Log.i("GMoreSDK", "激励onVideoError！");
                long time = new Date().getTime();
                LBTUnityManager.getInstance().unityCall(-4, config.adType, "onVideoError", time, config.index);
            }

            @Override
            public void onSkippedVideo() {
                long time = new Date().getTime();
                LBTUnityManager.getInstance().unityCall(7, config.adType, "onSkippedVideo", time, config.index);
            }

        };
    }

    // ================ 广告 ==========================

    // 在config更新后重新加载广告
    public GMSettingConfigCallback configCallback = new GMSettingConfigCallback() {
        // Fires once the SDK settings have loaded and loads with the config stored at that moment.
        @Override
        public void configLoad() {
            loadRewardAd(config);
        }
    };


    public final void loadRewardAd(AdRequest adRequest) {
        // Loading and LoadSuccess both return early, so at most one load runs and a loaded ad is
        // not replaced.
        if (loadState == LoadState.Loading ||
            loadState == LoadState.LoadSuccess) {
            return;
        }

        // Set before any SDK call, so a second call made during this load returns at the guard.
        loadState = LoadState.Loading;

        // Tells Unity a load is starting before the request is built.
        LBTUnityManager.getInstance().unityCall(0, 135, "", "",
            4);

        // Replaces the previous ad object; its listeners are attached later, in show.
        rewardAd = new GMRewardAd(activity, adRequest.adUnitId);

        //各平台的自定义数据
        HashMap<String, String> customData = new HashMap<String, String>();
        // The same fixed strings are sent on every load, keyed by network name.
        customData.put("pangle", "pangle media_extra");
        customData.put("gdt", "gdt custom data");
        customData.put("ks", "ks custom data");
        customData.put("sigmob", "sigmob custom data");
        customData.put("mintegral", "mintegral custom data");
        customData.put("baidu", "baidu custom data");
        //开发者通过AdSlot传入的extra信息，会透传给媒体的服务器。开发者不传时为空，用来客户端标识区分
        customData.put("gromoreExtra", "gromore serverside verify extra data");
        //创建广告请求参数AdSlot
        GMAdSlotRewardVideo adSlot = new GMAdSlotRewardVideo.Builder()
            .setMuted(adRequest.muted)
            .setVolume((float)adRequest.volume)
            .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
            .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
            .setCustomData(customData)
            .setRewardName(adRequest.rewardName) //奖励的名称
            .setRewardAmount(adRequest.rewardAmount)  //奖励数量
            .setUserID(adRequest.userId)//用户id
            .setUseSurfaceView(false) //不使用SurfaceView播放视频广告
            .setOrientation(adRequest.orientation) //期望视频的播放方向
            .setBidNotify(adRequest.bidNotify)
            .build();
        //请求广告，调用激励视频广告异步请求接口
        rewardAd.loadAd(adSlot, loadCallback);


    }

    /**
     * Tries the best-ranked eCPM entry first and falls back to the shown one. It returns "" when
     * there is no ad or neither entry exists.
     */
    public String getBestRitId() {
        if (null == rewardAd) {
            return "";
        }

        GMAdEcpmInfo bestEcpm = rewardAd.getBestEcpm();

        if(null == bestEcpm){
            bestEcpm = rewardAd.getShowEcpm();
        }

        if( null == bestEcpm){
            return "";
        }

        return bestEcpm.getAdNetworkRitId();
    }




}
