/*
 * Drives the app under Robolectric as a hand test. It starts the local GameServer, builds
 * SplashActivity and waits for the agreement URL, then answers consent. Next it launches the game
 * activity from the intent the splash started and replays the calls file line by line. call sends
 * each JSON line to tap, to the ad eCPM setter, or by reflection to a public UnityActivity method.
 * report runs after every step and prints only what is new, using three counters as cursors into
 * lists that only grow. tap searches showing dialogs newest first, then the current Unity
 * activity.
 */
package cn.garbevel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garbevel.unitynative.R;
import cn.garbevel.unitynative.UnityActivity;
import cn.garbevel.unitynative.manager.LBTUnityManager;
import cn.garbevel.unitynative.splash.SplashActivity;

import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.LBTGameActivity;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The hosts' part, to try the app by hand. Android (here Robolectric) starts the app from its
 * manifest and SplashActivity, the consent dialog is answered (-Dconsent=decline declines), and
 * then, acting as Unity, each line of the calls file (-Dcalls=FILE) is called on UnityActivity:
 * a JSON array of the method name and its arguments, a byte[] argument given as a file path or
 * null. Two lines act as the user or the ad network instead: ["tap", "text"] taps the view that
 * shows that text, ["setAdEcpm", "adUnitId", "12.5"] sets the eCPM the ad stand-in bids.
 * After each line it prints what came back: messages to Unity, toasts, dialogs, started activities.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Runs this class as a JUnit test from the command line and prints each failure's trace. It
     * exits 0 only when every test passed, so a script can check the status.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(HostExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Cursors for report: each counts how many messages, toasts or dialogs are already printed, so
     * every entry appears once.
     */
    private int messagesSeen;
    private int toastsSeen;
    private int dialogsSeen;

    @Test
    public void run() throws Exception {
        // The host string is the same test_host resource that initThirdSDK reads; the server is
        // stopped at the end of run.
        HttpServer server = GameServer.start(app.getString(R.string.test_host));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Polls at most 50 times at 100 ms, about five seconds, while agreementUrl is still "",
        // its starting value. If it never fills, the run goes on and prints the empty value.
        for (int i = 0; i < 50 && LBTUnityManager.getInstance().agreementUrl.isEmpty(); i++) {
            Thread.sleep(100);
        }
        System.out.println("agreement: " + LBTUnityManager.getInstance().agreementUrl
                + " policy: " + LBTUnityManager.getInstance().policyUrl);
        report();
        // No return follows the declining tap, so the accepting tap below is still tried on
        // whatever is then showing.
        if ("decline".equals(System.getProperty("consent"))) {
            System.out.println("consent: declined, the process ends");
            tap("不同意");
        }
        tap("同意");
        // peek leaves the intent queued, so the report below also prints it as started.
        Intent game = shadowOf(splash).peekNextStartedActivity();
        report();
        // Takes the game activity through create, start and resume from that same intent before
        // any call line runs.
        Robolectric.buildActivity(LBTGameActivity.class, game).setup();

        UnityActivity unity = new UnityActivity();
        // Sets the receiving object and method; report prints each reply with the object and
        // method it was sent to.
        unity.UnityRegister("NativeBridge", "OnNativeMessage", 0);
        // Without -Dcalls the reader cannot be opened and run fails before any call.
        try (BufferedReader reader = new BufferedReader(new FileReader(System.getProperty("calls")))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Blank lines are skipped; any other line must parse as a JSON array, or JSONArray
                // throws and the run stops.
                if (line.trim().isEmpty()) continue;
                System.out.println("> " + line);
                call(unity, new JSONArray(line));
                report();
            }
        }
        server.stop(0);
    }

    /**
     * Two pseudo-calls are checked first. Anything else is matched by name and argument count
     * against UnityActivity's public methods; the first match wins and each argument is coerced to
     * its parameter type. For example, ["Foo", 3, true] would call a public Foo(int, boolean) with
     * 3 and true.
     */
    private void call(UnityActivity unity, JSONArray line) throws Exception {
        String name = line.getString(0);
        if (name.equals("tap")) {
            tap(line.getString(1));
            return;
        } else if (name.equals("setAdEcpm")) {
            GMMediationAdSdk.setEcpm(line.getString(1), line.getString(2));
            return;
        }
        for (Method method : UnityActivity.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // Overloads are told apart only by arity, so two same-named methods with equal counts
            // take whichever getMethods lists first.
            if (!method.getName().equals(name) || types.length != line.length() - 1) continue;
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // JSON null becomes Java null. The int and boolean branches read the raw entry
                // again, so a null given for a primitive throws instead of being passed.
                Object value = line.isNull(i + 1) ? null : line.get(i + 1);
                if (types[i] == int.class) value = line.getInt(i + 1);
                else if (types[i] == boolean.class) value = line.getBoolean(i + 1);
                else if (types[i] == String.class && value != null) value = value.toString();
                else if (types[i] == byte[].class && value != null) value = Files.readAllBytes(Paths.get((String) value));
                args[i] = value;
            }
            // Printed before invoking because the call may end the process, and nothing after it
            // would run.
            if (name.equals("ExitApplication")) System.out.println("exit: the process ends");
            method.invoke(unity, args);
            return;
        }
        // Reached when no name and arity match; the run goes on with the next line.
        System.out.println("no such call: " + name);
    }

    /** Taps the shown view whose text is text, in the newest dialog showing it or the activity. */
    private void tap(String text) {
        // Roots are searched in order: showing dialogs from newest to oldest, then the Unity
        // activity's window. Text in a dialog therefore wins over the same text under it.
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) roots.add(dialogs.get(i).getWindow().getDecorView());
        }
        if (UnityPlayer.currentActivity != null) roots.add(UnityPlayer.currentActivity.getWindow().getDecorView());
        for (View root : roots) {
            View view = find(root, text);
            if (view != null) {
                while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
                System.out.println("tap: " + text);
                view.performClick();
                // Runs queued main-looper work so the click's effects, such as a dismissed dialog,
                // have happened before report reads them.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        System.out.println("tap: nothing shows " + text);
    }

    /**
     * Depth-first with children in index order, returning the first match. The whole text must
     * match exactly, so a longer text that contains the sought one does not match.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void texts(View view, List<String> out) {
        // Collects non-empty texts in the same depth-first order; report joins them with " | ".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private void report() {
        // Idles the main looper first, so work posted with runOnUiThread, such as dialogs, has run
        // before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        while (messagesSeen < UnityPlayer.sentMessages.size()) {
            String[] sent = UnityPlayer.sentMessages.get(messagesSeen++);
            System.out.println("unity " + sent[0] + "." + sent[1] + " <- " + sent[2]);
        }
        // Only the newest toast's text is printed, so two toasts since the last report show as one
        // line.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        while (dialogsSeen < dialogs.size()) {
            List<String> shown = new ArrayList<>();
            texts(dialogs.get(dialogsSeen++).getWindow().getDecorView(), shown);
            System.out.println("dialog: " + String.join(" | ", shown));
        }
        // getNextStartedActivity removes each intent it returns, so this loop drains the queue and
        // nothing repeats.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + started);
        }
    }
}
