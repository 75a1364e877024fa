// Stand-in for the GroMore ad SDK: privacy settings an app may override.
package com.bytedance.msdk.api.v2;

import java.util.List;

/**
 * Fewer hooks than GroMore's class, which also asks whether location may be used.
 */
public class GMPrivacyConfig {
    public GMAdConstant.ADULT_STATE getAgeGroup() {
        return GMAdConstant.ADULT_STATE.AGE_ADULT;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean isCanUseOaid() {
        return true;
    }

    public boolean isCanUseMacAddress() {
        return true;
    }

    public String getAndroidId() {
        return null;
    }

    public String getDevOaid() {
        return null;
    }

    public String getDevImei() {
        return null;
    }

    public String getMacAddress() {
        return null;
    }

    public List<String> getDevImeis() {
        return null;
    }
}
