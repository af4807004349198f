/*
 * Tests the update check against a local HTTP server. Each test serves a version file, calls
 * UpdateChecker.checkForUpdate, advances the main looper past its delay and then looks for the
 * offer dialog. A JVM-wide URL handler reroutes https requests to the server, and the server's
 * port is refreshed for every test.
 */
package com.valsano.perfectplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.valsano.perfectplayer.stubs.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest extends AppTestBase {
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Static because the handler, installed once, reads it. Volatile because the connection may be
     * opened on a different thread from the one that set it.
     */
    private static volatile int serverPort;
    private UpdateServer server;
    private MainActivity activity;

    @BeforeClass
    public static void reachServerOverHttps() {
        // the stand-in speaks plain HTTP: only https URLs are handed to it, as their proxy
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), serverPort));
                // Host, port and file are kept, so the proxied request still carries the full
                // original location.
                return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection(proxy);
            }
        });
    }

    @Before
    public void setUp() throws IOException {
        server = new UpdateServer();
        serverPort = server.port();
        // a first start: the login dialog waits, so only the test checks for updates
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void serve(int versionCode, long age) {
        // The version date is the current time minus age, written as yyyyMMddHHmmss, so an age of
        // 10 * DAY dates the build ten days back.
        String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis() - age));
        server.setInfo("VersionCode=" + versionCode + "\nVersionDate=" + date
                + "\nVersionName=5.1\nVersionURL=http://updates.example/player.apk\n");
    }

    private AlertDialog check(int versionCode, long age) {
        serve(versionCode, age);
        UpdateChecker.checkForUpdate();
        // 31 seconds clear the 30-second delay that the first test pins down.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newVersionIsOfferedAfterThirtySeconds() {
        serve(470, 10 * DAY);
        UpdateChecker.checkForUpdate();
        // At 29 seconds nothing is shown, and one more second brings up the dialog.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("5.1"));

        // Accepting opens the APK link in a VIEW intent and records 470 as the notified version
        // code.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://updates.example/player.apk", intent.getDataString());
        assertEquals(470, MainActivity.preferences.getInt("pref_key_new_version_code_notified", 0));
    }

    @Test
    public void rulesThatOfferNothing() {
        // Version 460 is offered nothing where 470 was. Version 470 dated one day back is too
        // recent. Version 470 already notified a day ago isn't offered again.
        assertNull(check(460, 10 * DAY));
        assertNull(check(470, DAY));
        MainActivity.preferences.edit().putInt("pref_key_new_version_code_notified", 470)
                .putLong("pref_key_new_version_last_notified", System.currentTimeMillis() - DAY).commit();
        assertNull(check(470, 10 * DAY));
    }

    @Test
    public void failedDownloadLeavesNoFile() {
        // With no info served, neither the target file nor its .part sibling is left in filesDir.
        server.setInfo(null);
        UpdateChecker.checkForUpdate();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(new File(activity.getFilesDir(), "ppaLastVer.info").exists());
        assertFalse(new File(activity.getFilesDir(), "ppaLastVer.info.part").exists());
    }
}
