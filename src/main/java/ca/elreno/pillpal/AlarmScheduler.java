/*
 * Turns each medicine's "HH:mm" dose times into one-shot wake-up alarms that broadcast to
 * AlarmReceiver with the medicine id. scheduleAll works out the next occurrence of each time and
 * registers it through pending. pending's request code comes from the medicine id and the dose
 * index, so scheduling the same dose again replaces its earlier alarm rather than adding a second
 * one.
 */
package ca.elreno.pillpal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;
import java.util.List;

/** Schedules the next alarm for every dose of every medicine. */
public class AlarmScheduler {

    public static final String EXTRA_MED_ID = "med_id";

    /** (Re)schedules every dose of every medicine. Safe to call repeatedly. */
    public static void scheduleAll(Context ctx, List<Med> meds) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        for (Med med : meds) {
            for (int i = 0; i < med.times.size(); i++) {
                // Each entry needs at least two colon-separated numeric parts; a malformed entry
                // throws here and stops the loop before the remaining doses are scheduled.
                String[] p = med.times.get(i).split(":");
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(p[0].trim()));
                cal.set(Calendar.MINUTE, Integer.parseInt(p[1].trim()));
                cal.set(Calendar.SECOND, 0);
                // A time that is now or already past today moves to the next day, e.g. "08:00"
                // scheduled at 09:15 fires at 08:00 tomorrow.
                if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
                    cal.add(Calendar.DAY_OF_YEAR, 1); // tomorrow if already passed
                }
                PendingIntent pi = pending(ctx, med.id, i);
                // canScheduleExactAlarms exists only from API 31; on older versions the exact call
                // is used directly.
                if (Build.VERSION.SDK_INT >= 31 && !am.canScheduleExactAlarms()) {
                    // Fall back to inexact rather than throwing.
                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
                } else {
                    am.setExactAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
                }
            }
        }
    }

    /** Same stable per-(med,dose) PendingIntent id used for scheduling. */
    public static PendingIntent pending(Context ctx, long medId, int doseIdx) {
        Intent intent = new Intent(ctx, AlarmReceiver.class).putExtra(EXTRA_MED_ID, medId);
        // For example, medId 1234567 and dose 2 give (34567 * 10) + 2 = 345672.
        int requestCode = (int) ((medId % 100000) * 10 + doseIdx);
        return PendingIntent.getBroadcast(ctx, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
