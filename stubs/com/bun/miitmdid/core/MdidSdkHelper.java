// Stand-in for the OAID device id service: answers asynchronously with an id made from this
// device's own identifiers.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {

    public interface IIdentifierListener {
        void OnSupport(boolean supported, String oaid);
    }

    public static int InitSdk(Context ctx, boolean logOn, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = Build.FINGERPRINT + "/" + androidId;
        new Handler(Looper.getMainLooper()).post(() -> listener.OnSupport(true,
                UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString()));
        return 0;
    }
}
