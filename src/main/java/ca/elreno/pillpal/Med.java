package ca.elreno.pillpal;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One prescription. Plain POJO with JSON serialization for offline persistence.
 */
public class Med {
    public long id;
    public String name;            // "Losartan", "Metformin", etc.
    public String strength = "";   // "50mg"
    public String doseLabel = "";  // "1 tablet twice a day"
    public List<String> times = new ArrayList<>(); // ["08:00","20:00"]
    public String howOften = "Every Day";
    public String note = "";

    /** Pills taken each scheduled dose. */
    public int pillsPerDose = 1;
    /** Remaining pill count — displayed and decremented by {@link #recordTaken}. */
    public int pillsLeft;
    /** Index into PillArt.RES. */
    public int pillColor = -1;
    /** Capacity for the "below half" warning: when pillsLeft <= capacity/2 → warn. */
    public int pillsCapacity = 0;
    /** Has the half-capacity warning already been sent once for this refill? */
    public boolean notifiedHalf = false;
    /** Has the low-stock refill alert already been sent for this refill? */
    public boolean notifiedLow = false;

    /** Doses marked as taken. Each entry is "yyyy-MM-dd HH:mm". */
    public java.util.Set<String> takenLog = new java.util.HashSet<>();

    /**
     * This uses the same threshold of 5 as the refill alert in checkLowStock.
     */
    public boolean needsRefill() { return pillsLeft <= 5; }

    public String displayName() {
        return (strength == null || strength.isEmpty()) ? name : name + " " + strength;
    }

    // ---------- persistence ----------

    private static java.io.File file(Context c) {
        return new java.io.File(c.getFilesDir(), "meds.json");
    }

    /**
     * The whole file is overwritten with this list. Failures are only logged.
     */
    public static void saveAll(Context c, List<Med> meds) {
        try {
            JSONArray arr = new JSONArray();
            for (Med m : meds) arr.put(toJson(m));
            try (FileOutputStream fos = new FileOutputStream(file(c))) {
                fos.write(arr.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            Log.i("PillPalDebug", "saved " + meds.size() + " meds to " + file(c).getAbsolutePath());
        } catch (Exception e) {
            Log.e("PillPalDebug", "saveAll failed: " + e, e);
        }
    }

    private static JSONObject toJson(Med m) throws Exception {
        JSONObject o = new JSONObject();
        o.put("id", m.id);
        o.put("name", m.name);
        o.put("strength", m.strength);
        o.put("doseLabel", m.doseLabel);
        o.put("times", new JSONArray(m.times));
        o.put("howOften", m.howOften);
        o.put("note", m.note);
        o.put("pillsPerDose", m.pillsPerDose);
        o.put("pillsLeft", m.pillsLeft);
        o.put("pillColor", m.pillColor);
        o.put("pillsCapacity", m.pillsCapacity);
        o.put("notifiedHalf", m.notifiedHalf);
        o.put("notifiedLow", m.notifiedLow);
        // The set becomes a list for JSON, and its order is not kept.
        o.put("takenLog", new JSONArray(new ArrayList<>(m.takenLog)));
        return o;
    }

    public static List<Med> loadAll(Context c) {
        List<Med> out = new ArrayList<>();
        try {
            byte[] buf = new byte[65536];
            // The bytes are decoded once, at the end, so a character split between reads stays whole.
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try (java.io.FileInputStream fis = new java.io.FileInputStream(file(c))) {
                int n;
                while ((n = fis.read(buf)) > 0) bytes.write(buf, 0, n);
            }
            // A missing or unreadable file ends up in the catch below. Entries parsed before an
            // error are still returned.
            JSONArray arr = new JSONArray(new String(bytes.toByteArray(), java.nio.charset.StandardCharsets.UTF_8));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                Med m = new Med();
                // Missing keys take the opt defaults: 0 for numbers and "" for strings.
                m.id = o.optLong("id");
                m.name = o.optString("name");
                m.strength = o.optString("strength");
                m.doseLabel = o.optString("doseLabel");
                // This default matches the field default, so old entries without the key read the
                // same.
                m.howOften = o.optString("howOften", "Every Day");
                m.note = o.optString("note");
                JSONArray ts = o.optJSONArray("times");
                if (ts != null) for (int j = 0; j < ts.length(); j++) m.times.add(ts.getString(j));
                m.pillsPerDose = o.optInt("pillsPerDose", 1);
                m.pillsLeft = o.optInt("pillsLeft");
                m.pillColor = o.optInt("pillColor", -1);
                m.pillsCapacity = o.optInt("pillsCapacity", 0);
                m.notifiedHalf = o.optBoolean("notifiedHalf", false);
                m.notifiedLow  = o.optBoolean("notifiedLow", false);
                JSONArray tl = o.optJSONArray("takenLog");
                if (tl != null) for (int j = 0; j < tl.length(); j++) m.takenLog.add(tl.getString(j));
                out.add(m);
            }
        } catch (Exception e) { Log.e("PillPalDebug", "loadAll failed: " + e, e); }
        return out;
    }

    /**
     * Masking the sign bit keeps ids non-negative with 63 random bits.
     */
    public static long newId() { return UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE; }

    // ---------- taken log ----------

    public static void recordTaken(Context c, long medId) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        java.text.SimpleDateFormat dt = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        String day = dt.format(cal.getTime());
        int nowMin = cal.get(java.util.Calendar.HOUR_OF_DAY) * 60 + cal.get(java.util.Calendar.MINUTE);
        // This works on a fresh copy from disk and saves it back. Lists loaded earlier by callers
        // do not see the change.
        List<Med> all = loadAll(c);
        for (Med m : all) if (m.id == medId) {
            // Pick the scheduled time whose value is <= current time AND is the LATEST
            // such time. If user takes at 14:30 and schedule is [10:00, 14:00], picks 14:00.
            // If nothing is before now (e.g. only 20:00 in schedule and it's 8am), use the
            // first scheduled time so the entry is still anchored to the schedule.
            String bestT = null;
            int bestM = Integer.MIN_VALUE;
            for (String t : m.times) {
                try {
                    String[] p = t.split(":");
                    int sched = Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
                    if (sched <= nowMin && sched > bestM) { bestM = sched; bestT = t; }
                } catch (Exception ignored) {}
            }
            if (bestT == null && !m.times.isEmpty()) bestT = m.times.get(0);
            // takenLog is a set, so a second tap for the same slot on the same day adds no entry.
            // The decrement below still runs on every tap, takes at least one pill even when
            // pillsPerDose is 0 or less, and never goes below zero.
            if (bestT != null) m.takenLog.add(day + " " + bestT);
            // One tap = one dose worth of pills
            m.pillsLeft = Math.max(0, m.pillsLeft - Math.max(1, m.pillsPerDose));
        }
        saveAll(c, all);
        // This runs after saveAll because checkLowStock reloads from the file.
        checkLowStock(c);
    }

