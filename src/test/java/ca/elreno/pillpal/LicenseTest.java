/*
 * Checks the licence gate against a local stub HTTP server, which starts on a free port before
 * each test and stops after it. The server URL is stored through LicenseStore. Each test therefore
 * points the app at the stub, or at a port with no listener, before activating or refreshing.
 * Cached validity, expiry and last-check time are written straight into LicenseStore, so the
 * offline rules can be tested without any server answer.
 */
package ca.elreno.pillpal;

import static ca.elreno.pillpal.Fixtures.open;
import static ca.elreno.pillpal.Fixtures.startedClass;
import static ca.elreno.pillpal.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import stubs.LicenseServer;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    /**
     * One day in milliseconds, used to move the last check back by whole days.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before public void setUp() throws Exception { server = LicenseServer.start(0); }

    @After public void tearDown() { server.stop(0); }

    /**
     * Binds port 0 to get a free port, then closes the socket on leaving the try block, so the
     * returned URL names a port with no listener and every connection to it fails.
     */
    private static String closedPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) { return "http://127.0.0.1:" + s.getLocalPort(); }
    }

    /** Taps Activate and waits for the check's thread to post its result. */
    private static String activate(LicenseActivity lic) throws InterruptedException {
        TextView status = lic.findViewById(R.id.licenseStatus);
        lic.findViewById(R.id.btnActivate).performClick();
        // The status starts with "Checking" while the background check runs. Each round sleeps 20
        // ms, then runs the main looper so a posted result can land. After 1000 rounds, about 20
        // seconds, it gives up and returns whatever text is showing.
        for (int i = 0; i < 1000 && status.getText().toString().startsWith("Checking"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return status.getText().toString();
    }

    @Test public void unlicensedStartOpensTheLicenceGateWhichTheServerRefuses() throws Exception {
        LicenseStore.setLicenseServerUrl(app, "http://127.0.0.1:" + server.getAddress().getPort());
        // A null intent starts MainActivity plainly; with no cached licence it starts
        // LicenseActivity at once and marks its own licence line as not licensed.
        MainActivity home = open(MainActivity.class, null);
        Intent gate = shadowOf(home).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), startedClass(gate));
        assertEquals(app.getString(R.string.license_line_notlicensed), text(home, R.id.license_line));
        home.findViewById(R.id.license_line).performClick();
        assertEquals(LicenseActivity.class.getName(), startedClass(shadowOf(home).getNextStartedActivity()));

        LicenseActivity lic = open(LicenseActivity.class, gate);
        assertEquals("✗ Not licensed", text(lic, R.id.licenseStatus));
        assertTrue(text(lic, R.id.licenseFingerprint).contains("ID: " + DeviceInfo.deviceId(app)));

        // The stub refuses this device; the status carries the device id after the dash.
        assertEquals("✗ Not licensed — device " + DeviceInfo.deviceId(app) + " is not licensed", activate(lic));
        // After a refusal the button stays enabled and reads Try Again, so the user can retry from
        // the same screen.
        assertEquals("✅ Try Again", text(lic, R.id.btnActivate));
        assertTrue(lic.findViewById(R.id.btnActivate).isEnabled());
        // Back does not finish the gate, so an unlicensed user cannot dismiss it.
        lic.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(lic.isFinishing());

        LicenseStore.setLicenseServerUrl(app, closedPort());
        // When no server answers, the reason shown is server_unreachable and the app stays
        // unlicensed.
        assertEquals("✗ Not licensed — server_unreachable", activate(lic));
        assertFalse(LicenseManager.isLicensed(app));
    }

    @Test public void cachedLicenceHoldsOnlyUntilExpiryAndWithinOfflineGrace() throws Exception {
        long now = System.currentTimeMillis();
        LicenseStore.setLicenseValid(app, true);
        // An expiry one second in the past outweighs the valid flag, so the cached licence no
        // longer counts.
        LicenseStore.setLicenseExpiresAt(app, now - 1000);
        assertFalse(LicenseManager.isLicensed(app));

        LicenseStore.setLicenseServerUrl(app, closedPort());
        // Expiry 0 removes the expiry limit, so only the offline grace decides here.
        LicenseStore.setLicenseExpiresAt(app, 0);
        LicenseStore.setLastLicenseCheck(app, now - 2 * DAY);
        // With the server unreachable, a last check two days old still passes. The failed check
        // leaves that timestamp unchanged, so the grace is not extended.
        assertTrue(LicenseManager.refresh(app).valid);
        assertEquals(now - 2 * DAY, LicenseStore.getLastLicenseCheck(app));

        LicenseStore.setLastLicenseCheck(app, now - 4 * DAY);
        // At four days the grace has run out: refresh fails with server_unreachable and clears the
        // cached valid flag. The grace therefore lies between two and four days.
        LicenseManager.LicenseResult r = LicenseManager.refresh(app);
        assertFalse(r.valid);
        assertEquals("server_unreachable", r.reason);
        assertFalse(LicenseStore.getLicenseValid(app));
    }
}
