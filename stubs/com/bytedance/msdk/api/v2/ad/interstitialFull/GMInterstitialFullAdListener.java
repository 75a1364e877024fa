// Stand-in for the GroMore ad SDK: playback events of a full-screen interstitial.
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;

public interface GMInterstitialFullAdListener {
    void onInterstitialFullShow();
    void onInterstitialFullShowFail(AdError adError);
    void onInterstitialFullClick();
    void onInterstitialFullClosed();
    void onVideoComplete();
    void onSkippedVideo();
    void onAdLeftApplication();
    void onAdOpened();
    void onVideoError();
    void onRewardVerify(RewardItem rewardItem);
}
