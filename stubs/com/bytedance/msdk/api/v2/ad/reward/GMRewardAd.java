// Stand-in for the GroMore ad SDK: a rewarded video that loads and plays at once.
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;

import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

import java.util.HashMap;
import java.util.Map;

public class GMRewardAd extends GMBaseAd {
    private GMAdSlotRewardVideo slot;
    private GMRewardedAdListener listener;

    public GMRewardAd(Activity activity, String adUnitId) {
        super(adUnitId);
    }

    public void loadAd(GMAdSlotRewardVideo slot, final GMRewardedAdLoadCallback cb) {
        this.slot = slot;
        load(e -> cb.onRewardVideoLoadFail(e),
                () -> cb.onRewardVideoAdLoad(), () -> cb.onRewardVideoCached());
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    /** Accepted, but nothing plays again in this stand-in. */
    public void setRewardPlayAgainListener(GMRewardedAdListener listener) {
    }

    /** Posts show, complete, reward and close to the reward listener, or a show failure. */
    public void showRewardAd(Activity activity) {
        final GMRewardedAdListener l = listener;
        final RewardItem item = new RewardItem(customData());
        show(e -> l.onRewardedAdShowFail(e), () -> {
            l.onRewardedAdShow();
            l.onVideoComplete();
            l.onRewardVerify(item);
            l.onRewardedAdClosed();
        });
    }

    private Map<String, Object> customData() {
        Map<String, Object> data = new HashMap<>();
        if (slot != null) {
            data.putAll(slot.customData);
            data.put("rewardName", slot.rewardName);
            data.put("rewardAmount", slot.rewardAmount);
            data.put("userId", slot.userId);
        }
        data.put("isGroMoreServerSideVerify", Boolean.FALSE);
        return data;
    }
}
