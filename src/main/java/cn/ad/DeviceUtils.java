/*
 * Gives static access to device identifiers, network kind, app version and one private
 * SharedPreferences file named unity_native. Every getter and putter shares that file, so a key
 * written by putString or savePreference reads back through getString or getPreference.
 */
package cn.ad;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.garbevel.unitynative.manager.LBTUnityManager;

import java.util.UUID;

/**
 * Device facts and the app's one preferences file.
 */
public class DeviceUtils {

    private static final String PREFS = "unity_native";

    /** The device id GetDeviceID keeps; "" until found. */
    public static String deviceId = "";

    /**
     * Treats null and empty alike; initThirdSDK uses it to test the stored agreement value.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getString(Context ctx, String key, String defaultValue) {
        return prefs(ctx).getString(key, defaultValue);
    }

    public static void putString(Context ctx, String key, String value) {
        // apply writes to disk in the background, but the next read in this process sees the new
        // value at once.
        prefs(ctx).edit().putString(key, value).apply();
    }

    /**
     * The stored value read as the default's type; the default when nothing is stored.
     */
    public static Object getPreference(Activity activity, String key, Object defaultValue) {
        SharedPreferences sp = prefs(activity);
        // The default's runtime type picks the getter, so getPreference(a, "k", 3) reads an int. A
        // stored value of another type makes SharedPreferences throw ClassCastException.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        // Any other default, null included, reads a string. A non-string default falls back as its
        // text, so a Double 2.5 gives "2.5".
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void savePreference(Activity activity, String key, String value) {
        putString(activity, key, value);
    }

    public static String getAndroidId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * "" without the phone-state permission, without a phone, or where the system refuses it.
     */
    public static String getImei(Context ctx) {
        // A missing permission or null ctx returns early. The catch still covers a system that
        // refuses even with the permission.
        if (ctx == null || ctx.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * A random id made on this device, for when it gives no id of its own.
     */
    public static String getFallbackId() {
        // Gives a new value on every call and stores nothing, so a caller must keep it to reuse
        // it.
        return UUID.randomUUID().toString();
    }

    /**
     * The active network's kind: "wifi", "mobile" or "other"; "none" when offline.
     */
    public static String getNetworkStatus(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // The network must be connected, so one that is still connecting counts as none.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Ethernet, VPN and any other type fall to the default branch.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    private static PackageInfo packageInfo() {
        // Reads appContext, so initThirdSDK must have run first; before that ctx is null and the
        // call fails.
        Context ctx = LBTUnityManager.getInstance().appContext;
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this path is not expected; it is
            // rethrown unchecked so callers need no checked exception.
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName() {
        return packageInfo().versionName;
    }

    public static int getVersionCode() {
        return packageInfo().versionCode;
    }

    /**
     * The user id ad reports carry: the device id GetDeviceID keeps.
     */
    public static String getUid() {
        // Gives "" until deviceId is set.
        return deviceId;
    }
}
