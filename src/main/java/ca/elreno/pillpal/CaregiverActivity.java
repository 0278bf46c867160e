/*
 * Caregiver screen that shows a free-text address kept in a private SharedPreferences file and
 * lets the user edit it in a dialog. It also opens the notifications screen and shows the current
 * SMS recipient from Settings each time it resumes. The address label is also the dialog's
 * starting text: when the label holds the hint string, the dialog starts blank. The add-caregiver
 * button only shows a toast.
 */
package ca.elreno.pillpal;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/** Caregiver screen with a saved address profile. */
public class CaregiverActivity extends AppCompatActivity {

    /**
     * This file is separate from the license preferences and holds only the address key.
     */
    private static final String PREFS = "pillpal_profile";
    private static final String KEY_ADDRESS = "address";

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_caregiver);

        findViewById(R.id.rg_edit).setOnClickListener(vv ->
                Toast.makeText(this, "Add caregiver — coming soon", Toast.LENGTH_SHORT).show());
        findViewById(R.id.rg_notify).setOnClickListener(vv ->
                startActivity(new Intent(this, NotificationsActivity.class)));

        // --- Address profile (persisted) ---
        TextView tvAddress = findViewById(R.id.tv_address);
        tvAddress.setHint(getString(R.string.address_hint));
        // An empty stored value means no address was saved, so the label keeps only its hint.
        String saved = prefs().getString(KEY_ADDRESS, "");
        if (!saved.isEmpty()) tvAddress.setText(saved);

        findViewById(R.id.btn_edit_address).setOnClickListener(vv -> {
            EditText et = new EditText(this);
            String cur = tvAddress.getText().toString();
            // After an empty save the label holds the hint string itself, so that text is swapped
            // for an empty field rather than edited as if it were an address.
            et.setText(cur.equals(getString(R.string.address_hint)) ? "" : cur);
            et.setHint(getString(R.string.address_hint));
            et.setTextSize(16f);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.profile_address_title)
                    .setView(et)
                    .setPositiveButton(R.string.save, (d, w) -> {
                        String val = et.getText().toString().trim();
                        // A blank or whitespace-only entry is stored as the empty string, which
                        // onCreate treats as no address on the next launch.
                        prefs().edit().putString(KEY_ADDRESS, val).apply();
                        // An empty value is shown as the hint text, which the edit dialog
                        // recognises.
                        tvAddress.setText(val.isEmpty() ? getString(R.string.address_hint) : val);
                        Toast.makeText(this, "Address saved ✓", Toast.LENGTH_SHORT).show();
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        });

        Nav.bind(findViewById(R.id.bottom_nav_root), Nav.T_CAREGIVER);
    }

    /**
     * This runs on every return to the screen, so a recipient changed in another activity appears
     * without recreating this one.
     */
    @Override protected void onResume() {
        super.onResume();
        // Show the saved SMS recipient so the user can confirm where alerts go.
        ((TextView) findViewById(R.id.rv_phone)).setText(Settings.smsRecipient(this));
    }

    private SharedPreferences prefs() {
        return getSharedPreferences(PREFS, MODE_PRIVATE);
    }
}
