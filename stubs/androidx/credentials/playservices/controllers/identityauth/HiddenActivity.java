// Stand-in for androidx.credentials' HiddenActivity: the invisible activity that runs a Play services
// sign-in intent.
package androidx.credentials.playservices.controllers.identityauth;

import android.app.Activity;

public class HiddenActivity extends Activity {
}
