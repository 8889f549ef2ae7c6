/*
 * Drives MyService end to end under Robolectric: each test seeds settings with values encrypted by
 * MakerSide, serves answer files from a temporary folder over a local HTTP server, starts the
 * service through Start and advances the main looper until a setting appears or the time runs out.
 * Results are read from the "mainconfig" preferences, from the ConnectionsManager log, which has
 * one line per proxy handed on, and from thread names. Connection state 3 is connected and 1 is
 * connecting, and only tests that need a proxy set 1.
 */
package org.mellevex.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mellevex.Start;
import org.mellevex.Server.MyPush.PushNotifier;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.ui.LaunchActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import maker.MakerSide;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    /**
     * The same "mainconfig" preferences that ApplicationLoader's getters and setters use, so tests
     * can read what the service writes.
     */
    private final SharedPreferences mainconfig = MessagesController.getGlobalMainSettings();

    @Before
    public void setUp() throws Exception {
        ConnectionsManager.getInstance(0).setConnectionState(3);
        // Port 0 lets the system pick a free port; url() reads the chosen one back from the
        // server's address.
        server = MakerSide.serve(0, folder.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        // connected: a check that a service thread still runs asks for no proxy
        ConnectionsManager.getInstance(0).setConnectionState(3);
        // Cleared so a later test's config fetch does not read this test's file.
        System.clearProperty("remoteconfig.url");
        server.stop(0);
        Thread.sleep(100);
    }

    private String serve(String name, String body) throws Exception {
        // The file name becomes the URL path, which MakerSide resolves against the folder root.
        Files.writeString(new File(folder.getRoot(), name).toPath(), body);
        return url(name);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    // the service's first check may come before onCreate's thread has set up remote config: the waits allow for the next
    private static void startAndRunUntil(BooleanSupplier done, long maxMs) throws Exception {
        Start.startService();
        runUntil(done, maxMs);
    }

    private static void runUntil(BooleanSupplier done, long maxMs) throws Exception {
        // Each pass advances 100 ms of looper time and sleeps 20 ms of real time, so maxMs 7000
        // means at most 70 passes and about 1.4 s of real waiting, ending early once done is true.
        for (long ms = 0; ms < maxMs && !done.getAsBoolean(); ms += 100) {
            Start.runMainLooper(100, 20);
        }
    }

    private static int proxiesHandedOn() {
        // Each native_setProxySettings call logs one line under this tag, so the count is the
        // number of proxies handed to the connection.
        return ShadowLog.getLogsForTag("ConnectionsManager").size();
    }

    // threads are numbered as they are made: the difference counts the ones made in between
    private static int nextThreadNumber() {
        // The thread made here is never started; it only draws a number, so each call itself also
        // uses one.
        return Integer.parseInt(new Thread().getName().substring("Thread-".length()));
    }

    /**
     * Two entries rated 0 and 1; the test below expects fresh.example, the higher-rated one, to be
     * chosen.
     */
    private static final String GENERATOR_LIST = "{\"1\": [{\"ip\": \"zero.example\", \"pr\": 1, \"rat\": 0},"
            + " {\"ip\": \"fresh.example\", \"pr\": 443, \"spons\": true, \"rat\": 1}]}";
    /**
     * One full entry with user, password and secret, for tests where the generator is absent or
     * fails.
     */
    private static final String STORED_LIST = "{\"1\": [{\"ip\": \"stored.example\", \"pr\": 1080, \"us\": \"u\", \"ps\": \"p\","
            + " \"se\": \"ee01\", \"spons\": false, \"rat\": 2}]}";

    @Test
    public void applicationFromManifestStartsServiceThatRunsItsCheck() throws Exception {
        // Robolectric builds the application named in the manifest, so onCreate has already queued
        // the MyService start; peekNextStartedService reads it without taking it, leaving it for
        // Start.startService.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ApplicationLoader);
        assertEquals("org.mellevex", app.getPackageName());
        assertEquals(MyService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        // The flag's default is true, so the wait ends as soon as the service's check has written
        // false.
        startAndRunUntil(() -> !defaults.getBoolean("firstversion13407", true), 200);
        assertFalse(defaults.getBoolean("firstversion13407", true));
    }

    @Test
    public void remoteConfigSetsSettings() throws Exception {
        File config = folder.newFile("remoteconfig.json");
        // The config's one parameter "myjson" holds the settings as a JSON string, hence the
        // doubled escaping.
        Files.writeString(config.toPath(), "{\"myjson\": \"{\\\"addressgen\\\": \\\"gen-code\\\", \\\"firstaddress\\\": \\\"first-code\\\","
                + " \\\"mainproxy\\\": \\\"main-code\\\", \\\"autoproxy\\\": false, \\\"talaserver4\\\": true, \\\"waitshowaddtime1\\\": 7}\"}");
        // A file: URL lets the fetch read the local file without a server.
        System.setProperty("remoteconfig.url", config.toURI().toString());
        // the values that a fetch brings are read on the next one, once activated
        startAndRunUntil(() -> mainconfig.contains("lasttimemilisecond"), 21000);
        assertEquals("gen-code", ApplicationLoader.getProxyGenAddressCode());
        assertEquals("first-code", ApplicationLoader.getFirstAddressCode());
        assertEquals("main-code", ApplicationLoader.getProxyStringCode());
        assertFalse(ApplicationLoader.isAutoProxy());
        assertTrue(ApplicationLoader.isTalaServer());
        assertEquals(7, mainconfig.getInt("waitshowaddtime1", 0));
    }

    @Test
    public void addressServerAnswerSetsSettings() throws Exception {
        // The encrypted first-address value is the URL of the served answer, so the service
        // fetches it from the local server.
        ApplicationLoader.setFirstAddressCode(MakerSide.encrypt(serve("address.json",
                "{\"addressgen\": \"gen-code\", \"autoproxy\": false, \"talaserver4\": true, \"waitshowaddtime1\": 45}")));
        // The service writes lasttimemilisecond once it has taken an answer, so its presence marks
        // that the settings were applied.
        startAndRunUntil(() -> mainconfig.contains("lasttimemilisecond"), 11000);
        assertEquals("gen-code", ApplicationLoader.getProxyGenAddressCode());
        assertFalse(ApplicationLoader.isAutoProxy());
        assertTrue(ApplicationLoader.isTalaServer());
        assertEquals(45, mainconfig.getInt("waitshowaddtime1", 0));
    }

    @Test
    public void addressServerAnswerThatIsNotJsonChangesNothing() throws Exception {
        ApplicationLoader.setFirstAddressCode(MakerSide.encrypt(serve("address.json", "<html>addressgen</html>")));
        // A condition that is never true makes the run last the full 11000 ms, so even a late
        // write would be seen.
        startAndRunUntil(() -> false, 11000);
        assertFalse(mainconfig.contains("lasttimemilisecond"));
        // The generator setting keeps its default and autoproxy stays true, so nothing of the page
        // was applied.
        assertEquals("", ApplicationLoader.getProxyGenAddressCode());
        assertTrue(ApplicationLoader.isAutoProxy());
    }

    @Test
    public void generatorAnswerSetsOneOfItsProxiesByRating() throws Exception {
        String code = MakerSide.encrypt(GENERATOR_LIST);
        // The generator setting decrypts to one quoted URL, the form AddressPxController parses;
        // the served answer carries the encrypted list under "d".
        ApplicationLoader.setProxyGenAddressCode(MakerSide.encrypt("\"" + serve("gen.json", "{\"d\": \"" + code + "\"}") + "\""));
        ConnectionsManager.getInstance(0).setConnectionState(1);
        MyService service = Start.startService();
        runUntil(() -> mainconfig.contains("proxy_ip"), 7000);
        assertEquals("fresh.example", mainconfig.getString("proxy_ip", null));
        assertEquals(443, mainconfig.getInt("proxy_port", 0));
        // fresh.example has no "us" or "se", which PModel reads as empty strings.
        assertEquals("", mainconfig.getString("proxy_user", null));
        assertEquals("", mainconfig.getString("proxy_secret", null));
        assertTrue(mainconfig.getBoolean("proxy_enabled", false));
        // A generator answer leaves no_proxy's "name" false, while the stored-list fallback below
        // sets it true.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("no_proxy", Context.MODE_PRIVATE).getBoolean("name", true));
        // The generator's encrypted list is kept as the main proxy setting, so it can be used as
        // the stored list later.
        assertEquals(code, ApplicationLoader.getProxyStringCode());

        // started again, the service keeps one check loop: a request each 6 s
        Start.runMainLooper(3000, 20);
        int before = proxiesHandedOn();
        service.onStartCommand(null, 0, 2);
        Start.runMainLooper(15000, 20);
        // With one loop, 15 s at one request each 6 s gives two hand-ons; a second loop would
        // about double that.
        assertEquals(2, proxiesHandedOn() - before);
    }

    @Test
    public void generatorDownFallsBackToStoredList() throws Exception {
        // missing.json is never written, so the server answers 404 and the generator counts as
        // down.
        ApplicationLoader.setProxyGenAddressCode(MakerSide.encrypt("\"" + url("missing.json") + "\""));
        ApplicationLoader.setProxyStringCode(MakerSide.encrypt(STORED_LIST));
        ConnectionsManager.getInstance(0).setConnectionState(1);
        startAndRunUntil(() -> mainconfig.contains("proxy_ip"), 7000);
        assertEquals("stored.example", mainconfig.getString("proxy_ip", null));
        // The secret comes from the stored entry's "se".
        assertEquals("ee01", mainconfig.getString("proxy_secret", null));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("no_proxy", Context.MODE_PRIVATE).getBoolean("name", false));

        // the generator is asked again at the next check, not at once: each failure hands on two stored proxies,
        // so this one's (whose log may come after proxy_ip is set) and the next check's make four at most
        int before = proxiesHandedOn();
        Start.runMainLooper(6000, 20);
        assertTrue(proxiesHandedOn() - before <= 4);
    }

    @Test
    public void offlineSetsNoProxy() throws Exception {
        ApplicationLoader.setProxyStringCode(MakerSide.encrypt(STORED_LIST));
        ConnectionsManager.getInstance(0).setConnectionState(1);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network ConnectionsManager.isNetworkOnline returns false, and no proxy is
        // set despite the stored list and the connecting state.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        startAndRunUntil(() -> false, 7000);
        assertFalse(mainconfig.contains("proxy_ip"));
    }

    @Test
    public void connectingAfterConnectedUsesStoredList() throws Exception {
        ApplicationLoader.setProxyStringCode(MakerSide.encrypt(STORED_LIST));
        // While connected, the first checks hand on nothing.
        startAndRunUntil(() -> false, 200);
        assertFalse(mainconfig.contains("proxy_ip"));
        ConnectionsManager.getInstance(0).setConnectionState(1);
        // Switching to connecting makes a later check use the stored list, as no generator address
        // was set in this test.
        runUntil(() -> mainconfig.contains("proxy_ip"), 11000);
        assertEquals("stored.example", mainconfig.getString("proxy_ip", null));
        assertEquals(1080, mainconfig.getInt("proxy_port", 0));
    }

    @Test
    public void talaAnswerSetsItsProxyAndAddressesAreDrawnFromConfig() throws Exception {
        // Only create is run, with no start command, so no check loop runs alongside the direct
        // calls below.
        MyService service = Robolectric.buildService(MyService.class).create().get();
        String payload = "{\"ip\": \"tala.example\", \"prt\": \"8080\", \"usr\": \"tu\", \"pwd\": \"tp\"}";
        // The encrypted proxy is the object's only value; its port is the string "8080", which
        // PModelTala reads as the number 8080.
        service.applyTalaProxy(new JSONObject().put("", MakerSide.encrypt(payload)).toString());
        assertEquals("tala.example", mainconfig.getString("proxy_ip", null));
        assertEquals(8080, mainconfig.getInt("proxy_port", 0));
        assertEquals("tu", mainconfig.getString("proxy_user", null));
        assertEquals("tp", mainconfig.getString("proxy_pass", null));
        // A Tala proxy carries no secret, so the secret setting is emptied.
        assertEquals("", mainconfig.getString("proxy_secret", null));

        ApplicationLoader.setProxyGenAddressCode(MakerSide.encrypt("\"http://s#.example/?t=\""));
        // randomDomain fills "#" and the trailing "t=" with digits, as the pattern checks; the
        // drawn address is the failure message.
        assertTrue(MyService.randomDomain(), MyService.randomDomain().matches("http://s\\d+\\.example/\\?t=\\d+"));

        // a failed request is tried again at the next check, not at once on a new thread
        ApplicationLoader.setTalaServer(true);
        ConnectionsManager.getInstance(0).setConnectionState(1);
        int threadsBefore = nextThreadNumber();
        startAndRunUntil(() -> false, 3000);
        // Fewer than 10 new threads over 3000 ms of checks shows a failed request is not retried
        // at once on fresh threads.
        assertTrue(nextThreadNumber() - threadsBefore < 10);
    }

    @Test
    public void loginReminderOpensLaunchActivityOnlyBeforeFirstLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mainconfig.edit().putLong("lasttimemilisecondforlogin", 0).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstloginapp", false).commit();
        ApplicationLoader.isForCheckLogin = false;
        // With firstloginapp false, 10500 ms of checks start no activity and leave isForCheckLogin
        // false.
        startAndRunUntil(() -> false, 10500);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(ApplicationLoader.isForCheckLogin);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstloginapp", true).commit();
        // 100 steps of 100 ms looper time with 5 ms real sleep each, enough for the next reminder
        // check once firstloginapp is true.
        Start.runMainLooper(10000, 5);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("fromIntro", false));
        // The check that opens LaunchActivity with fromIntro also sets isForCheckLogin.
        assertTrue(ApplicationLoader.isForCheckLogin);
    }

    @Test
    public void pushShowsOncePerId() throws Exception {
        JSONObject push = new JSONObject().put("id", "7").put("title", "News").put("text", "Hello");
        PushNotifier.check(push, null, 0);
        // A repeat of id 7 is dropped, so with id 8 below exactly two notifications exist.
        PushNotifier.check(push, null, 0);
        PushNotifier.check(new JSONObject(push.toString()).put("id", "8"), null, 0);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        // The first notification kept is the one for id 7.
        assertEquals("News", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle());
    }
}
