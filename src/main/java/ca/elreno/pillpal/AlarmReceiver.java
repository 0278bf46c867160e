package ca.elreno.pillpal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import java.util.Collections;

/** Fires at a scheduled time and shows the reminder notification. */
public class AlarmReceiver extends BroadcastReceiver {

    public static final String CHANNEL_ID = "pill_reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields -1, so the lookup below finds no medicine unless one has that id,
        // and nothing is shown.
        long medId = intent.getLongExtra(AlarmScheduler.EXTRA_MED_ID, -1);
        Med med = null;
        for (Med m : Med.loadAll(context)) if (m.id == medId) { med = m; break; }
        if (med == null) return; // medicine was deleted — nothing to show

        NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not replace it, so it is safe to do this on
        // every alarm.
        nm.createNotificationChannel(new NotificationChannel(
                CHANNEL_ID, "Pill Reminders", NotificationManager.IMPORTANCE_HIGH));

        // Tapping the notification opens the reminder popup.
        Intent popup = new Intent(context, ReminderPopupActivity.class)
                .putExtra(AlarmScheduler.EXTRA_MED_ID, medId)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // One notification slot per medicine: a newer reminder replaces an older one, e.g. id
        // 1234567 gives 34567. Ids equal mod 100000 share a slot.
        int nid = (int) (medId % 100000);
        PendingIntent pi = PendingIntent.getActivity(context, nid, popup,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String title = "Time to take " + med.name + "! \uD83D\uDC8A";
        String body = med.pillsPerDose + " pill(s)";
        if (med.needsRefill()) body += " — ⚠️ only " + med.pillsLeft + " left, time to refill!";

        NotificationCompat.Builder b = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher_fg)
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setAutoCancel(true)
                .setContentIntent(pi)
                // Full-screen intent so it wakes the screen on top of other apps.
                .setFullScreenIntent(pi, true);
        // Posting under nid replaces any reminder already shown for this medicine.
        nm.notify(nid, b.build());
        // Alarms are one-shot: set the next one for each of this medicine's doses. The other
        // medicines' alarms are still set.
        AlarmScheduler.scheduleAll(context, Collections.singletonList(med));
    }
}
