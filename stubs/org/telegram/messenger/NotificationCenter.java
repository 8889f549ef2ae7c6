// Stand-in for the messenger client's NotificationCenter: there is no messenger UI here to notify, so it logs what is posted.
package org.telegram.messenger;

import android.util.Log;

import java.util.Arrays;

public class NotificationCenter {

    public static final int proxySettingsChanged = 1;
    public static final int didUpdatedConnectionState = 2;

    private static final NotificationCenter globalInstance = new NotificationCenter();

    public static NotificationCenter getGlobalInstance() {
        return globalInstance;
    }

    public void postNotificationName(int id, Object... args) {
        Log.i("NotificationCenter", "posted " + id + " " + Arrays.toString(args));
    }
}
