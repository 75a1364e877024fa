// Stand-in for the GroMore ad SDK: per-network slot options (empty here).
package com.bytedance.msdk.api.v2.slot;

/**
 * Builders here take no settings, unlike GroMore's, which set per-network choices.
 */
public final class GMAdOptionUtil {
    public static GMAdSlotGDTOption.Builder getGMAdSlotGDTOption() {
        return new GMAdSlotGDTOption.Builder();
    }

    public static GMAdSlotBaiduOption.Builder getGMAdSlotBaiduOption() {
        return new GMAdSlotBaiduOption.Builder();
    }

    public static final class GMAdSlotGDTOption {
        public static final class Builder {
            public GMAdSlotGDTOption build() {
                return new GMAdSlotGDTOption();
            }
        }
    }

    public static final class GMAdSlotBaiduOption {
        public static final class Builder {
            public GMAdSlotBaiduOption build() {
                return new GMAdSlotBaiduOption();
            }
        }
    }
}
