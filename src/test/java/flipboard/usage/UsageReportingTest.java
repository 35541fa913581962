/*
 * Points both usage uploaders at a local socket that reads one request line and closes without
 * answering. It submits one event of each kind, then checks that the v2 event stays in the cache
 * file across a reconnect while the v1 upload is tried and refused. The hosts are then restored,
 * the socket closed and the network bounced again, and the test server must receive both events,
 * matched by udid and deviceId.
 */
package flipboard.usage;

import android.content.Intent;
import android.net.ConnectivityManager;

import flap.server.FlapServer;
import flipboard.io.UsageEventV1;
import flipboard.app.AppTestBase;
import flipboard.model.ConfigSetting;
import flipboard.service.FlipboardManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class UsageReportingTest extends AppTestBase {
    /**
     * Usage v2 events (Volley to UsageV2Host) and v1 files (/v1/usage/up) that a refusing server does
     * not take are kept (usage-events.json, the pending file) and sent again once the network is back.
     */
    @Test
    public void refusedEventsAreKeptAndResentWhenTheNetworkIsBack() throws Exception {
        final FlipboardManager manager = manager();
        // The ConfigSetting object is read and its hosts are changed in place, so it must be
        // loaded first.
        waitFor("config.json", () -> manager.isConfigSettingsLoaded());
        ConfigSetting config = manager.getConfigSetting();
        // Kept to restore the v2 host once the refusing server is closed.
        String v2Host = config.UsageV2Host;
        // Written by the accepting thread and read by the test thread, hence a copy-on-write list.
        final List<String> refused = new CopyOnWriteArrayList<>();
        // Port 0 takes any free port on the loopback address; the chosen port goes into both hosts
        // below.
        final ServerSocket refusing = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (true) {
                try (Socket s = refusing.accept()) {
                    // Reads only the request line, such as POST /v1/usage/up, then
                    // try-with-resources closes the socket with no response, so every upload sent
                    // to it fails.
                    refused.add(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
                } catch (IOException e) {
                    // accept throws once the server socket is closed, which ends this thread.
                    return;
                }
            }
        }).start();
        // The v2 host is a full URL, while the v1 host is only host and port.
        config.UsageV2Host = "http://127.0.0.1:" + refusing.getLocalPort() + "/v2/usage";
        config.UsageHost = "127.0.0.1:" + refusing.getLocalPort();

        UsageEventV1.submitTiming("usage_test", 1234);
        new UsageEvent(UsageEvent$EventAction.enter, UsageEvent$EventCategory.general).set(UsageEvent$CommonEventData.type, "usage-test").submit();
        final File kept = new File(app().getCacheDir(), "usage-events.json");
        waitFor("v2 event kept", () -> read(kept).contains("usage-test"));
        // A reconnect makes the app retry what it keeps; with both hosts still refusing, the v1
        // file is tried and the v2 event stays in the file.
        reconnect();
        waitFor("v1 upload refused, v2 event kept again", () -> refused.toString().contains("POST /v1/usage/up") && read(kept).contains("usage-test"));

        config.UsageV2Host = v2Host;
        config.UsageHost = null;
        // Closing the socket ends the accepting thread, and nothing listens on the port
        // afterwards.
        refusing.close();
        reconnect();
        waitFor("v2 event resent", () -> {
            for (FlapServer.Event e : server().events("usage_v2")) {
                // A v2 event counts only if it carries the test's type and this device's udid.
                if ("usage-test".equals(e.body.path("event_data").path("type").asText()) && manager.udid.equals(e.body.path("properties").path("udid").asText())) {
                    return true;
                }
            }
            return false;
        });
        waitFor("v1 file uploaded", () -> {
            for (FlapServer.Event e : server().events("usage_v1")) {
                // A v1 upload counts if it carries this device's deviceId and the timing's name
                // usage_test.
                if (manager.deviceId.equals(e.body.path("deviceId").asText()) && e.body.toString().contains("usage_test")) {
                    return true;
                }
            }
            return false;
        });
        // The v2 event must also have reached the refusing server, so it was refused before it was
        // resent; the list is the failure message.
        assertTrue(refused.toString(), refused.toString().contains("POST /v2/usage"));
    }

    private void reconnect() {
        // A no-connectivity broadcast followed by a plain one, so receivers see the network go
        // down and come back.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static String read(File file) {
        try {
            // An absent or unreadable file reads as empty, so the waits keep polling instead of
            // failing.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
        } catch (IOException e) {
            return "";
        }
    }
}
