/*
 * Lists every saved medicine for today's schedule screen, under a header with the current date.
 * The adapter reads the activity's shared list `all`. onResume refills that list from storage each
 * time the screen comes to the front, so edits made elsewhere show on return. A tip card can be
 * closed with its button.
 */
package ca.elreno.pillpal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Today's Schedule — the full list of pills with a dismissible tip. */
public class ScheduleActivity extends AppCompatActivity {

    private RecyclerView rv;
    private ScheduleAdapter adapter;
    /**
     * Owned by the activity and read directly by the inner adapter. It must only be changed on the
     * main thread, followed by a notify call.
     */
    private final List<Med> all = new ArrayList<>();

    @Override protected void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.activity_schedule);
        setTitle(getString(R.string.home_today_schedule));
        ((TextView) findViewById(R.id.date_line)).setText(today());

        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ScheduleAdapter();
        rv.setAdapter(adapter);

        // Hiding uses GONE, so the card's space collapses. The change lasts only for this activity
        // instance.
        findViewById(R.id.btn_tip_close).setOnClickListener(v ->
                findViewById(R.id.tip_card).setVisibility(View.GONE));
    }

    @Override protected void onResume() {
        super.onResume();
        // Clearing before addAll keeps repeated resumes from appending duplicate rows.
        all.clear();
        all.addAll(Med.loadAll(this));
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds "Weekday, Month day" with English names from Locale.US, whatever the device language,
     * and the day number without padding.
     */
    private static String today() {
        Calendar c = Calendar.getInstance();
        return c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US) + ", "
                + c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US) + " "
                + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Only the first time is shown for a medicine taking several doses a day. An empty list gives
     * an empty string rather than a default time.
     */
    private static String firstAmpm(Med m) {
        return m.times.isEmpty() ? "" : MainActivity.ampm(m.times.get(0));
    }

    /**
     * Declared as an inner class so it can read `all` and use ScheduleActivity.this to inflate
     * rows.
     */
    class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.VH> {
        @NonNull @Override public VH onCreateViewHolder(@NonNull ViewGroup p, int t) {
            return new VH(LayoutInflater.from(ScheduleActivity.this).inflate(R.layout.item_schedule_row, p, false));
        }
        @Override public void onBindViewHolder(@NonNull VH h, int i) {
            Med m = all.get(i);
            h.name.setText(m.displayName());
            h.dose.setText(m.doseLabel);
            h.time.setText(firstAmpm(m));
            h.pill.setImageResource(PillArt.res(m.pillColor));
        }
        @Override public int getItemCount() { return all.size(); }
        /**
         * Looks each row view up once at creation so binding does not repeat findViewById.
         */
        class VH extends RecyclerView.ViewHolder {
            TextView name, dose, time; ImageView pill;
            VH(View v) { super(v);
                name = v.findViewById(R.id.med_name); dose = v.findViewById(R.id.med_dose);
                time = v.findViewById(R.id.med_time); pill = v.findViewById(R.id.sched_pill); }
        }
    }
}
