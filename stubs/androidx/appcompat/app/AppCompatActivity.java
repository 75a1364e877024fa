// Stand-in for androidx.appcompat's AppCompatActivity: a plain Activity, since the served AAR needs
// Android's Gradle plugin to merge its resources.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Unlike androidx, whose AppCompatActivity extends FragmentActivity, this one has no support
 * action bar or support fragment manager.
 */
public class AppCompatActivity extends Activity {
}
