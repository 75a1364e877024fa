/*
 * Routes Unity's native calls to Android services and third-party SDKs and sends results back
 * through unityCall, which needs UnityRegister to have set the target first. One lazily made
 * instance holds the shared state: the application context and host strings from initThirdSDK, the
 * OAID once the id service answers, the notification config, the cached WX API, the activity ads
 * bind to, and the reward and interstitial managers keyed by request id. The context helper
 * prefers the given context, then the Unity activity, then appContext. Ads expect initGMoreAdSdk
 * and initAdLoad before loadAd, and loadAd before showAd or any eCPM query.
 */
package cn.garbevel.unitynative.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.ad.AdInfo;
import cn.ad.AdRequest;
import cn.ad.ConfirmDialog;
import cn.ad.DeviceUtils;
import cn.ad.InterstitialAdManager;
import cn.ad.NotificationConfig;
import cn.ad.PlayNextAdView;
import cn.ad.RewardVideoManager;
import cn.ad.SdkConfig;
import cn.ad.UnityPrivacyConfig;
import cn.ad.WebProtocolDialog;
import cn.garbevel.unitynative.R;
import cn.garbevel.unitynative.dialog.DialogClickListener;
import cn.garbevel.unitynative.service.NotificationReceiver;
import cn.garbevel.unitynative.service.ScheduleTimerReceiver;
import cn.shuzilm.core.Main;
import cn.tongdun.android.shell.FMAgent;
import cn.tongdun.android.shell.inter.FMCallback;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bytedance.msdk.adapter.util.Logger;
import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the Unity bridge calls: the reply channel to Unity, settings, notifications, dialogs, ads,
 * WeChat and the device-id services. Members given a null context use the Unity activity, else
 * the application context kept by initThirdSDK.
 */
public class LBTUnityManager {

    private static final String TAG = "LBTUnityManager";
    private static final String ACTION_INSTALL_STATUS = "cn.garbevel.unitynative.INSTALL_STATUS";

    private static LBTUnityManager instance;

    /**
     * Synchronized so concurrent first calls build only one instance.
     */
    public static synchronized LBTUnityManager getInstance() {
        if (instance == null) {
            instance = new LBTUnityManager();
        }
        return instance;
    }

    public boolean isDebug;
    public String testHost;
    public String productHost;
    public String product;
    /**
     * Both start as "" rather than null; the host test polls agreementUrl until it is no longer
     * empty.
     */
    public String agreementUrl = "";
    public String policyUrl = "";
    public Context appContext;
    /** How long after the app goes to the background ScheduleTimerReceiver fires. */
    public long backgroundNoticeDelay = 2 * 60 * 60 * 1000L;

    /**
     * Null until UnityRegister runs; unityCall sends to whatever is stored here.
     */
    private String unityObject;
    private String unityMethod;
    private NotificationConfig noticeConfig;
    private boolean noticeSound;
    /**
     * Filled by the MdidSdkHelper callback; "" means no answer yet or no support.
     */
    private String oaid = "";
    private IWXAPI wxApi;
    /**
     * Holds the registerApp result from the first getWXAPI call; initWechatSDK reports it.
     */
    private boolean wxRegistered;
    /**
     * Set by initAdLoad; each manager that loadAd builds keeps the activity that is current when
     * the manager is made.
     */
    private Activity adActivity;
    /**
     * Keyed by the request index as text, the same key that showAd, getAdEcpm and getAdRitId look
     * up.
     */
    private final Map<String, RewardVideoManager> rewardManagers = new HashMap<>();
    private final Map<String, InterstitialAdManager> interstitialManagers = new HashMap<>();

    // ================ Unity ==========================

    public void UnityRegister(String objName, String funcName, int id) {
        // id is ignored. A second call replaces the target, so replies go to only one Unity
        // receiver.
        unityObject = objName;
        unityMethod = funcName;
    }

