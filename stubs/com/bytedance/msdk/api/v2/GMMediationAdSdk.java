// Stand-in for the GroMore ad SDK: init state, config callbacks and per-unit eCPMs.
package com.bytedance.msdk.api.v2;

import android.content.Context;

import com.bytedance.msdk.adapter.util.Logger;
import com.bytedance.msdk.adapter.util.ThreadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GMMediationAdSdk {
    private static final List<GMSettingConfigCallback> CALLBACKS = new ArrayList<>();
    private static final Map<String, String> ECPMS = new HashMap<>();
    private static GMAdConfig config;
    private static boolean loaded;

    /** Keeps the config, marks it loaded and fires the waiting callbacks once on the main looper. */
    public static synchronized void initialize(Context ctx, GMAdConfig adConfig) {
        config = adConfig;
        Logger.setEnableLog(adConfig != null && adConfig.isDebug());
        loaded = true;
        final List<GMSettingConfigCallback> pending = new ArrayList<>(CALLBACKS);
        CALLBACKS.clear();
        ThreadHelper.runOnUiThread(() -> {
            for (GMSettingConfigCallback cb : pending) {
                cb.configLoad();
            }
        });
    }

    public static synchronized boolean configLoadSuccess() {
        return loaded;
    }

    public static synchronized void registerConfigCallback(GMSettingConfigCallback cb) {
        if (loaded) {
            cb.configLoad();
        } else {
            CALLBACKS.add(cb);
        }
    }

    public static synchronized GMAdConfig getConfig() {
        return config;
    }

    public static synchronized void setEcpm(String adUnitId, String ecpm) {
        ECPMS.put(adUnitId, ecpm);
    }

    /** The eCPM set for the ad unit, "0" when none. */
    public static synchronized String getEcpm(String adUnitId) {
        String ecpm = ECPMS.get(adUnitId);
        return ecpm == null ? "0" : ecpm;
    }

    /** Clears all state (for tests). */
    public static synchronized void reset() {
        loaded = false;
        config = null;
        CALLBACKS.clear();
        ECPMS.clear();
    }
}
