/*
 * Sets the application context when the app starts and then starts MyService, and gives static
 * access to the app's key values and to settings kept in the private "mainconfig" preferences.
 * Every setting accessor goes through config(), which reads applicationContext, so none may run
 * before onCreate has set it. Setters commit synchronously, so a value written on one thread is
 * stored by the time the call returns.
 */
package org.telegram.messenger;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.mellevex.Service.MyService;

public class ApplicationLoader extends Application {

    /**
     * Volatile so that the service's background threads see the context that onCreate sets.
     */
    public static volatile Context applicationContext;

    public static volatile boolean isForCheckLogin = false;

    // the app's key for the values that the maker's servers and remote config send encrypted
    public static String codeIv = "7d2f9a41c6e85b03";

    public static String getCodeSalt() {
        return "c41e0b9f73a25d68";
    }

    public static String getCodePassword() {
        return "mellevex-proxy-config";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        // The context is set before the service starts because the service reads its settings
        // through it.
        startService(new Intent(this, MyService.class));
    }

    private static SharedPreferences config() {
        return applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE);
    }

    public static boolean isAutoProxy() {
        // Defaults to true, so automatic proxy selection stays on until a config turns it off.
        return config().getBoolean("autoproxy", true);
    }

    public static void setAutoProxy(boolean autoProxy) {
        config().edit().putBoolean("autoproxy", autoProxy).commit();
    }

    public static boolean isTalaServer() {
        // Defaults to false, so the Tala path is off until a config turns it on.
        return config().getBoolean("talaserver4", false);
    }

    public static void setTalaServer(boolean talaServer) {
        config().edit().putBoolean("talaserver4", talaServer).commit();
    }

    public static String getProxyStringCode() {
        return config().getString("mainproxy", "");
    }

    public static void setProxyStringCode(String code) {
        config().edit().putString("mainproxy", code).commit();
    }

    public static String getProxyGenAddressCode() {
        return config().getString("addressgen", "");
    }

    public static void setProxyGenAddressCode(String code) {
        config().edit().putString("addressgen", code).commit();
    }

    public static String getFirstAddressCode() {
        return config().getString("firstaddress", "");
    }

    public static void setFirstAddressCode(String code) {
        config().edit().putString("firstaddress", code).commit();
    }

    public static void setAddWaitTime(int time) {
        config().edit().putInt("waitshowaddtime1", time).commit();
    }
}