    /**
     * Sends {code, id, msg, data, type} to the registered Unity object; data keeps its JSON kind.
     */
    public void unityCall(int code, int id, String msg, Object data, int type) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("id", id);
            json.put("msg", msg);
            // JSONObject drops a key whose value is null, so JSONObject.NULL keeps data present as
            // JSON null. For example, unityCall(0, 5, "", true, 0) sends code 0, id 5, msg "",
            // data true and type 0.
            json.put("data", data == null ? JSONObject.NULL : data);
            json.put("type", type);
            UnityPlayer.UnitySendMessage(unityObject, unityMethod, json.toString());
        } catch (JSONException e) {
            // put throws for a non-finite number or an unsupported data value; the message is then
            // dropped and only logged.
            Log.e(TAG, "unityCall " + id + ": " + e);
        }
    }

    public Activity getUnityActivity() {
        // Prefers UnityPlayer's activity, else the newest tracked one. The result can still be
        // null, and callers that use it need one to exist.
        return UnityPlayer.currentActivity != null
                ? UnityPlayer.currentActivity : LBTAppManager.getAppManager().currentActivity();
    }

    private Context context(Context ctx) {
        if (ctx != null) return ctx;
        Activity activity = getUnityActivity();
        // The last fallback, appContext, stays null until initThirdSDK runs.
        return activity != null ? activity : appContext;
    }

    private Activity activity(Context ctx) {
        // A non-Activity context, such as the application, is passed over for the Unity activity.
        return ctx instanceof Activity ? (Activity) ctx : getUnityActivity();
    }

    // ================ Settings and start ==========================

    public String getChannel(Context ctx) {
        return context(ctx).getString(R.string.channel);
    }

    /**
     * Keeps the application context and reads the settings; the OAID look-up waits for consent.
     */
    public void initThirdSDK(Context ctx, boolean fromApplication) {
        // Keeps the application context rather than ctx, so a passed activity is not held after it
        // ends.
        appContext = ctx.getApplicationContext();
        testHost = appContext.getString(R.string.test_host);
        productHost = appContext.getString(R.string.product_host);
        product = appContext.getString(R.string.product);
        // Until an agreement value is stored, setup stops here and the OAID look-up is skipped.
        // Starting the look-up takes another call made after the value is stored.
        if (DeviceUtils.isEmpty(DeviceUtils.getString(appContext, "agreement", ""))) {
            return;
        }
        // oaid stays "" when the service reports no support.
        MdidSdkHelper.InitSdk(appContext, isDebug, (supported, id) -> {
            if (supported) oaid = id;
        });
    }

    /**
     * Going to the background schedules ScheduleTimerReceiver; coming back cancels it.
     */
    public void applicationActiveBackgound(Context ctx, boolean background) {
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // The request code, target and flags are the same on both paths, so the cancel branch
        // builds an equal PendingIntent and cancels the alarm that was set. FLAG_UPDATE_CURRENT
        // replaces that PendingIntent instead of adding a second one.
        PendingIntent timer = PendingIntent.getBroadcast(ctx, 0,
                new Intent(ctx, ScheduleTimerReceiver.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        if (background) {
            // RTC_WAKEUP can wake the device. With the default 2 * 60 * 60 * 1000 = 7,200,000 ms,
            // the receiver fires two hours after this call unless the app comes back first.
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + backgroundNoticeDelay, timer);
        } else {
            alarmManager.cancel(timer);
        }
    }

    // ================ Notifications ==========================

    public void initLocalNoticeInfo(String title, String tips, Bitmap icon, boolean sound) {
        noticeConfig = new NotificationConfig(title, tips, icon, sound);
        // showNotification reads this copy of the sound flag, not the one on the config.
        noticeSound = sound;
    }

    public void showNotification(Activity activity) {
        NotificationConfig config = noticeConfig;
        // Nothing shows until initLocalNoticeInfo has run.
        if (config == null) return;
        Context ctx = activity != null ? activity : appContext;
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // For a channel id that already exists, the platform keeps the channel's sound, so
        // noticeSound takes effect only when the channel is first made.
        NotificationChannel channel = new NotificationChannel(config.channelId,
                ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
        if (!noticeSound) channel.setSound(null, null);
        manager.createNotificationChannel(channel);

        // The notification id serves as the request code, so notifications with different ids keep
        // separate tap intents.
        PendingIntent tap = PendingIntent.getBroadcast(ctx, config.notificationId,
                new Intent(ctx, NotificationReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(ctx, config.channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(config.title)
                .setContentText(config.description)
                .setContentIntent(tap)
                .setAutoCancel(true);
        if (config.icon != null) builder.setLargeIcon(config.icon);
        config.notificationManager = manager;
        // Posting again with the same id replaces the notification already shown.
        manager.notify(config.notificationId, builder.build());
    }

    public boolean checkNotificationEnabled(Context ctx) {
        NotificationManager manager = (NotificationManager) context(ctx).getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.areNotificationsEnabled();
    }

    public void showOpenNotification(Context ctx) {
        Context c = context(ctx);
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, c.getPackageName());
        // Starting an activity from a non-activity context needs NEW_TASK, or the platform throws.
        if (!(c instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

    /**
     * While notifications are off, asks the user to turn them on; confirm opens the settings.
     */
    public void checkGuideDialog(Context ctx, String title, String content, int iconType) {
        if (checkNotificationEnabled(ctx)) return;
        Activity activity = activity(ctx);
        AdInfo info = new AdInfo(title, content, activity.getString(R.string.dialog_cancel),
                activity.getString(R.string.dialog_confirm));
        new ConfirmDialog(activity, info, index -> {
            // Only a positive index opens the settings page; 0 or less does nothing.
            if (index > 0) showOpenNotification(activity);
        }).show();
    }

    // ================ Screens ==========================

    public void showToast(Context ctx, String msg) {
        Toast.makeText(context(ctx), msg, Toast.LENGTH_SHORT).show();
    }

    public void showUniversalDialog(Context ctx, String title, String content, String confirmText,
                                    String cancelText, DialogClickListener listener) {
        Activity activity = activity(ctx);
        // runOnUiThread runs at once when already on the UI thread and posts otherwise, so the
        // dialog is always built there. AdInfo takes the cancel text before the confirm text.
        activity.runOnUiThread(() -> new ConfirmDialog(activity,
                new AdInfo(title, content, cancelText, confirmText), listener).show());
    }

    public void showWebviewDialog(Context ctx, String title, String url) {
        WebProtocolDialog dialog = new WebProtocolDialog(activity(ctx));
        dialog.titleView.setText(title);
        dialog.webView.loadUrl(url);
        dialog.show();
    }

    public int getStatusBarHeight(Context ctx, boolean inDp) {
        Resources res = context(ctx).getResources();
        // Looks up the system dimen by name; where it is missing, resId is 0 and the height is 0.
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        int px = resId > 0 ? res.getDimensionPixelSize(resId) : 0;
        // The quotient is a float rounded to the nearest integer; for example, 72 px at density
        // 3.0 gives 24 dp.
        return inDp ? Math.round(px / res.getDisplayMetrics().density) : px;
    }

    public float getScreenScale(Context ctx) {
        return context(ctx).getResources().getDisplayMetrics().density;
    }

    /**
     * Copies the APK into a PackageInstaller session; the system then asks the user to confirm.
     */
    public void installApk(Context ctx, String path) {
        // The application context ties the receiver registered below to the app, not to an
        // activity that may end.
        Context app = context(ctx).getApplicationContext();
        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        try {
            // Makes a full-install session. The APK is streamed into it under the name app.apk,
            // and -1 means the total size is not given ahead of time.
            int sessionId = installer.createSession(new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            PackageInstaller.Session session = installer.openSession(sessionId);
            try (InputStream in = new FileInputStream(path);
                 OutputStream out = session.openWrite("app.apk", 0, -1)) {
                byte[] buffer = new byte[65536];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            // Registered before commit, so the status broadcast cannot arrive before something is
            // listening.
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only the pending-user-action status is handled. On it the receiver
                    // unregisters, then starts the system confirm screen that the status carries.
                    if (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 0)
                            != PackageInstaller.STATUS_PENDING_USER_ACTION) return;
                    app.unregisterReceiver(this);
                    Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    app.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }, new IntentFilter(ACTION_INSTALL_STATUS), Context.RECEIVER_NOT_EXPORTED);
            // setPackage makes the status an explicit broadcast to this app, which suits the
            // non-exported receiver.
            Intent status = new Intent(ACTION_INSTALL_STATUS).setPackage(app.getPackageName());
            // FLAG_MUTABLE lets the installer add status extras to the intent. The session id as
            // request code keeps each session's PendingIntent apart.
            session.commit(PendingIntent.getBroadcast(app, sessionId, status,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
            session.close();
        } catch (Exception e) {
            // Any failure in creating, writing or committing is only logged; nothing is sent back
            // to Unity.
            Log.e(TAG, "installApk " + path + ": " + e);
        }
    }

    // ================ Ads ==========================

    public void initGMoreAdSdk(Context ctx, SdkConfig config) {
        Context c = context(ctx);
        // config.isTest sets the SDK's debug mode; the same chosen context goes to both the SDK
        // and the privacy config.
        GMMediationAdSdk.initialize(c, new GMAdConfig.Builder()
                .setAppId(config.appId)
                .setAppName(config.appName)
                .setDebug(config.isTest)
                .setPrivacyConfig(new UnityPrivacyConfig(this, c))
                .build());
    }

    /**
     * Binds later ads to the Unity activity; closeLog turns the SDK's debug log off.
     */
    public void initAdLoad(Context ctx, boolean closeLog) {
        adActivity = activity(ctx);
        Logger.setEnableLog(!closeLog);
    }

    /**
     * One manager per ad type and request id: 4 reward, 2 interstitial.
     */
    public void loadAd(AdRequest request) {
        // The request index as text is the key, so two loads with index 3 reuse one manager;
        // adType values other than 4 and 2 do nothing.
        String key = String.valueOf(request.index);
        if (request.adType == 4) {
            // computeIfAbsent builds a manager only for a new key, bound to adActivity as it is
            // now; adActivity is null unless initAdLoad ran.
            rewardManagers.computeIfAbsent(key, k -> new RewardVideoManager(adActivity))
                    .setConfigAndLoad(request);
        } else if (request.adType == 2) {
            InterstitialAdManager manager = interstitialManagers.computeIfAbsent(key,
                    k -> new InterstitialAdManager(adActivity));
            // Set before either branch, so the request is stored on the manager whether it loads
            // now or later through its config callback.
            manager.slotConfig = request;
            if (GMMediationAdSdk.configLoadSuccess()) {
                manager.loadAd(request);
            } else {
                GMMediationAdSdk.registerConfigCallback(manager.configCallback);
            }
        }
    }

    public void showAd(int adType, int reqId) {
        String key = String.valueOf(reqId);
        if (adType == 4) {
            RewardVideoManager manager = rewardManagers.get(key);
            // An id with no manager is ignored without any reply.
            if (manager != null) manager.show(reqId);
        } else if (adType == 2) {
            InterstitialAdManager manager = interstitialManagers.get(key);
            // An interstitial shows only once its full-screen ad exists; its listener is set again
            // right before each show.
            if (manager != null && manager.fullScreenAd != null) {
                manager.fullScreenAd.setAdInterstitialFullListener(manager.adListener);
                manager.fullScreenAd.showAd(manager.activity);
            }
        }
    }

    /**
     * Among ready reward managers, the one with the highest getEcpm(false) wins, and ties keep the
     * first met in unspecified map order. For example, ready managers at 8.0 and 12.5 give the
     * 12.5 one; with none ready the result is null.
     */
    private RewardVideoManager bestReadyRewardManager() {
        RewardVideoManager best = null;
        for (RewardVideoManager manager : rewardManagers.values()) {
            if (manager.isReady() && (best == null || manager.getEcpm(false) > best.getEcpm(false))) {
                best = manager;
            }
        }
        return best;
    }

    public float getRewardLoadedMaxEcpm() {
        RewardVideoManager best = bestReadyRewardManager();
        // Gives 0 when no reward ad is ready.
        return best == null ? 0 : best.getEcpm(false);
    }

    public float getAdEcpm(int adType, boolean status, String reqId) {
        // reqId is the key as text; status is passed unchanged to the manager's getEcpm.
        if (adType == 4 && rewardManagers.containsKey(reqId)) {
            return rewardManagers.get(reqId).getEcpm(status);
        } else if (adType == 2 && interstitialManagers.containsKey(reqId)) {
            return interstitialManagers.get(reqId).getEcpm(status);
        }
        return 0;
    }

    public String getAdRitId(int adType, String op) {
        // op is the request key; an unknown key or adType gives "".
        if (adType == 4 && rewardManagers.containsKey(op)) {
            return rewardManagers.get(op).getBestRitId();
        } else if (adType == 2 && interstitialManagers.containsKey(op)) {
            return interstitialManagers.get(op).getAdNetworkRitId();
        }
        return "";
    }

    /**
     * Shows a button over the Unity activity; a tap removes it and plays the best ready reward ad
     * under this index.
     */
    public void showAdPlayNextBtn(int index) {
        // Needs a Unity or tracked activity; the button goes over its content, centred at the
        // bottom.
        Activity activity = getUnityActivity();
        activity.runOnUiThread(() -> {
            PlayNextAdView button = new PlayNextAdView(activity);
            button.setOnClickListener(v -> {
                ((ViewGroup) v.getParent()).removeView(v);
                RewardVideoManager best = bestReadyRewardManager();
                // Plays the best ready ad across all reward managers, not one picked by index;
                // index is only passed on to show.
                if (best != null) best.show(index);
            });
            activity.addContentView(button, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        });
    }

    // ================ WeChat ==========================

    public IWXAPI getWXAPI(Context ctx) {
        // Built once and cached, so later calls ignore ctx; wxRegistered keeps the result of this
        // first registration.
        if (wxApi == null) {
            Context c = context(ctx).getApplicationContext();
            String appId = c.getString(R.string.wx_app_id);
            wxApi = WXAPIFactory.createWXAPI(c, appId, true);
            wxRegistered = wxApi.registerApp(appId);
        }
        return wxApi;
    }

    public void initWechatSDK(Context ctx, int id) {
        getWXAPI(ctx);
        // Replies with code 0 and data true when registered, else code -1 and false.
        unityCall(wxRegistered ? 0 : -1, id, "", wxRegistered, 0);
    }

    /**
     * The answer comes back through WXEntryActivity as id 100; a request not sent replies to id.
     */
    public void openWechatLogin(Context ctx, int id) {
        IWXAPI api = getWXAPI(ctx);
        if (!api.isWXAppInstalled()) {
            // Replies -1 when the app is not installed; no request is sent.
            unityCall(-1, id, "未安装微信", "", 0);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // Puts the Unity id in state so the login answer can be matched to it.
        req.state = String.valueOf(id);
        if (!api.sendReq(req)) {
            // Replies -2 when sending fails; on success no reply is sent from here.
            unityCall(-2, id, "微信登录请求发送失败", "", 0);
        }
    }

    public void Pay(String partnerId, String prepayId, String nonceStr, String timeStamp,
                    String packageValue, String price, String sign) {
        IWXAPI api = getWXAPI(null);
        PayReq req = new PayReq();
        // Reads appContext directly, so initThirdSDK must have run. The price travels in extData,
        // and the send result is not reported.
        req.appId = appContext.getString(R.string.wx_app_id);
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = packageValue;
        req.extData = price;
        req.sign = sign;
        api.sendReq(req);
    }

    /**
     * Shares the image when bytes are given, else the text; the scene is shareType.
     */
    public void wechatShare(Context ctx, String text, byte[] imageData, int shareType) {
        WXMediaMessage message = new WXMediaMessage();
        // An empty array counts as no image, so the text is shared.
        if (imageData != null && imageData.length > 0) {
            message.mediaObject = new WXImageObject(imageData);
        } else {
            message.mediaObject = new WXTextObject(text);
            message.description = text;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = shareType;
        getWXAPI(ctx).sendReq(req);
    }

    // ================ Risk and device ids ==========================

    public void initTongDunSDK(Context ctx, String partner, String key, FMCallback callback) {
        FMAgent.init(context(ctx), partner, key, callback);
    }

    public void requestTongDunPermissions(Context ctx) {
        // Uses request code 1; the result goes to the chosen activity.
        activity(ctx).requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
    }

    /**
     * "" until the id service has answered.
     */
    public String getOAID(Context ctx) {
        // ctx is unused; this returns whatever the id callback stored.
        return oaid;
    }

    public void initDigitalUnion(Context ctx, String channelCode) {
        Main.init(context(ctx), channelCode);
    }

    public String getDigitalUnionID(Context ctx, String appId, String gameKey) {
        // Runs the query with the chosen context and passes on what Main returns.
        return Main.getQueryID(context(ctx), appId, gameKey);
    }
}
