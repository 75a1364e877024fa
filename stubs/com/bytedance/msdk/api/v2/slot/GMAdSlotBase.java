// Stand-in for the GroMore ad SDK: request settings shared by the full-screen ad slots.
package com.bytedance.msdk.api.v2.slot;

import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil.GMAdSlotBaiduOption;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil.GMAdSlotGDTOption;

import java.util.HashMap;
import java.util.Map;

/**
 * A built slot keeps only custom data, reward name and amount, and user ID; volume, orientation,
 * bid notify and the GDT and Baidu options are dropped, whereas the SDK's setters keep them.
 */
public abstract class GMAdSlotBase {
    public final Map<String, String> customData;
    public final String rewardName;
    public final int rewardAmount;
    public final String userId;

    protected GMAdSlotBase(BaseBuilder<?> b) {
        customData = b.customData;
        rewardName = b.rewardName;
        rewardAmount = b.rewardAmount;
        userId = b.userId;
    }

    /** Setters return the concrete builder B; settings the stand-in does not use are ignored. */
    @SuppressWarnings("unchecked")
    public abstract static class BaseBuilder<B extends BaseBuilder<B>> {
        private Map<String, String> customData = new HashMap<>();
        private String rewardName;
        private int rewardAmount;
        private String userId;

        public B setCustomData(Map<String, String> data) {
            customData = data == null ? new HashMap<String, String>() : new HashMap<>(data);
            return (B) this;
        }

        public B setRewardName(String name) {
            rewardName = name;
            return (B) this;
        }

        public B setRewardAmount(int amount) {
            rewardAmount = amount;
            return (B) this;
        }

        public B setUserID(String id) {
            userId = id;
            return (B) this;
        }

        public B setVolume(float volume) {
            return (B) this;
        }

        public B setOrientation(int orientation) {
            return (B) this;
        }

        public B setBidNotify(boolean notify) {
            return (B) this;
        }

        public B setGMAdSlotGDTOption(GMAdSlotGDTOption option) {
            return (B) this;
        }

        public B setGMAdSlotBaiduOption(GMAdSlotBaiduOption option) {
            return (B) this;
        }
    }
}
