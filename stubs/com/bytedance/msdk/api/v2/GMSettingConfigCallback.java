// Stand-in for the GroMore ad SDK: told when the SDK settings are loaded.
package com.bytedance.msdk.api.v2;

public interface GMSettingConfigCallback {
    void configLoad();
}
