/*
 * Entry points for the Unity side. Each method forwards to the LBTUnityManager singleton or reads
 * device data, then sends results back through unityCall with the caller's id as the second
 * argument. The first argument is code 0, or -1 when a JSON config string fails to parse. Methods
 * that build UI either post to a main-looper Handler or hand off to ThreadHelper.runOnUiThread;
 * the rest run on the caller's thread. Many manager calls pass null for the context argument. The
 * last unityCall argument is 0 except where noted.
 */
package cn.garbevel.unitynative;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.ad.AdRequest;
import cn.ad.DeviceUtils;
import cn.ad.SdkConfig;
import cn.tongdun.android.shell.inter.FMCallback;
import cn.garbevel.unitynative.dialog.DialogClickListener;
import cn.garbevel.unitynative.manager.LBTUnityManager;

import com.bytedance.msdk.adapter.util.ThreadHelper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityActivity {

    private int m_nLastID = 0;

    public void UnityRegister(String objName, String funcName, int Id) {
        LBTUnityManager.getInstance().UnityRegister(objName, funcName, Id);
    }

    public void WeChatLogin(int id) {

        LBTUnityManager.getInstance().openWechatLogin(null, id);
    }

    /**
     * Resolves the id once and caches it in DeviceUtils.deviceId, and later calls reuse it while
     * it is non-empty. The order tried is the Android ID, then, only below API 23, the telephony
     * device id and Build.SERIAL, then DeviceUtils.getFallbackId. An empty Android ID, or the
     * specific value checked below, counts as missing.
     */
    public void GetDeviceID(int id) {
        Context context = LBTUnityManager.getInstance().getUnityActivity();
        LBTUnityManager manager = LBTUnityManager.getInstance();

        // Requires deviceId to be non-null on entry. The null check at the end of this block keeps
        // that true for the next call.
        if (DeviceUtils.deviceId.isEmpty()) {
            DeviceUtils.deviceId = DeviceUtils.getAndroidId(context);
            // 排除已知的重复 ANDROID_ID
            if (DeviceUtils.isEmpty(DeviceUtils.deviceId) || DeviceUtils.deviceId.equals("9774d56d682e549c")) {
                DeviceUtils.deviceId = "";
                if (Build.VERSION.SDK_INT < 23) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        DeviceUtils.deviceId = telephonyManager.getDeviceId();
                    }
                    if (DeviceUtils.isEmpty(DeviceUtils.deviceId)) {
                        DeviceUtils.deviceId = Build.SERIAL;
                    }
                }
                // On API 23 and above this is reached directly. Below API 23 it is reached only
                // when both the telephony id and the serial are empty.
                if (DeviceUtils.isEmpty(DeviceUtils.deviceId)) {
                    DeviceUtils.deviceId = DeviceUtils.getFallbackId();
                }
            }
            if (DeviceUtils.deviceId == null) {
                DeviceUtils.deviceId = "";
            }
        }

        manager.unityCall(0, id, "", DeviceUtils.deviceId, 0);
    }



    public void GetChannel(int id) {
        String channel = LBTUnityManager.getInstance().getChannel(null);

        LBTUnityManager.getInstance().unityCall(0, id, "", channel, 0);
    }


    /**
     * Posted to the main looper so the toast is shown on the UI thread, whatever thread calls
     * this.
     */
    public void ShowToast(String message) {

        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LBTUnityManager.getInstance().showToast(null, message);
            }
        });
    }

    public void GetPreferenceValue(String key, Object value) {
        Activity activity = LBTUnityManager.getInstance().getUnityActivity();
        if (activity == null)
            return;

        DeviceUtils.getPreference(activity, key, value);

    }

    public void SavePreferenceValue(String key, String value) {
        Activity activity = LBTUnityManager.getInstance().getUnityActivity();
        if (activity == null)
            return;

        DeviceUtils.savePreference(activity, key, value);
    }

    public void GetIMEI(int id) {
        String imei = DeviceUtils.getImei(LBTUnityManager.getInstance().getUnityActivity());

        LBTUnityManager.getInstance().unityCall(0, id, "", imei, 0);

    }

    /**
     * maxEcpm goes as its float string, e.g. 12.5f becomes "12.5", and ecpmPrecision is passed as
     * unityCall's last argument.
     */
    public void GetRewardAdLoadedMaxEcpm(int id, int ecpmPrecision) {

        float maxEcpm = LBTUnityManager.getInstance().getRewardLoadedMaxEcpm();

        LBTUnityManager.getInstance().unityCall(0, id, "", "" + maxEcpm, ecpmPrecision);

    }

    /**
     * The float is sent as its string form, as in GetRewardAdLoadedMaxEcpm, with 0 as the last
     * argument.
     */
    public void GetAdEcpm(int id, int adType, boolean status, String reqId) {

        float maxEcpm = LBTUnityManager.getInstance().getAdEcpm(adType, status, reqId);

        LBTUnityManager.getInstance().unityCall(0, id, "", "" + maxEcpm, 0);

    }

    public void GetAdRitID(int id, int adType, String op) {

        String ritId = LBTUnityManager.getInstance().getAdRitId(adType, op);

        LBTUnityManager.getInstance().unityCall(0, id, "", ritId, 0);

    }

    public void GetNetStatu(int id) {

        Activity context = LBTUnityManager.getInstance().getUnityActivity();
        String status = DeviceUtils.getNetworkStatus(context);

        LBTUnityManager.getInstance().unityCall(0, id, "", status, 0);
    }

    /**
     * Posted to the main looper so the manager builds the dialog on the UI thread.
     * ShowWebviewDialog below does the same.
     */
    public void CheckGuideDialog(String title, String content, int iconType) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LBTUnityManager.getInstance().checkGuideDialog(null, title, content, iconType);
            }
        });

    }

    public void ShowWebviewDialog(String title, String url) {

        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LBTUnityManager.getInstance().showWebviewDialog(null, title, url);
            }
        });
    }


    public void InstallApk(String apkPath) {

        LBTUnityManager.getInstance().installApk(null, apkPath);

    }

    public void WeChatPay(String partnerId, String prepayId, String nonceStr,
                          String timeStamp, String packageValue, String price, String sign, int id) {
        LBTUnityManager.getInstance().Pay(partnerId, prepayId, nonceStr, timeStamp, packageValue, price, sign);
    }

    public void InitWeChatSDK(int id) {
        LBTUnityManager.getInstance().initWechatSDK(null, id);
    }

    public void WeChatShare(String text, byte[] imageData, int shareType) {
        LBTUnityManager.getInstance().wechatShare(null, text, imageData, shareType);
    }

    /**
     * System.exit(0) ends the process at once, without finishing activities.
     */
    public void ExitApplication() {
        System.exit(0);
    }

    /**
     * Only a positive index can end the process, and only when canExit is true. An index of 0 or
     * below just returns.
     */
    public void ShowUniversalDialog(String title, String content, String confirmText,
                                    String cancelText, boolean canExit) {

        LBTUnityManager.getInstance().showUniversalDialog(
                null,
                title,
                content,
                confirmText,
                cancelText, new DialogClickListener() {
                    @Override
                    public void dialogBtnClickedCallback(int index) {
                        // 取消
                        if (index <= 0) {
                            return;
                        }

                        if (canExit)
                            System.exit(0);
                    }
                });
    }

    /**
     * A false flag is replaced by whether the channel contains "store", and initAdLoad receives
     * the negation. For example, channel xstore turns false into true and passes false. A true
     * argument always passes false.
     */
    public void InitGMoreAd(boolean enableDebugLog) {
        if (!enableDebugLog) {
            String channel = LBTUnityManager.getInstance().getChannel(null);
            enableDebugLog = channel.contains("store");
        }
        LBTUnityManager.getInstance().initAdLoad(null, !enableDebugLog);
    }

    /**
     * appId, appName and isDebug are all required, and a missing key or a non-boolean isDebug
     * replies -1 with false. true is sent as soon as initGMoreAdSdk returns, so it reflects the
     * parse, not any later outcome of the SDK.
     */
    public void InitGMoreAdSDK(int id, String config) {

        try {
            JSONObject jsonObject = new JSONObject(config);
            String appId = jsonObject.getString("appId");
            String appName = jsonObject.getString("appName");
            boolean isTest = jsonObject.getBoolean("isDebug");

            SdkConfig sdkConfig = new SdkConfig(appId, appName, isTest);

            LBTUnityManager.getInstance().initGMoreAdSdk(null, sdkConfig);
            LBTUnityManager.getInstance().unityCall(0, id, "", true, 0);

        } catch (JSONException e) {
            LBTUnityManager.getInstance().unityCall(-1, id, "", false, 0);
        }


    }

    /**
     * All twelve keys are required, with "name" and "amount" feeding the reward name and amount. A
     * bad config replies -1 with false. On success nothing is replied here; id and reqId travel
     * inside AdRequest to loadAd.
     */
    public void LoadGMoreAd(int id, int reqId, String config) {
        try {
            JSONObject jsonObject = new JSONObject(config);
            String adUnitId = jsonObject.getString("adUnitId");
            int orientation = jsonObject.getInt("orientation");
            String rewardName = jsonObject.getString("name");
            int rewardAmount = jsonObject.getInt("amount");
            int width = jsonObject.getInt("width");
            int height = jsonObject.getInt("height");
            String userId = jsonObject.getString("userId");
            boolean muted = jsonObject.getBoolean("muted");
            boolean bidNotify = jsonObject.getBoolean("bidNotify");
            boolean playNext = jsonObject.getBoolean("playNext");
            double volume = jsonObject.getDouble("volume");
            int adType = jsonObject.getInt("adType");

            // Arguments are positional and differ from the parse order: width and height follow
            // adType, and id sits before playNext and reqId.
            AdRequest adRequest = new AdRequest(adUnitId, orientation, rewardName,
                    rewardAmount, userId, muted, bidNotify,
                    volume, adType, width, height, id, playNext, reqId);

            LBTUnityManager.getInstance().loadAd(adRequest);

        } catch (JSONException e) {
            LBTUnityManager.getInstance().unityCall(-1, id, "", false, 0);
        }
    }

    public void ShowGMoreAd(final int adType, final int reqId) {
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LBTUnityManager.getInstance().showAd(adType, reqId);
            }
        });
    }

    /**
     * The key is read from the "appName" field. A parse failure replies -1 with false and skips
     * init. Otherwise every event string the callback receives is replied with code 0 under the
     * same id.
     */
    public void InitTongDunSDK(int id, String config) {
        String partner = "";
        String key = "";

        try {
            JSONObject jsonObject = new JSONObject(config);
            partner = jsonObject.getString("partner");
            key = jsonObject.getString("appName");
        } catch (JSONException e) {
            LBTUnityManager.getInstance().unityCall(-1, id, "", false, 0);
            return;

        }


        LBTUnityManager.getInstance().initTongDunSDK(null, partner, key, new FMCallback() {
            @Override
            public void onEvent(String s) {
                LBTUnityManager.getInstance().unityCall(0, id, "", s, 0);
            }
        });

    }

    public void ShowOpenNotificationSetting() {
        LBTUnityManager.getInstance().showOpenNotification(null);
    }

    /**
     * The reply is "1" when notifications are enabled and "" otherwise, and it is sent before any
     * prompt. Only a disabled state with force set posts the settings prompt to the main thread.
     */
    public void CheckShowNotificationSetting(final int id, final boolean force) {
        boolean enable = LBTUnityManager.getInstance().checkNotificationEnabled(null);

        LBTUnityManager.getInstance().unityCall(0, id, "", enable ? "1" : "", 0);
        if (!enable && force) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LBTUnityManager.getInstance().showOpenNotification(null);
                }
            });
        }

    }

    public void GetOAID(int id) {
        String oaid = LBTUnityManager.getInstance().getOAID(null);
        LBTUnityManager.getInstance().unityCall(0, id, "", oaid, 0);
    }

    public void GetDigitalUnionID(String appId, String gameKey, int id) {
        String duId = LBTUnityManager.getInstance().getDigitalUnionID(null, appId, gameKey);
        LBTUnityManager.getInstance().unityCall(0, id, "", duId, 0);
    }

    public void InitDigitalUnion(final String channelCode) {
        LBTUnityManager.getInstance().initDigitalUnion(null, channelCode);
    }

    /**
     * Null or empty data gives a null bitmap, and so does data that BitmapFactory cannot decode.
     */
    public void InitLocalNoticeInfo(final String title, final String tips, final byte[] data, final boolean sound) {
        Bitmap bm = null;
        if (data != null && data.length > 0) {
            bm = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        LBTUnityManager.getInstance().initLocalNoticeInfo(title, tips, bm, sound);
    }

    /**
     * The height goes back as an int with 1 as the last argument. inDp is passed through to the
     * manager unchanged.
     */
    public void GetStatusBarHeight(int id, boolean inDp) {
        int statusHeight = LBTUnityManager.getInstance().getStatusBarHeight(null, inDp);
        LBTUnityManager.getInstance().unityCall(0, id, "", statusHeight, 1);
    }

    /**
     * Unlike the other methods, this reply carries the message "screen scale" and 1 as the last
     * argument.
     */
    public void GetScreenScale(int id) {
        float scale = LBTUnityManager.getInstance().getScreenScale(null);
        LBTUnityManager.getInstance().unityCall(0, id, "screen scale", scale, 1);
    }

    /**
     * Only the first clip item is used. A null activity, no clip or a clip with no items replies
     * "".
     */
    public void GetClipboardText(int id) {
        Context context = LBTUnityManager.getInstance().getUnityActivity();
        String text = "";

        if (context != null) {
            ClipboardManager clipboard = (ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);

            ClipData clipData = clipboard.getPrimaryClip();

            if (clipData != null && clipData.getItemCount() > 0) {
                // coerceToText turns non-text items such as a URI or an intent into text rather
                // than failing.
                text = clipData.getItemAt(0).coerceToText(context).toString();
            }
        }

        LBTUnityManager.getInstance().unityCall(0, id, "", text, 0);
    }

    /**
     * true is replied even when there is no activity and nothing was copied.
     */
    public void CopyTextToClipboard(int id, String content) {
        Context context = LBTUnityManager.getInstance().getUnityActivity();

        if (context != null) {
            ClipboardManager clipboard = (ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);

            ClipData clipData = ClipData.newPlainText("text", content);

            clipboard.setPrimaryClip(clipData);
        }

        LBTUnityManager.getInstance().unityCall(0, id, "", true, 0);
    }

    public void RequestTongDunPermissions() {
        LBTUnityManager.getInstance().requestTongDunPermissions(null);
    }

    public void GetBrand(int id) {
        LBTUnityManager.getInstance().unityCall(0, id, "", Build.BRAND, 0);
    }

    public void GetDeviceName(int id) {
        LBTUnityManager.getInstance().unityCall(0, id, "", DeviceUtils.getDeviceName(), 0);
    }

    public void GetOsVersion(int id) {
        LBTUnityManager.getInstance().unityCall(0, id, "", Build.VERSION.RELEASE, 0);
    }

    public void GetAppVersionName(int id) {
        LBTUnityManager.getInstance().unityCall(0, id, "", DeviceUtils.getVersionName(), 0);
    }

    public void GetAppVersionCode(int id) {
        LBTUnityManager.getInstance().unityCall(0, id, "", DeviceUtils.getVersionCode(), 0);
    }

    public void GetIpAddress(int id) {
        // getUnityActivity must return non-null here, since unlike the clipboard methods this one
        // does not check it.
        WifiManager wm = (WifiManager) LBTUnityManager.getInstance().getUnityActivity().getSystemService(Context.WIFI_SERVICE);
        String ipAddress = null;
        WifiInfo wifiInfo = wm.getConnectionInfo();
        // A zero address, as when Wi-Fi is on but has no address, falls through to the interface
        // scan, the same as Wi-Fi being off.
        if (wm.isWifiEnabled() && wifiInfo.getIpAddress() != 0)
        {
            int ip = wifiInfo.getIpAddress();
            // The int holds the first octet in its low byte, so 0x0101A8C0 becomes 192.168.1.1.
            ipAddress = (ip & 0xFF) + "." +
                    ((ip >> 8 ) & 0xFF) + "." +
                    ((ip >> 16 ) & 0xFF) + "." +
                    ( ip >> 24 & 0xFF);

        } else {
            // Without a Wi-Fi address, the first non-loopback, non-link-local address is used, which
            // may be IPv6. With none found, or on SocketException, null is replied.
            try {
                outer:
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                            ipAddress = inetAddress.getHostAddress();
                            // The labelled break leaves both loops at the first matching address.
                            break outer;
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }

        // ipAddress may still be null here, and it is passed on as is.
        LBTUnityManager.getInstance().unityCall(0, id, "", ipAddress, 0);
    }
}
