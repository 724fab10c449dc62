/* Stand-in for androidx.appcompat's activity (no registry here serves appcompat): a plain Activity. */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
