/*
 * Writes the server URLs and a fixed device id into the app's preferences before the application's
 * own setup runs, so the app uses them from its first start.
 */
package flipboard.app;

import android.content.Context;

import flap.server.FlapServer;

import java.io.IOException;

/**
 * The app as tests and the start command run it: before the app sets itself up, the stand-in API
 * server is started on loopback (once per test run) and the prefs that name the API and ad servers
 * point at it.
 */
public class TestFlipboardApplication extends FlipboardApplication {
    /**
     * Static, so it outlives the per-test resets: started by the first onCreate, reused by every
     * later app in the same JVM and returned by AppTestBase.server().
     */
    public static FlapServer server;

    @Override
    public void onCreate() {
        try {
            if (server == null) {
                server = FlapServer.start();
            }
        } catch (IOException e) {
            // onCreate can't throw a checked exception, so a failed server start is rethrown
            // unchecked and stops app creation.
            throw new IllegalStateException(e);
        }
        // commit writes synchronously, so the values are stored before super.onCreate runs.
        getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).edit()
                .putString("server_baseurl", server.baseUrl())
                .putString("adserver_baseurl", server.baseUrl())
                .commit();
        // every test runs on one device, which the home feed onboarding test leaves to the first run
        getSharedPreferences("uid-prefs", Context.MODE_PRIVATE).edit().putString("udid", "test-device").commit();
        // Called last, so the setup above is done before the app starts.
        super.onCreate();
    }
}
