/*
 * Builds the home screen from the saved medicine list. onCreate wires the views, the list adapter
 * and the click handlers once. Each onResume checks the license, reloads meds from storage, picks
 * the next dose for the top card, refreshes the list and license line, then runs the low-stock
 * check. The meds list is shared state: onResume refills it in place and TodayAdapter reads it by
 * position, so the refill must come before notifyDataSetChanged. Times are "HH:mm" strings;
 * nextUpcoming skips unparsable ones and ampm returns them as stored.
 */
package ca.elreno.pillpal;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Home screen: greeting with today's date, the next-dose card, today's medicine list
 * and a "Call Caregiver" button.
 */
public class MainActivity extends AppCompatActivity {

    private TextView greeting, todayLabel, dateLine, nextName, nextDose, nextTime;
    private RecyclerView rv;
    private TodayAdapter adapter;
    /**
     * Only onResume fills this list, and it is cleared and refilled rather than replaced because
     * the adapter reads this same instance.
     */
    private final List<Med> meds = new ArrayList<>();

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_home);
        setTitle(getString(R.string.app_name));

        greeting  = findViewById(R.id.greeting);
        greeting.setText(getString(R.string.home_greeting) + " " + getString(R.string.home_person_name) + "!");
        todayLabel = findViewById(R.id.today_label);
        dateLine   = findViewById(R.id.date_line);
        todayLabel.setText(getString(R.string.home_today_schedule));
        dateLine.setText(today());

        nextName = findViewById(R.id.next_name);
        nextDose = findViewById(R.id.next_dose);
        nextTime = findViewById(R.id.next_time);

        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TodayAdapter();
        rv.setAdapter(adapter);

        Nav.bind(findViewById(R.id.bottom_nav_root), Nav.T_HOME);

        findViewById(R.id.call_caregiver).setOnClickListener(v -> dial(Settings.smsRecipient(this)));
        findViewById(R.id.open_schedule).setOnClickListener(v -> startActivity(new Intent(this, ScheduleActivity.class)));

        // Request SMS permissions on launch (low-stock alerts).
        if (checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            // Without this grant, Med.notifyLow skips the SMS but can still post the push
            // notification.
            requestPermissions(new String[]{Manifest.permission.SEND_SMS}, 2);
        }
        findViewById(R.id.license_line).setOnClickListener(v ->
            startActivity(new Intent(this, LicenseActivity.class)));
    }

    private void dial(String number) {
        // Only digits and '+' survive, so "(555) 123-4567" becomes "5551234567". The catch shows a
        // toast when starting the dial intent fails, such as when nothing on the device handles
        // ACTION_DIAL.
        String clean = number.replaceAll("[^0-9+]", "");
        try { startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + clean))); }
        catch (Exception e) { Toast.makeText(this, "No dialer available on this device", Toast.LENGTH_SHORT).show(); }
    }

    @Override protected void onResume() {
        super.onResume();
        // Even when this opens the license screen, the rest of onResume still runs and renders the
        // home data underneath.
        ensureLicensed();
        renderLicenseLine();
        meds.clear();
        meds.addAll(Med.loadAll(this));
        Med next = nextUpcoming();
        View hero = findViewById(R.id.hero_card);
        View caught = findViewById(R.id.caught_card);
        ImageView heroPill = findViewById(R.id.hero_pill);
        if (next == null) {
            hero.setVisibility(View.GONE);
            caught.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.caught_text)).setText(getString(R.string.home_no_upcoming));
        } else {
            hero.setVisibility(View.VISIBLE);
            caught.setVisibility(View.GONE);
            heroPill.setImageResource(PillArt.res(next.pillColor));
            nextName.setText(next.displayName());
            // An empty dose label falls back to the per-dose count, for example "2 pill(s)".
            nextDose.setText(next.doseLabel.isEmpty() ? (next.pillsPerDose + " pill(s)") : next.doseLabel);
            nextTime.setText(joinTimes(next.times));
        }
        if (adapter != null) adapter.notifyDataSetChanged();
        rv.setVisibility(meds.isEmpty() ? View.GONE : View.VISIBLE);
        // Runs after the reload, so alerts reflect the file as it now stands; Med.checkLowStock
        // reads the file again itself.
        Med.checkLowStock(this);
    }

    private String joinTimes(List<String> ts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ts.size(); i++) {
            // The separator goes only between entries, so one time has none and an empty list
            // yields "".
            if (i > 0) sb.append("  •  ");
            sb.append(ampm(ts.get(i)));
        }
        return sb.toString();
    }

    public static String ampm(String t) {
        try {
            String[] p = t.split(":");
            int h = Integer.parseInt(p[0].trim()), m = Integer.parseInt(p[1].trim());
            // The hour maps to the 1–12 range through (h + 11) % 12 + 1. "13:05" gives 1, "1:05
            // PM"; "00:30" gives 12, "12:30 AM"; "12:00" gives "12:00 PM".
            return String.format(Locale.US, "%d:%02d %s", (h + 11) % 12 + 1, m, h < 12 ? "AM" : "PM");
        } catch (Exception e) { return t; }
    }

    private static String today() {
        Calendar c = Calendar.getInstance();
        // Locale.US keeps the weekday and month names in English whatever the device language is.
        return c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US) + ", "
             + c.getDisplayName(Calendar.MONTH,      Calendar.LONG, Locale.US) + " "
             + c.get(Calendar.DAY_OF_MONTH);
    }

    private Med nextUpcoming() {
        Calendar now = Calendar.getInstance();
        long nowMin = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        Med best = null; long bestM = Long.MAX_VALUE;
        for (Med m : meds) {
            for (String t : m.times) {
                try {
                    String[] p = t.split(":");
                    long tm = Integer.parseInt(p[0].trim()) * 60 + Integer.parseInt(p[1].trim());
                    // A time at or before now counts as tomorrow by adding 1440 minutes. At 14:30
                    // (870), 08:00 becomes 1920 while 20:00 stays 1200, so 20:00 wins.
                    if (tm <= nowMin) tm += 24 * 60;
                    // The strict comparison keeps the earlier med when two share the same time.
                    if (tm < bestM) { bestM = tm; best = m; }
                } catch (Exception ignored) {}
            }
        }
        // When no time parses, the first med is shown. The result is null only when the list is
        // empty.
        return best != null ? best : (meds.isEmpty() ? null : meds.get(0));
    }

    /** No valid license → show the license screen. Otherwise re-check in the
     *  background when the license manager asks for it. */
    private void ensureLicensed() {
        if (!LicenseManager.isLicensed(this)) {
            startActivity(new Intent(this, LicenseActivity.class));
        } else if (LicenseManager.shouldRecheck(this)) {
            // The refresh runs off the UI thread. renderLicenseLine reads the license state
            // straight away, so it shows the state from before the refresh.
            new Thread(() -> LicenseManager.refresh(this)).start();
        }
    }

    private void renderLicenseLine() {
        TextView t = findViewById(R.id.license_line);
        if (LicenseManager.isLicensed(this)) {
            long exp = LicenseStore.getLicenseExpiresAt(this);
            // An expiry of zero or less is shown as a lifetime license.
            if (exp > 0) {
                // Integer division drops the partial day, so 36 hours left shows as 1. Math.max
                // turns a past expiry into 0 instead of a negative count.
                long days = (exp - System.currentTimeMillis()) / (24L * 60 * 60 * 1000);
                t.setText("✓ Licensed  •  expires " + LicenseManager.expiryText(this)
                        + "  (" + Math.max(0, days) + " days left)");
            } else {
                t.setText(getString(R.string.license_line_licensed) + "  •  lifetime");
            }
            t.setTextColor(0xFF29A04E);
        } else {
            t.setText(R.string.license_line_notlicensed);
            t.setTextColor(0xFFD93025);
        }
    }

    private void openDetails(Med m) {
        Intent i = new Intent(this, MedicineActivity.class);
        // The med is passed by its id under "med_id" rather than as an object.
        i.putExtra("med_id", m.id);
        startActivity(i);
    }

    /** Tiny card list shown below the hero. */
    class TodayAdapter extends RecyclerView.Adapter<TodayAdapter.VH> {
        @Override public VH onCreateViewHolder(ViewGroup p, int vt) {
            return new VH(LayoutInflater.from(MainActivity.this).inflate(R.layout.item_med_card, p, false));
        }
        @Override public void onBindViewHolder(VH h, int i) {
            Med m = meds.get(i);
            h.label.setText(m.displayName());
            // The raw dose label is shown here, which may be empty, with no pill-count fallback as
            // on the top card.
            h.dose .setText(m.doseLabel);
            h.time .setText(joinTimes(m.times));
            h.pill.setImageResource(PillArt.res(m.pillColor));
            // The listener captures this row's med, so a tap opens the med that was bound to the
            // row.
            h.card.setOnClickListener(v -> openDetails(m));
        }
        @Override public int getItemCount() { return meds.size(); }
        class VH extends RecyclerView.ViewHolder {
            TextView label, dose, time; ImageView pill; View card;
            VH(View v) {
                super(v);
                label = v.findViewById(R.id.med_name);
                dose  = v.findViewById(R.id.med_dose);
                time  = v.findViewById(R.id.med_time);
                pill  = v.findViewById(R.id.card_pill);
                card  = v;
            }
        }
    }
}
