// Stand-in for Google's Remote Config service: fetch() loads a JSON object of parameter values from the URL in the
// system property "remoteconfig.url" (http: or file:), getString() reads the activated values, and
// activateFetched() activates the last fetched ones.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private static final Executor executor = Executors.newSingleThreadExecutor();

    private volatile JSONObject fetched;
    private volatile JSONObject active = new JSONObject();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.call(executor, () -> {
            try (InputStream in = new URL(System.getProperty("remoteconfig.url")).openStream()) {
                fetched = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            return null;
        });
    }

    public String getString(String key) {
        return active.optString(key);
    }

    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }
}
