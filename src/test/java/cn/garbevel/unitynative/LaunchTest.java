/*
 * Exercises app start-up and the native UI around the game. It covers the app manager's settings
 * and activity tracking, reminders scheduled while the game is in the background, and the consent
 * dialog shown by the splash screen. It also covers agreement addresses fetched from a local
 * server, and the dialogs, settings shortcuts and APK installs that Unity can request. Dialogs are
 * found through ShadowDialog and clicked by view id, and any step that would end the process runs
 * inside assertExits.
 */
package cn.garbevel.unitynative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.ad.AgreementFetcher;
import cn.ad.DeviceUtils;
import cn.garbevel.unitynative.manager.LBTAppManager;
import cn.garbevel.unitynative.manager.LBTUnityManager;
import cn.garbevel.unitynative.service.NotificationReceiver;
import cn.garbevel.unitynative.service.ScheduleTimerReceiver;
import cn.garbevel.unitynative.splash.SplashActivity;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.LBTGameActivity;

import gameserver.GameServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppTestBase {

    /**
     * Taken when JUnit builds this test instance, after the previous test has reset the singleton,
     * so each test sees a fresh manager.
     */
    private final LBTUnityManager manager = LBTUnityManager.getInstance();

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void appKeepsSettingsTracksActivitiesAndSchedulesReminderInBackground() {
        // A fresh manager starts in debug mode and points at the local test host.
        assertTrue(manager.isDebug);
        assertEquals("http://localhost:18080", manager.testHost);
        // Notice info must be set before any reminder can be posted; the timer test shows that
        // nothing is posted without it.
        manager.initLocalNoticeInfo("幸福菜市场", "蔬菜成熟了", null, false);
        ActivityController<LBTGameActivity> game = Robolectric.buildActivity(LBTGameActivity.class).setup();
        assertEquals(game.get(), LBTAppManager.getAppManager().currentActivity());
        // Going to the background schedules an alarm aimed at ScheduleTimerReceiver and posts one
        // notification.
        game.pause().stop();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(ScheduleTimerReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        game.start();
        // Coming back to the foreground cancels the alarm, and destroying the only activity leaves
        // no current activity.
        assertNull(alarms().peekNextScheduledAlarm());
        game.stop().destroy();
        assertNull(LBTAppManager.getAppManager().currentActivity());
    }

    @Test
    public void timerShowsKeptNotificationWhoseTapReachesNotificationReceiver() throws Exception {
        // With no notice info yet, the timer posts nothing.
        new ScheduleTimerReceiver().onReceive(app, new Intent());
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        // With an icon and true, the notification uses id 111 and channel custom111, which has a
        // sound.
        manager.initLocalNoticeInfo("幸福菜市场", "蔬菜成熟了", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), true);
        new ScheduleTimerReceiver().onReceive(app, new Intent());
        Notification notification = shadowOf(notifications()).getNotification(111);
        assertEquals("custom111", notification.getChannelId());
        assertEquals("蔬菜成熟了", shadowOf(notification).getContentText());
        assertTrue(notifications().getNotificationChannel("custom111").getSound() != null);
        // The tap posts work to the main looper, so replies() must run before the toast can be
        // seen.
        notification.contentIntent.send();
        replies();
        assertEquals("点击了通知!!!", ShadowToast.getTextOfLatestToast());
        // With false the notification uses id 110 and channel custom, which has no sound, and its
        // tap goes to NotificationReceiver.
        manager.initLocalNoticeInfo("幸福菜市场", "蔬菜成熟了", null, false);
        manager.showNotification(null);
        assertNull(notifications().getNotificationChannel("custom").getSound());
        assertEquals(NotificationReceiver.class.getName(), shadowOf(shadowOf(notifications())
                .getNotification(110).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void firstLaunchAsksConsentAndAgreeingStartsTheGame() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // Before consent the OAID is empty; it fills in only after agreeing and draining the
        // looper.
        assertEquals("", manager.getOAID(null));
        click(consent, R.id.btn_ok);
        // Agreeing stores the consent flag, starts the game activity and finishes the splash.
        assertEquals("Y", DeviceUtils.getString(app, "agreement", ""));
        assertEquals(LBTGameActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        replies();
        assertFalse(manager.getOAID(null).isEmpty());
    }

    @Test
    public void decliningConsentEndsTheProcess() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Cancel ends the process, so the click must run inside assertExits.
        assertExits(() -> click(ShadowDialog.getLatestDialog(), R.id.btn_cancel));
    }

    @Test
    public void laterLaunchSkipsConsent() {
        DeviceUtils.putString(app, "agreement", "Y");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With consent already stored, no dialog appears and the splash finishes straight away.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(splash.isFinishing());
    }

    private static HttpServer serve(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port, and every request gets the same status and
        // body.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void agreementAddressesComeFromTheServerAndFailedRepliesKeepThem() throws Exception {
        DeviceUtils.putString(app, "agreement", "Y");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        HttpServer game = GameServer.start(manager.testHost);
        // run() is called directly and its result is checked as soon as it returns, with the local
        // game server at testHost supplying the addresses.
        new AgreementFetcher(splash).run();
        game.stop(0);
        assertEquals("http://localhost:18080/agreement.html", manager.agreementUrl);
        // A server error and a success body without any address fields must both leave the
        // addresses from the first fetch in place.
        for (HttpServer failing : new HttpServer[]{serve(500, ""), serve(200, "{\"ret\":0}")}) {
            manager.testHost = "http://localhost:" + failing.getAddress().getPort();
            new AgreementFetcher(splash).run();
            failing.stop(0);
            assertEquals("http://localhost:18080/agreement.html", manager.agreementUrl);
            assertEquals("http://localhost:18080/policy.html", manager.policyUrl);
        }
    }

    @Test
    public void consentLinksOpenTheFetchedPageAndClosingBringsConsentBack() {
        manager.agreementUrl = "http://localhost:18080/agreement.html";
        Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog consent = ShadowDialog.getLatestDialog();
        TextView notice = consent.findViewById(R.id.tv_bottom_notice);
        Spanned text = (Spanned) notice.getText();
        // Tapping the first clickable span in the consent notice opens the agreement page in a
        // second dialog.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(notice);
        Dialog page = ShadowDialog.getLatestDialog();
        assertEquals("用户协议", text(page, R.id.tv_title));
        assertEquals(manager.agreementUrl, shadowOf((WebView) page.findViewById(R.id.wv_protocol)).getLastLoadedUrl());
        View content = consent.findViewById(R.id.scrollView);
        // The consent content is hidden while the page is open and shown again when the page
        // closes.
        assertFalse(content.isShown());
        click(page, R.id.tv_close);
        assertTrue(content.isShown());
    }

    @Test
    public void universalDialogCancelOnlyClosesAndConfirmExitsWhenAllowed() throws Exception {
        startGame();
        // The last argument decides whether confirming ends the process.
        unity.ShowUniversalDialog("提示", "确定要退出吗？", "退出", "再玩一会", true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出吗？", text(dialog, R.id.tvConfirmDialogMessage));
        assertEquals("退出", text(dialog, R.id.tvConfirm));
        click(dialog, R.id.tvCancel);
        assertFalse(dialog.isShowing());
        unity.ShowUniversalDialog("提示", "确定要退出吗？", "退出", "再玩一会", false);
        // With false, confirming must not exit; no security manager is installed here, so an exit
        // would end the whole test run.
        click(ShadowDialog.getLatestDialog(), R.id.tvConfirm);
        unity.ShowUniversalDialog("提示", "确定要退出吗？", "退出", "再玩一会", true);
        assertExits(() -> click(ShadowDialog.getLatestDialog(), R.id.tvConfirm));
    }

    @Test
    public void webviewDialogShowsTitleAndPage() throws Exception {
        startGame();
        unity.ShowWebviewDialog("活动规则", "http://localhost:18080/policy.html");
        // The dialog is shown from the main looper, so the looper is drained first.
        replies();
        Dialog page = ShadowDialog.getLatestDialog();
        assertEquals("活动规则", text(page, R.id.tv_title));
        assertEquals("http://localhost:18080/policy.html",
                shadowOf((WebView) page.findViewById(R.id.wv_protocol)).getLastLoadedUrl());
    }

    private String nextSettingsPackage() {
        Intent started = shadowOf(app).getNextStartedActivity();
        // Returns the package of the next notification-settings screen started, or null if none;
        // any other started activity fails the test.
        if (started == null) return null;
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getAction());
        return started.getStringExtra(Settings.EXTRA_APP_PACKAGE);
    }

    @Test
    public void notificationSettingReplyAndPromptFollowWhetherNotificationsAreOn() throws Exception {
        startGame();
        // At this point the reply is 1, and neither the settings screen nor the guide dialog
        // appears.
        unity.CheckShowNotificationSetting(1, true);
        unity.CheckGuideDialog("开启通知", "蔬菜成熟时提醒你", 1);
        assertEquals("1", reply(1).getString("data"));
        assertNull(nextSettingsPackage());
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(notifications()).setNotificationsEnabled(false);
        // With notifications off, the boolean decides: false only replies with an empty string,
        // while true also opens the app's notification settings.
        unity.CheckShowNotificationSetting(2, false);
        assertEquals("", reply(2).getString("data"));
        assertNull(nextSettingsPackage());
        unity.CheckShowNotificationSetting(3, true);
        replies();
        assertEquals(app.getPackageName(), nextSettingsPackage());
        unity.CheckGuideDialog("开启通知", "蔬菜成熟时提醒你", 1);
        replies();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertEquals("开启通知", text(guide, R.id.tvConfirmDialogTitle));
        // Confirming the guide dialog opens the same settings screen, and
        // ShowOpenNotificationSetting opens it directly.
        click(guide, R.id.tvConfirm);
        assertEquals(app.getPackageName(), nextSettingsPackage());
        unity.ShowOpenNotificationSetting();
        assertEquals(app.getPackageName(), nextSettingsPackage());
    }

    @Test
    public void installApkHandsTheFileToThePackageInstaller() throws Exception {
        startGame();
        File apk = File.createTempFile("update", ".apk");
        // The file's bytes are arbitrary, and installing opens exactly one installer session.
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        unity.InstallApk(apk.getPath());
        assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // Mimics the installer's status broadcast that asks for user action; the app must then
        // start the confirmation intent it carries.
        app.sendBroadcast(new Intent("cn.garbevel.unitynative.INSTALL_STATUS").setPackage(app.getPackageName())
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        replies();
        assertEquals(confirm.getAction(), shadowOf(app).getNextStartedActivity().getAction());
    }
}
