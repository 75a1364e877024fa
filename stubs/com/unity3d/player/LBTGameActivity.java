// Stand-in for the Unity game screen that SplashActivity starts by name: it shows no game, it only
// becomes the activity that Unity's calls run against.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class LBTGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
