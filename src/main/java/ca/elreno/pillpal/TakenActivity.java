/*
 * Shows the confirmation for a medicine found by the "med_id" extra, with its name, dose and time,
 * and closes on Done. If no medicine matches, only the fixed message is set.
 */
package ca.elreno.pillpal;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** Confirmation screen shown after marking a pill taken. */
public class TakenActivity extends AppCompatActivity {
    @Override protected void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.activity_taken);

        long id = getIntent().getLongExtra("med_id", -1);
        String takenTime = getIntent().getStringExtra("taken_time");
        Med med = null;
        for (Med m : Med.loadAll(this)) if (m.id == id) { med = m; break; }

        TextView name = findViewById(R.id.tk_name);
        TextView time = findViewById(R.id.tk_time);
        TextView dose = findViewById(R.id.tk_dose);
        TextView sub  = findViewById(R.id.tk_sub);

        sub.setText(getString(R.string.took_med_text));
        if (med != null) {
            name.setText(med.displayName());
            // An empty dose label shows "1 Tablet" instead.
            dose.setText(med.doseLabel.isEmpty() ? "1 Tablet" : med.doseLabel);
            // The passed "taken_time" is preferred. Without it the first scheduled time is used,
            // or nothing if there are none.
            if (takenTime != null) time.setText(MainActivity.ampm(takenTime));
            else time.setText(med.times.isEmpty() ? "" : MainActivity.ampm(med.times.get(0)));
        }
        findViewById(R.id.btn_done).setOnClickListener(v -> finish());
    }
}
