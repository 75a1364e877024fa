// Stand-in for the GroMore ad SDK: app settings passed to initialize.
package com.bytedance.msdk.api.v2;

/**
 * Keeps only four settings, while GroMore's own config also takes per-network options, such as
 * Pangle and GDT ones.
 */
public class GMAdConfig {
    private String appId;
    private String appName;
    private boolean debug;
    private GMPrivacyConfig privacyConfig;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isDebug() {
        return debug;
    }

    public GMPrivacyConfig getPrivacyConfig() {
        return privacyConfig;
    }

    /** Fills one config; build() hands it over. */
    public static class Builder {
        private final GMAdConfig config = new GMAdConfig();

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setPrivacyConfig(GMPrivacyConfig privacyConfig) {
            config.privacyConfig = privacyConfig;
            return this;
        }

        public GMAdConfig build() {
            return config;
        }
    }
}
