package org.mellevex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mellevex.Service.MyService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.telegram.messenger.MessagesController;

import java.time.Duration;

// Starts the app here, as the README says: Robolectric, the Android host, creates the application from the manifest,
// which starts MyService. This runs that service (create, start command), lets the main looper run for -Dseconds
// (30 by default) and prints the proxy settings as the service changes them.
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws InterruptedException {
        ShadowLog.stream = System.out;
        startService();
        String shown = "";
        for (long ms = 0; ms < Long.getLong("seconds", 30) * 1000; ms += 100) {
            runMainLooper(100, 100);
            SharedPreferences settings = MessagesController.getGlobalMainSettings();
            String proxy = settings.getString("proxy_ip", null) + ":" + settings.getInt("proxy_port", 0)
                    + " user=" + settings.getString("proxy_user", "") + " pass=" + settings.getString("proxy_pass", "")
                    + " secret=" + settings.getString("proxy_secret", "") + " enabled=" + settings.getBoolean("proxy_enabled", false);
            if (!proxy.equals(shown)) {
                System.out.println("proxy settings at " + ms + " ms: " + proxy);
                shown = proxy;
            }
        }
    }

    // runs the service that the application started
    public static MyService startService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1).get();
    }

    // lets the main looper's clock run for ms milliseconds, giving the service's own threads real time too
    public static void runMainLooper(long ms, long realMsPerStep) throws InterruptedException {
        for (long step = 0; step < ms; step += 100) {
            Thread.sleep(realMsPerStep);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
