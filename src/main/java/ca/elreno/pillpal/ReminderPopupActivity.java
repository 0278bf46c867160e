/*
 * Shows a reminder for one medicine, looked up by the "med_id" extra among the records that
 * Med.loadAll returns, with its name, first scheduled time and dose or supply line. Three buttons
 * end the screen. Taken records the dose, may post a refill notice and saves the list back. Snooze
 * sets an exact wake-up alarm ten minutes ahead. Skip only closes the screen.
 */
package ca.elreno.pillpal;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import java.util.List;

/** Reminder popup for a due medicine with taken / snooze / skip actions. */
public class ReminderPopupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);

        // A missing extra reads as -1. If no loaded Med has a matching id, the screen closes at
        // once and shows nothing.
        long id = getIntent().getLongExtra("med_id", -1);
        Med med = null;
        for (Med m : Med.loadAll(this)) if (m.id == id) { med = m; break; }
        if (med == null) { finish(); return; }
        final Med m = med;

        TextView title = findViewById(R.id.popup_title);
        TextView name = findViewById(R.id.popup_med);
        TextView time = findViewById(R.id.popup_time);
        TextView sub = findViewById(R.id.popup_sub);
        ImageView pill = findViewById(R.id.popup_pill);

        pill.setImageResource(PillArt.res(m.pillColor));
        title.setText(getString(R.string.time_to_take));
        name.setText(m.displayName());
        // Only the first scheduled time is shown, and the literal "10:00 AM" stands in when the
        // medicine has no times.
        time.setText(m.times.isEmpty() ? "10:00 AM" : MainActivity.ampm(m.times.get(0)));
        // An empty doseLabel shows the pill count, such as "2 pill(s)". Otherwise the label is
        // followed by either a refill warning ("500 mg • Only 3 left") when needsRefill is true,
        // or a plain "N left in bottle".
        sub.setText(m.doseLabel.isEmpty()
                ? m.pillsPerDose + " pill(s)"
                : m.doseLabel + "  \u2022  " + (m.needsRefill()
                    ? "\u26a0\ufe0f Only " + m.pillsLeft + " left \u2014 refill soon!" : m.pillsLeft + " left in bottle"));

        findViewById(R.id.btn_taken).setOnClickListener(v -> {
            takePill(m);
            Toast.makeText(this, getString(R.string.well_done), Toast.LENGTH_SHORT).show();
            finish();
        });
        findViewById(R.id.btn_snooze).setOnClickListener(v -> {
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            PendingIntent pi = AlarmScheduler.pending(this, m.id, 99);
            // 10 * 60_000L is 600,000 ms, which is ten minutes from now. RTC_WAKEUP with the
            // allow-while-idle variant makes the alarm fire even when the device is asleep or
            // dozing.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + 10 * 60_000L, pi);
            Toast.makeText(this, "Snoozed 10 min \u23f0", Toast.LENGTH_SHORT).show();
            finish();
        });
        // Skipping records nothing and schedules nothing.
        findViewById(R.id.btn_skip).setOnClickListener(v -> finish());
    }

    private void takePill(Med m) {
        Med.recordTaken(this, m.id);
        // The list is reloaded after recordTaken, so needsRefill and pillsLeft see any change that
        // call persisted.
        List<Med> meds = Med.loadAll(this);
        for (Med x : meds) {
            if (x.id == m.id && x.needsRefill()) {
                // low-supply notice
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Creating a channel whose id already exists is allowed, so repeating this on
                // every low-supply dose is harmless.
                nm.createNotificationChannel(new NotificationChannel("refill", "Refill Alerts",
                        NotificationManager.IMPORTANCE_HIGH));
                // The fixed id 9999 means a newer refill notice replaces an older one instead of
                // stacking.
                nm.notify(9999, new NotificationCompat.Builder(this, "refill")
                        .setSmallIcon(R.drawable.ic_launcher_fg)
                        .setContentTitle("\u26a0\ufe0f Time to refill " + x.name + "!")
                        .setContentText("Only " + x.pillsLeft + " pills left \u2014 get your prescription refilled.")
                        .setPriority(NotificationCompat.PRIORITY_HIGH).setAutoCancel(true).build());
            }
        }
        // The whole reloaded list is written back after the check.
        Med.saveAll(this, meds);
    }
}
