// Stand-in for the GroMore ad SDK: request settings of a full-screen interstitial.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotInterstitialFull extends GMAdSlotBase {
    private GMAdSlotInterstitialFull(Builder b) {
        super(b);
    }

    public static class Builder extends BaseBuilder<Builder> {
        /**
         * Drops width and height, which the SDK builder keeps.
         */
        public Builder setImageAdSize(int width, int height) {
            return this;
        }

        public GMAdSlotInterstitialFull build() {
            return new GMAdSlotInterstitialFull(this);
        }
    }
}
