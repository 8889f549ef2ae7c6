// Stand-in for the messenger client's MessagesController: only the global main settings that MyService writes the proxy to.
package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;

public class MessagesController {

    public static SharedPreferences getGlobalMainSettings() {
        return ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE);
    }
}
