// Stand-in for the messenger client's LaunchActivity, its main screen, which the login reminder opens.
package org.telegram.ui;

import android.app.Activity;

public class LaunchActivity extends Activity {
}
