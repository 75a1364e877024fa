// Stand-in for the GroMore ad SDK: load results of a rewarded video.
package com.bytedance.msdk.api.v2.ad.reward;

import com.bytedance.msdk.api.AdError;

public interface GMRewardedAdLoadCallback {
    void onRewardVideoLoadFail(AdError error);
    void onRewardVideoAdLoad();
    void onRewardVideoCached();
}
