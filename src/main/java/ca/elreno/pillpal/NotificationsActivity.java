/*
 * Loads the notification preferences from Settings into five switches and a phone field. Turning
 * SMS on asks for SEND_SMS if it is not granted. Save writes every value at once through
 * Settings.save, falling back to a default number when the phone field is empty, asks for SMS
 * permission again if needed, and closes.
 */
package ca.elreno.pillpal;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.switchmaterial.SwitchMaterial;

/** Notification preferences screen. */
public class NotificationsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_notifications);

        SwitchMaterial swMissed = findViewById(R.id.sw_missed);
        SwitchMaterial swTaken  = findViewById(R.id.sw_taken);
        SwitchMaterial swLow    = findViewById(R.id.sw_low);
        SwitchMaterial swPush   = findViewById(R.id.sw_push);
        SwitchMaterial swSms    = findViewById(R.id.sw_sms);
        EditText       inPhone  = findViewById(R.id.in_phone);

        swMissed.setChecked(Settings.notifyMissed(this));
        swTaken.setChecked(Settings.notifyTaken(this));
        swLow.setChecked(Settings.notifyLow(this));
        swPush.setChecked(Settings.pushEnabled(this));
        swSms.setChecked(Settings.smsEnabled(this));
        inPhone.setText(Settings.smsRecipient(this));

        // Request SMS permission when the SMS switch is turned on and it is not yet granted
        swSms.setOnCheckedChangeListener((v, checked) -> {
            // The listener only fires on a change, so a switch that loads already on never
            // triggers this request.
            if (checked && checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.SEND_SMS}, 2);
            }
        });

        findViewById(R.id.btn_save).setOnClickListener(v -> {
            String phone = inPhone.getText().toString().trim();
            // An empty phone field falls back to the R.string.sms_phone resource.
            if (phone.isEmpty()) phone = getString(R.string.sms_phone);

            Settings.save(this,
                    swMissed.isChecked(), swTaken.isChecked(), swLow.isChecked(),
                    swPush.isChecked(), swSms.isChecked(), phone);

            // Checked again because SMS may have been on from stored settings without ever being
            // toggled, and the permission may have been refused earlier.
            if (swSms.isChecked() &&
                    checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.SEND_SMS}, 2);
            }
            Toast.makeText(this, "Settings saved ✓", Toast.LENGTH_SHORT).show();
            finish();
        });
    }
}
