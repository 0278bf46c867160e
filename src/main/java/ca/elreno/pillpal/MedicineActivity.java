/*
 * Shows one med, looked up by the "med_id" extra, and closes at once if none matches. Empty dose,
 * time and frequency are shown with fixed defaults. The taken button records the dose through
 * Med.recordTaken, then opens TakenActivity with the med id and the current time as HH:mm, and
 * finishes.
 */
package ca.elreno.pillpal;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/** Read-only medicine detail page. */
public class MedicineActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_medicine);
        long medId = getIntent().getLongExtra("med_id", -1);
        Med found = null;
        for (Med m : Med.loadAll(this)) if (m.id == medId) { found = m; break; }
        // Returning here keeps every later line from touching a null med.
        if (found == null) { finish(); return; }
        // A final copy so the click lambda can capture it.
        final Med med = found;

        ((TextView) findViewById(R.id.det_name)).setText(med.displayName());
        ((ImageView) findViewById(R.id.det_pill)).setImageResource(PillArt.res(med.pillColor));
        ((TextView) findViewById(R.id.det_dose)).setText(
                med.doseLabel.isEmpty() ? "1 Tablet" : med.doseLabel);
        TextView tvTime = findViewById(R.id.det_time);
        // Only the first scheduled time is shown, in am/pm form, and det_when reuses this text so
        // the two always match.
        tvTime.setText(med.times.isEmpty() ? "10:00 AM"
                : MainActivity.ampm(med.times.get(0)));
        ((TextView) findViewById(R.id.det_how_often))
                .setText("🗓  " + (med.howOften.isEmpty() ? "Every Day" : med.howOften));
        ((TextView) findViewById(R.id.det_when)).setText("At " + tvTime.getText());

        TextView tvNote = findViewById(R.id.det_note);
        // A null or empty note hides the whole note card, not just the text.
        if (med.note == null || med.note.isEmpty()) {
            findViewById(R.id.note_card).setVisibility(android.view.View.GONE);
        } else {
            tvNote.setText(med.note);
        }

        findViewById(R.id.btn_taken).setOnClickListener(v -> {
            Med.recordTaken(this, med.id);
            Toast.makeText(this, getString(R.string.well_done), Toast.LENGTH_SHORT).show();
            Intent i = new Intent(this, TakenActivity.class);
            i.putExtra("med_id", med.id);
            // Locale.US keeps the HH:mm digits ASCII whatever the device language.
            i.putExtra("taken_time", new java.text.SimpleDateFormat("HH:mm", java.util.Locale.US).format(new java.util.Date()));
            startActivity(i);
            finish();
        });
    }
}
