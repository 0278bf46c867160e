/*
 * A form that either edits a stored med, whose id arrives as the "med_id" extra, or creates a new
 * one when that extra is absent. Save validates the name and the comma-separated times, then
 * updates the matching med or appends a new one to a freshly loaded list. It writes the whole
 * list, reschedules alarms for it, checks stock and closes. Delete drops the med by id, saves and
 * reschedules. The swatch listeners and the save handler share selectedColor.
 */
package ca.elreno.pillpal;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Add new med or edit existing one. */
public class MedEditActivity extends AppCompatActivity {

    /**
     * Index of the chosen colour swatch, 0..2, written into pillColor on save.
     */
    private int selectedColor = 0;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_med_edit);

        EditText inName = findViewById(R.id.in_name);
        EditText inStrength = findViewById(R.id.in_strength);
        EditText inDose = findViewById(R.id.in_dose);
        EditText inTime = findViewById(R.id.in_time);
        EditText inHowOften = findViewById(R.id.in_how_often);
        EditText inNote = findViewById(R.id.in_note);

        // -1 means no id was passed, which is add mode; every later branch tests editId against
        // -1.
        long editId = getIntent().getLongExtra("med_id", -1);

        if (editId != -1) {
            // If no stored med has this id, the fields stay blank and save later appends a new med
            // with a fresh id.
            for (Med m : Med.loadAll(this)) {
                if (m.id == editId) {
                    inName.setText(m.name);
                    inStrength.setText(m.strength);
                    inDose.setText(m.doseLabel);
                    // Times are joined with ", " so the text parses back through parseTimes, which
                    // splits on commas and trims each token.
                    inTime.setText(String.join(", ", m.times));
                    inHowOften.setText(m.howOften);
                    inNote.setText(m.note);
                    TextView tvTitle = findViewById(R.id.tv_title);
                    tvTitle.setText(getString(R.string.edit_medicine));
                }
            }
        }

        // Color swatch pickers
        ImageView[] swatches = new ImageView[3];
        int[] ids = {R.id.sw0, R.id.sw1, R.id.sw2};
        // Edit mode restores the stored colour, and add mode lets Med.pickColor choose one from
        // the current list.
        selectedColor = editId != -1
                ? getColorForMed(editId) : Med.pickColor(Med.loadAll(this));
        for (int i = 0; i < 3; i++) {
            // A final copy of the index is needed for the lambda capture, so each listener sets
            // its own swatch index.
            final int ci = i;
            swatches[i] = findViewById(ids[i]);
            swatches[i].setOnClickListener(v -> {
                selectedColor = ci;
                updateSwatches(swatches, ci);
            });
        }
        // Highlights the starting colour before any click.
        updateSwatches(swatches, selectedColor);

        // Save
        findViewById(R.id.btn_save).setOnClickListener(v -> {
            String name = inName.getText().toString().trim();
            String timeRaw = inTime.getText().toString().trim();

            // A null result means a malformed token and is checked before emptiness. An empty
            // field splits to [""], which fails the pattern, so it shows the invalid-time toast.
            List<String> times = parseTimes(timeRaw);
            if (times == null) {
                Toast.makeText(this, "Invalid time — use 10:00 AM or 08:30", Toast.LENGTH_SHORT).show();
                return;
            }
            if (name.isEmpty() || times.isEmpty()) {
                Toast.makeText(this, "Please enter a name and at least one time", Toast.LENGTH_SHORT).show();
                return;
            }

            // The list is reloaded at save time so that every other stored med is written back
            // unchanged.
            List<Med> all = Med.loadAll(this);
            Med med = null;
            for (Med m : all)
                if (m.id == editId) {
                    med = m;
                    break;
                }

            // isNew is captured before a med is created, because med is no longer null afterwards.
            boolean isNew = med == null;
            if (med == null) {
                med = new Med();
                med.id = Med.newId();
                all.add(med);
            }

            med.name = name;
            med.strength = inStrength.getText().toString().trim();
            med.doseLabel = inDose.getText().toString().trim();
            med.times = times;
            med.howOften = inHowOften.getText().toString().trim();
            med.note = inNote.getText().toString().trim();
            med.pillColor = selectedColor;
            // A new med starts with 30 pills. An edited med keeps its count, even at 0.
            if (isNew && med.pillsLeft == 0) med.pillsLeft = 30;
            // Capacity defaults to the larger of 30 and pillsLeft: a new med gives 30, and an
            // edited med with 45 left and no capacity gives 45.
            if (med.pillsCapacity <= 0) med.pillsCapacity = Math.max(30, med.pillsLeft);
            // Doses are at least one pill.
            if (med.pillsPerDose < 1) med.pillsPerDose = 1;

            // Saving comes before the stock check, which receives only the context rather than the
            // updated list.
            Med.saveAll(this, all);
            AlarmScheduler.scheduleAll(this, all);
            Med.checkLowStock(this);
            finish();
        });

        // Delete
        Button btnDel = findViewById(R.id.btn_delete);
        // In add mode there is no stored med to delete.
        if (editId == -1) btnDel.setEnabled(false);
        btnDel.setOnClickListener(v ->
                new AlertDialog.Builder(this)
                        .setTitle("Delete medication?")
                        .setPositiveButton(R.string.delete, (d, w) -> {
                            // Keeps every med except the edited id, then reschedules alarms from
                            // the filtered list.
                            List<Med> all = Med.loadAll(this);
                            List<Med> filtered = new ArrayList<>();
                            for (Med m : all) if (m.id != editId) filtered.add(m);
                            Med.saveAll(this, filtered);
                            AlarmScheduler.scheduleAll(this, filtered);
                            finish();
                        })
                        .setNegativeButton("Cancel", null)
                        .show());
    }

    /**
     * Returns the stored colour clamped to at least 0, or 0 when no med matches.
     */
    private int getColorForMed(long id) {
        for (Med m : Med.loadAll(this)) {
            if (m.id == id) return Math.max(0, m.pillColor);
        }
        return 0;
    }

    /**
     * Gives only the selected swatch the highlight background and clears the others with resource
     * 0.
     */
    private void updateSwatches(ImageView[] swatches, int sel) {
        for (int i = 0; i < swatches.length; i++) {
            if (i == sel) swatches[i].setBackgroundResource(R.drawable.bg_swatch_sel);
            else swatches[i].setBackgroundResource(0);
        }
    }

    /**
     * Converts each comma-separated token to 24-hour "HH:mm". For example, "8:30 pm, 12:05 AM"
     * becomes ["20:30", "00:05"]: 8 PM adds 12, and 12 AM becomes 0. Tokens without a suffix, such
     * as "14:00", are kept as written.
     */
    static List<String> parseTimes(String s) {
        List<String> out = new ArrayList<>();
        for (String token : s.split(",")) {
            token = token.trim();
            Matcher mAmpm = Pattern.compile("^(\\d{1,2}):(\\d{2})\\s*([AaPp][Mm])?$").matcher(token);
            if (!mAmpm.matches()) return null;
            int h = Integer.parseInt(mAmpm.group(1)), mn = Integer.parseInt(mAmpm.group(2));
            // The range check runs on the raw hour, before any AM/PM adjustment.
            if (h > 23 || mn > 59) return null;
            if (mAmpm.group(3) != null) {
                boolean pm = mAmpm.group(3).equalsIgnoreCase("PM");
                if (pm && h < 12) h += 12;
                if (!pm && h == 12) h = 0;
            }
            out.add(String.format("%02d:%02d", h, mn));
        }
        return out;
    }
}
