/*
 * Gate screen that shows the device fingerprint and the cached license status. A tap runs
 * LicenseManager.refresh on a worker thread and posts the result back through a main-looper
 * Handler. A valid result finishes the activity; otherwise the reason is shown and the button is
 * relabelled for another try. Back-key presses are swallowed unless the cached license is valid.
 */
package ca.elreno.pillpal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * License gate screen. Shown whenever the app is not licensed on this device.
 * Sends the device MAC/ID to the license server and activates when authorised.
 * The back button is blocked until the license is valid.
 */
public class LicenseActivity extends Activity {

    private TextView statusText;
    private TextView btnActivate;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);

        statusText = findViewById(R.id.licenseStatus);
        btnActivate = findViewById(R.id.btnActivate);
        ((TextView) findViewById(R.id.licenseFingerprint)).setText(DeviceInfo.displayFingerprint(this));

        btnActivate.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { activate(); }
        });
        // The first status shown comes from the cache only; no network call happens until the
        // button is tapped.
        renderStatus();
    }

    private void activate() {
        // The button is disabled during the request so repeated taps can't start parallel checks,
        // and it is re-enabled when the result is posted back.
        btnActivate.setEnabled(false);
        statusText.setText("Checking license…");
        statusText.setTextColor(getResources().getColor(R.color.ink_mid));
        new Thread(new Runnable() {
            @Override public void run() {
                // refresh does blocking network I/O, so it runs off the main thread; it catches
                // every Throwable and returns a failure result instead of throwing.
                final LicenseManager.LicenseResult r = LicenseManager.refresh(LicenseActivity.this);
                // Views may only be changed on the main thread, hence the post through the
                // main-looper handler.
                handler.post(new Runnable() {
                    @Override public void run() {
                        btnActivate.setEnabled(true);
                        renderResult(r);
                    }
                });
            }
        }).start();
    }

    private void renderResult(LicenseManager.LicenseResult r) {
        if (r.valid) {
            finish(); // unlocked -> back to the app
        } else {
            // A fallback result from an unreachable server has reason "server_unreachable"; null
            // appears only when the server sent none.
            String reason = (r.reason == null) ? "unknown" : r.reason;
            statusText.setText("\u2717 Not licensed \u2014 " + reason);
            statusText.setTextColor(getResources().getColor(R.color.status_missed));
            btnActivate.setText("\u2705 Try Again");
            btnActivate.setEnabled(true);
        }
    }

    private void renderStatus() {
        if (LicenseManager.isLicensed(this)) {
            statusText.setText("\u2713 Licensed \u2014 expires " + LicenseManager.expiryText(this));
            statusText.setTextColor(getResources().getColor(R.color.status_taken));
        } else {
            // getLastLicenseReason maps null to an empty string, and an empty reason adds no dash
            // suffix.
            String reason = LicenseStore.getLastLicenseReason(this);
            statusText.setText("\u2717 Not licensed" + (reason.length() > 0 ? " \u2014 " + reason : ""));
            statusText.setTextColor(getResources().getColor(R.color.status_missed));
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Block the Back button until the device is licensed.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The back down event is consumed in both cases, so while unlicensed the key does
            // nothing and with a license the screen simply closes.
            if (LicenseManager.isLicensed(this)) finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
