// Stand-in for the TongDun risk SDK: makes the black box (the partner's view of this device) from
// what it is given and what the device reports, and hands it on asynchronously.
package cn.tongdun.android.shell;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import cn.tongdun.android.shell.inter.FMCallback;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class FMAgent {

    public static void init(Context ctx, String partner, String appName, FMCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                JSONObject box = new JSONObject()
                        .put("partner", partner)
                        .put("appName", appName)
                        .put("package", ctx.getPackageName())
                        .put("androidId", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID))
                        .put("model", Build.MODEL)
                        .put("os", Build.VERSION.RELEASE)
                        .put("time", System.currentTimeMillis());
                callback.onEvent(Base64.encodeToString(box.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            } catch (JSONException e) {
                callback.onEvent("");
            }
        });
    }
}
