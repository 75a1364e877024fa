// Stand-in for the GroMore ad SDK: the reward handed over after a rewarded play.
package com.bytedance.msdk.api.reward;

import java.util.Map;

public class RewardItem {
    private final Map<String, Object> customData;

    public RewardItem(Map<String, Object> customData) {
        this.customData = customData;
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }

    /** The client-side verify flag; always granted here. */
    public boolean rewardVerify() {
        return true;
    }
}
