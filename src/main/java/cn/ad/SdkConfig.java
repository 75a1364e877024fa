/*
 * Holds the app id, name and test flag that initGMoreAdSdk copies into the ad SDK's config
 * builder.
 */
package cn.ad;

/**
 * Ad SDK start settings parsed from Unity's config.
 */
public class SdkConfig {

    public String appId;
    public String appName;
    public boolean isTest;

    public SdkConfig(String appId, String appName, boolean isTest) {
        this.appId = appId;
        this.appName = appName;
        this.isTest = isTest;
    }
}
