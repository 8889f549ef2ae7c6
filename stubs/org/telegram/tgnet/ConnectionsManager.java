// Stand-in for the messenger client's ConnectionsManager: the network state comes from Android's ConnectivityManager;
// there is no messenger connection, so the connection state is what a run sets (1, connecting, at first) and the proxy
// that native_setProxySettings is handed is logged.
package org.telegram.tgnet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.telegram.messenger.ApplicationLoader;

public class ConnectionsManager {

    private static final ConnectionsManager[] instances = new ConnectionsManager[] {new ConnectionsManager()};

    private volatile int connectionState = 1;

    public static ConnectionsManager getInstance(int account) {
        return instances[account];
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(int state) {
        connectionState = state;
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) ApplicationLoader.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkOnline() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isConnectedToWiFi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void native_setProxySettings(int account, String ip, int port, String user, String pass, String secret) {
        Log.i("ConnectionsManager", "proxy for account " + account + ": " + ip + ":" + port + " user=" + user + " pass=" + pass + " secret=" + secret);
    }
}
