// Stand-in for androidx.appcompat's AppCompatActivity, which Cordova's CordovaInterface returns.
// The real class needs the R classes and themes of an Android Gradle build; an app has it.
package androidx.appcompat.app;

/**
 * Empty here, unlike the androidx class, which extends FragmentActivity.
 */
public class AppCompatActivity extends android.app.Activity {
}
