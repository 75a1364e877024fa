/*
 * Splash screen that holds app startup until the user accepts a stored privacy agreement. onCreate
 * sets the layout, runs AgreementFetcher on a background thread, then checks the "agreement" value
 * kept through DeviceUtils. If nothing is saved, a PrivacyDialog is shown and the game starts only
 * after OK. Otherwise the Unity game activity starts at once.
 */
package cn.garbevel.unitynative.splash;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cn.ad.AgreementFetcher;
import cn.ad.DeviceUtils;
import cn.ad.PrivacyDialog;
import cn.garbevel.unitynative.R;
import cn.garbevel.unitynative.manager.LBTUnityManager;

//闪屏页
public class SplashActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_activity);
        new Thread(new AgreementFetcher(this)).start();
        checkAgreement();
    }

    public final void checkAgreement() {
        String key = "agreement";
        String savedAgreement = DeviceUtils.getString(this, key, "");
        // An empty value, which is the default when nothing has been saved, or null means the user
        // has not agreed yet.
        if (savedAgreement == null || savedAgreement.isEmpty()) {
            PrivacyDialog dialog = new PrivacyDialog(this, "", "");
            dialog.show();
            // Declining ends the whole process, so the app cannot go on without agreement.
            dialog.cancelCallback = view -> System.exit(0);
            dialog.okCallback = view -> onAgreementAccepted(key, view);
        } else {
            launchGameActivity();
        }
    }

    /**
     * "Y" is saved first so later launches skip the dialog, and SDK setup runs before the game
     * activity starts.
     */
    private void onAgreementAccepted(String key, View view) {
        // 写入同意
        DeviceUtils.putString(this, key, "Y");
        // 初始化 SDK
        LBTUnityManager.getInstance().initThirdSDK(this, false);
        // 启动 Unity
        launchGameActivity();
    }

    public final void launchGameActivity() {
        try {
            // The class is looked up by name at runtime, so if it is missing only a log line is
            // written and the splash screen stays open.
            Class<?> unity = Class.forName("com.unity3d.player.LBTGameActivity");
            Intent intent = new Intent(SplashActivity.this, unity);
            startActivity(intent);
            finish();
        } catch (ClassNotFoundException e) {
            Log.i("SplashActivity", "Activity ClassNotFoundException");
        }
    }
}
