// Stand-in for the GroMore ad SDK: debug logging that is off until enabled.
package com.bytedance.msdk.adapter.util;

import android.util.Log;

public final class Logger {
    private static volatile boolean enabled;

    public static void setEnableLog(boolean enable) {
        enabled = enable;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