    /** Picks the color currently least-used on the master list (index into PillArt.RES). */
    public static int pickColor(List<Med> all) {
        int[] counts = new int[PillArt.RES.length];
        // Colors outside the table, including the -1 default, are not counted.
        for (Med m : all) if (m.pillColor >= 0 && m.pillColor < counts.length) counts[m.pillColor]++;
        int best = 0;
        // Strict < sends ties to the lowest index. With no meds this returns 0.
        for (int i = 1; i < counts.length; i++) if (counts[i] < counts[best]) best = i;
        return best;
    }

    // ---------- low stock alerts ----------

    /** Evaluates all meds: <=5 pills → refill alert; <=cap/2 (first time) → warning.
     *  Sends both push notifications (if enabled) and SMS (if enabled). */
    public static void checkLowStock(Context c) {
        List<Med> all = loadAll(c);
        boolean changed = false;
        for (Med m : all) {
            // The number in the alert text comes from a string resource. The SMS itself goes to
            // Settings.smsRecipient.
            String caregiverPhone = c.getString(R.string.caregiver_phone);
            // The low alert is checked first, and else-if allows one alert per med per call. With
            // capacity 30 and 4 left, the first call sends the low alert and a later call sends
            // the half warning, because notifiedHalf is still false.
            // A flag stays unset when the SMS could not be sent, so a later call tries again.
            if (m.pillsLeft <= 5 && !m.notifiedLow) {
                m.notifiedLow = notifyLow(c, m.displayName() + " almost empty",
                    "Only " + m.pillsLeft + " left. Ask your caregiver at " + caregiverPhone + " to refill today.");
                changed = true;
            } else if (m.pillsCapacity > 0 && m.pillsLeft <= m.pillsCapacity / 2 && !m.notifiedHalf) {
                m.notifiedHalf = notifyLow(c, m.displayName() + " below half",
                    m.pillsLeft + " of " + m.pillsCapacity + " left. Your caregiver at " + caregiverPhone + " has been alerted.");
                changed = true;
            }
        }
        // The file is rewritten only when an alert was sent or tried.
        if (changed) saveAll(c, all);
    }

    /** Returns false only when the SMS was due and could not be sent. */
    private static boolean notifyLow(Context c, String title, String body) {
        // Push notification
        if (Settings.pushEnabled(c)) {
            NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel with an existing id is allowed by Android, so this can run on
            // every alert.
            NotificationChannel ch = new NotificationChannel("caregiver", "Caregiver alerts", NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(ch);
            NotificationCompat.Builder b = new NotificationCompat.Builder(c, "caregiver")
                .setSmallIcon(R.drawable.ic_launcher_fg)
                .setContentTitle(title).setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_HIGH).setAutoCancel(true);
            // The tag comes from the title and the id is fixed, so an alert with the same title
            // replaces the earlier one, while different titles stack.
            nm.notify("caregiver-low-" + title.hashCode(), 1001, b.build());
        }
        // SMS
        if (Settings.smsEnabled(c) && c.checkSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            try {
                String num = Settings.smsRecipient(c).replaceAll("[^0-9+]", "");
                // This return skips only the SMS. Any push notification has already been posted.
                if (num.isEmpty()) return true;
                // A text longer than one SMS is sent in parts.
                android.telephony.SmsManager sms = android.telephony.SmsManager.getDefault();
                sms.sendMultipartTextMessage(num, null,
                    sms.divideMessage(c.getString(R.string.app_name) + ": " + title + " — " + body), null, null);
            } catch (Exception e) {
                Log.e("PillPalDebug", "caregiver SMS failed: " + e, e);
                return false;
            }
        }
        return true;
    }
}
