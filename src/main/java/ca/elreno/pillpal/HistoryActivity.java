/*
 * Builds two lists from the saved medicines: today has one row per scheduled dose, and yesterday
 * has one row per medicine for its first dose only. A dose counts as taken when the medicine's
 * takenLog contains the date string, a space and the dose's time string. A row that is not taken
 * is marked missed when its day is past or its time has gone by, and pending otherwise.
 */
package ca.elreno.pillpal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** History screen (Today / Yesterday). */
public class HistoryActivity extends AppCompatActivity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_history);

        List<Med> meds = Med.loadAll(this);
        LinearLayout todayL = findViewById(R.id.ll_today);
        LinearLayout yestL  = findViewById(R.id.ll_yesterday);

        // Locale.US keeps the digits of the date string ASCII whatever the device locale.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
        Calendar yest = Calendar.getInstance(); yest.add(Calendar.DAY_OF_YEAR, -1);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(yest.getTime());

        int todayRows = 0;
        for (Med m : meds) {
            for (String t : m.times) {
                // The lookup key uses the time exactly as stored in m.times, so "8:00" and "08:00"
                // are different keys.
                boolean taken = m.takenLog.contains(today + " " + t);
                todayL.addView(row(m, t, taken, false));
                todayRows++;
            }
        }
        if (todayRows == 0) todayL.addView(emptyLabel("No medicines scheduled today"));

        int yestRows = 0;
        for (Med m : meds) {
            // Medicines with no times are skipped here, and they add no rows to today either.
            if (!m.times.isEmpty()) {
                // We keep a flat takenLog of "date HH:mm" marks; show one row per medicine, for its first dose.
                boolean firstTaken = m.takenLog.contains(yesterday + " " + m.times.get(0));
                yestL.addView(row(m, m.times.get(0), firstTaken, true));
                yestRows++;
            }
        }
        if (yestRows == 0) yestL.addView(emptyLabel("No activity yesterday"));

        Nav.bind(findViewById(R.id.bottom_nav_root), Nav.T_HISTORY);
    }

    private View row(Med m, String time, boolean taken, boolean isPastDay) {
        // ll_today is passed only to supply layout params; with attachToRoot false, the caller
        // adds the row to whichever list it belongs to.
        View row = LayoutInflater.from(this).inflate(R.layout.item_history_row,
                findViewById(R.id.ll_today), false);
        ((TextView) row.findViewById(R.id.row_time)).setText(MainActivity.ampm(time));
        ((TextView) row.findViewById(R.id.row_name)).setText(m.displayName());
        ((ImageView) row.findViewById(R.id.hist_pill)).setImageResource(PillArt.res(m.pillColor));

        TextView st = row.findViewById(R.id.row_status);
        if (taken) {
            st.setText(getString(R.string.taken_status));
            st.setTextColor(0xFF29A04E);
        } else if (isPastDay || isPast(time)) {
            st.setText(getString(R.string.missed_status));
            st.setTextColor(0xFFD93025);
        } else {
            st.setText(getString(R.string.pending_status));
            st.setTextColor(0xFFF5A623);
        }
        return row;
    }

    private boolean isPast(String time) {
        try {
            String[] p = time.split(":");
            Calendar now = Calendar.getInstance();
            // The comparison uses minutes since midnight: "08:30" is 510, so at 09:00 (540) it
            // counts as past, while an unparsable time counts as not past.
            int mins = Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
            int nowMins = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
            return mins < nowMins;
        } catch (Exception e) { return false; }
    }

    private View emptyLabel(String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(14);
        tv.setTextColor(0xFF8A94A6);
        tv.setPadding(6, 10, 6, 10);
        return tv;
    }
}
