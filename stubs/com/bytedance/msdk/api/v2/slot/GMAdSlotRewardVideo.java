// Stand-in for the GroMore ad SDK: request settings of a rewarded video.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotRewardVideo extends GMAdSlotBase {
    private GMAdSlotRewardVideo(Builder b) {
        super(b);
    }

    public static class Builder extends BaseBuilder<Builder> {
        /**
         * Both flags below are dropped, but the SDK builder keeps them.
         */
        public Builder setMuted(boolean muted) {
            return this;
        }

        public Builder setUseSurfaceView(boolean use) {
            return this;
        }

        public GMAdSlotRewardVideo build() {
            return new GMAdSlotRewardVideo(this);
        }
    }
}
