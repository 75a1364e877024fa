// Stand-in for the DigitalUnion device id service: after init with a channel, gives each app and
// game key its own stable id for this device.
package cn.shuzilm.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Main {

    private static String channel;

    public static void init(Context ctx, String channelCode) {
        channel = channelCode;
    }

    /** "" before init. */
    public static String getQueryID(Context ctx, String appId, String gameKey) {
        if (channel == null) return "";
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = Build.FINGERPRINT + "/" + androidId + "/" + channel + "/" + appId + "/" + gameKey;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
