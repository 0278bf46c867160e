/*
 * Follows a reminder from alarm to popup, and checks the low-stock alerts, against Robolectric
 * shadows for notifications, alarms and SMS. The tests call AlarmReceiver.onReceive and
 * Med.checkLowStock directly. They then read the posted notifications, the pending intents those
 * carry, the scheduled alarms and the sent SMS parts from the shadows. The clock is held near noon
 * so that trigger times can be checked as distances from now.
 */
package ca.elreno.pillpal;

import static ca.elreno.pillpal.Fixtures.open;
import static ca.elreno.pillpal.Fixtures.startedClass;
import static ca.elreno.pillpal.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notes =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    /**
     * Shadow of the default SmsManager; it records the last multipart text sent.
     */
    private final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

    @Before public void setUp() { Fixtures.clockAtNoon(); }

    @Test public void alarmPostsReminderWhosePopupTakesSnoozesOrSkips() {
        Med m = Fixtures.med("Losartan", "08:00");
        m.pillsLeft = 6;
        m.notifiedLow = true;
        Fixtures.save(m);

        // An id that no saved medicine has posts no notification.
        new AlarmReceiver().onReceive(app, new Intent().putExtra(AlarmScheduler.EXTRA_MED_ID, 42L));
        assertEquals(0, notes.size());
        new AlarmReceiver().onReceive(app, new Intent().putExtra(AlarmScheduler.EXTRA_MED_ID, m.id));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // A real reminder schedules the next one. With the clock at about 12:00 plus a few
        // seconds, 08:00 next morning is just under 20 hours away.
        assertEquals(1, alarms.getScheduledAlarms().size());
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarms.getScheduledAlarms().get(0).getTriggerAtMs());
        assertEquals(8, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, next.get(Calendar.MINUTE));
        long ahead = next.getTimeInMillis() - System.currentTimeMillis();
        assertTrue(ahead > 19 * 3_600_000L && ahead <= 20 * 3_600_000L);
        Notification n = notes.getAllNotifications().get(0);
        assertEquals(AlarmReceiver.CHANNEL_ID, n.getChannelId());
        assertTrue(n.extras.getString(Notification.EXTRA_TITLE).startsWith("Time to take Losartan!"));
        // Tapping the notification opens the popup for the same medicine.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ReminderPopupActivity.class.getName(), startedClass(tap));

        ReminderPopupActivity p = open(ReminderPopupActivity.class, tap);
        assertEquals("Losartan", text(p, R.id.popup_med));
        assertEquals("8:00 AM", text(p, R.id.popup_time));
        // The popup subtitle joins the dose label and the pills left with a bullet.
        assertEquals("1 tablet  •  6 left in bottle", text(p, R.id.popup_sub));
        p.findViewById(R.id.btn_skip).performClick();
        assertTrue(p.isFinishing());
        // Skip finishes the popup and leaves the stock at 6.
        assertEquals(6, Fixtures.load(m.id).pillsLeft);

        p = open(ReminderPopupActivity.class, tap);
        p.findViewById(R.id.btn_snooze).performClick();
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        // Snooze adds a second alarm, 9 to 10 minutes ahead, next to the daily one.
        assertEquals(2, set.size());
        ahead = set.get(0).getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(ahead > 9 * 60_000L && ahead <= 10 * 60_000L);

        p = open(ReminderPopupActivity.class, tap);
        p.findViewById(R.id.btn_taken).performClick();
        assertTrue(p.isFinishing());
        Med taken = Fixtures.load(m.id);
        // Taken removes one pill, 6 to 5, logs the dose, and leaves a notification posted under id
        // 9999.
        assertEquals(5, taken.pillsLeft);
        assertEquals(1, taken.takenLog.size());
        assertNotNull(notes.getNotification(9999));
    }

    @Test public void lowStockAlertsOncePerRefillByPushAndSms() {
        // Grants SEND_SMS so the SMS path is actually tried.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        Med low = Fixtures.med("Losartan", "08:00");
        low.pillsLeft = 4;
        Med half = Fixtures.med("Metformin", "20:00");
        half.pillsLeft = 15;
        // 15 of a 30-pill capacity is what the half-stock check below expects to flag, and 4 pills
        // is what it expects to flag as low.
        half.pillsCapacity = 30;
        Fixtures.save(low, half);

        // The host has no SMS service, so both alerts are posted but stay due for the next check.
        open(MedicinesActivity.class, null);
        assertEquals(2, notes.size());
        assertFalse(Fixtures.load(low.id).notifiedLow);
        assertFalse(Fixtures.load(half.id).notifiedHalf);

        // Give the host an SMS service that takes every message.
        TelephonyManager.disableServiceHandleCaching();
        // The null proxy answers every ISms call without doing anything, so the send no longer
        // fails.
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createNullProxy(ISms.class));
        Med.checkLowStock(app);
        // After a successful send, both flags are set and no further notifications are added; the
        // count stays at 2.
        assertEquals(2, notes.size());
        assertTrue(Fixtures.load(low.id).notifiedLow);
        assertTrue(Fixtures.load(half.id).notifiedHalf);
        ShadowSmsManager.TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
        assertEquals("+15550102000", sent.getDestinationAddress());
        // The text is longer than one SMS, so it goes in parts and arrives whole.
        assertTrue(sent.getParts().size() > 1);
        assertTrue(String.join("", sent.getParts()).endsWith("Your caregiver at +1 (555) 010-2000 has been alerted."));

        sms.clearLastSentMultipartTextMessageParams();
        // With both flags set, a second check neither posts nor sends anything.
        Med.checkLowStock(app);
        assertEquals(2, notes.size());
        assertNull(sms.getLastSentMultipartTextMessageParams());

        // Saving Aspirin replaces the whole stored list. Under these settings its low stock is
        // marked as alerted, yet it adds no notification and sends no SMS.
        Settings.save(app, true, true, true, false, false, "+1 555 0100");
        Med other = Fixtures.med("Aspirin", "09:00");
        other.pillsLeft = 2;
        Fixtures.save(other);
        Med.checkLowStock(app);
        assertTrue(Fixtures.load(other.id).notifiedLow);
        assertEquals(2, notes.size());
        assertNull(sms.getLastSentMultipartTextMessageParams());
    }
}
