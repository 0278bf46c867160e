/*
 * Checks history, caregiver, notification settings and bottom navigation with the clock at about
 * noon. Every test opens its screen fresh, so what the screen shows comes from the medicines and
 * Settings saved beforehand. Saves are confirmed by reading Settings back or by opening the screen
 * again.
 */
package ca.elreno.pillpal;

import static ca.elreno.pillpal.Fixtures.open;
import static ca.elreno.pillpal.Fixtures.startedClass;
import static ca.elreno.pillpal.Fixtures.text;
import static ca.elreno.pillpal.Fixtures.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before public void setUp() { Fixtures.clockAtNoon(); }

    /**
     * Gives the date offset days from today, in the yyyy-MM-dd form the takenLog entries start
     * with.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    private static String status(LinearLayout rows, int i) { return text(rows.getChildAt(i).findViewById(R.id.row_status)); }

    @Test public void historyShowsTakenMissedAndPendingDoses() {
        Med a = Fixtures.med("Losartan", "08:00", "20:00");
        a.takenLog.add(day(0) + " 08:00");
        a.takenLog.add(day(-1) + " 08:00");
        Fixtures.save(a, Fixtures.med("Metformin", "11:00"));
        HistoryActivity h = open(HistoryActivity.class, null);
        LinearLayout today = h.findViewById(R.id.ll_today), yesterday = h.findViewById(R.id.ll_yesterday);

        // Rows follow medicines in saved order, then each medicine's times: Losartan 08:00 was
        // logged, so Taken. Losartan 20:00 is still ahead, so Pending. Metformin 11:00 has passed
        // unlogged, so Missed.
        assertEquals(3, today.getChildCount());
        assertEquals("8:00 AM", text(today.getChildAt(0).findViewById(R.id.row_time)));
        assertEquals("Taken", status(today, 0));
        assertEquals("Pending", status(today, 1));
        assertEquals("Missed", status(today, 2));
        assertEquals(2, yesterday.getChildCount());
        assertEquals("Taken", status(yesterday, 0));
        // Yesterday's 20:00 was not logged, so it shows as Missed.
        assertEquals("Missed", status(yesterday, 1));
    }

    @Test public void historyWithoutMedicinesSaysSo() {
        HistoryActivity h = open(HistoryActivity.class, null);
        // With no medicines saved, today holds a single text row saying so.
        assertEquals("No medicines scheduled today", text(((LinearLayout) h.findViewById(R.id.ll_today)).getChildAt(0)));
    }

    @Test public void caregiverSavesTheAddressAndShowsTheRecipient() {
        CaregiverActivity c = open(CaregiverActivity.class, null);
        assertEquals("+1 (555) 010-2000", text(c, R.id.rv_phone));
        c.findViewById(R.id.btn_edit_address).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(" 12 Elm Street ");
        // The entered address is stored trimmed. Running the looper finishes the dialog's
        // handling, and a second open of the screen shows the address read back from storage.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12 Elm Street", text(c, R.id.tv_address));
        assertEquals("12 Elm Street", text(open(CaregiverActivity.class, null), R.id.tv_address));

        // Tapping rg_notify opens the notification settings.
        c.findViewById(R.id.rg_notify).performClick();
        assertEquals(NotificationsActivity.class.getName(), startedClass(shadowOf(c).getNextStartedActivity()));
    }

    @Test public void notificationSettingsLoadAndSave() {
        Settings.save(app, false, true, true, true, false, "+1 555 0100");
        NotificationsActivity n = open(NotificationsActivity.class, null);
        assertFalse(((Checkable) n.findViewById(R.id.sw_missed)).isChecked());
        assertTrue(((Checkable) n.findViewById(R.id.sw_push)).isChecked());
        assertEquals("+1 555 0100", text(n, R.id.in_phone));

        ((Checkable) n.findViewById(R.id.sw_sms)).setChecked(true);
        // Turning SMS on asks for SEND_SMS straight away.
        assertArrayEquals(new String[]{Manifest.permission.SEND_SMS},
                shadowOf(n).getLastRequestedPermission().requestedPermissions);
        // A blank phone entry is not kept; the recipient reads back as the number the caregiver
        // screen shows. Save also finishes the screen.
        type(n, R.id.in_phone, " ");
        n.findViewById(R.id.btn_save).performClick();
        assertTrue(Settings.smsEnabled(app));
        assertFalse(Settings.notifyMissed(app));
        assertEquals("+1 (555) 010-2000", Settings.smsRecipient(app));
        assertTrue(n.isFinishing());
    }

    @Test public void bottomNavigationStartsEveryOtherTab() {
        // screens and tabs are index-aligned, so tab t belongs to screen t.
        Class<?>[] screens = {MainActivity.class, MedicinesActivity.class, HistoryActivity.class, CaregiverActivity.class};
        int[] tabs = {R.id.nav_home, R.id.nav_medicines, R.id.nav_history, R.id.nav_caregiver};
        for (int s = 0; s < screens.length; s++) {
            Activity a = open(screens[s].asSubclass(Activity.class), null);
            while (shadowOf(a).getNextStartedActivity() != null) { } // the licence screen over home
            for (int t = 0; t < tabs.length; t++) {
                a.findViewById(tabs[t]).performClick();
                String started = startedClass(shadowOf(a).getNextStartedActivity());
                // A screen's own tab starts nothing; every other tab starts its screen.
                if (s == t) assertNull(started);
                else assertEquals(screens[t].getName(), started);
            }
        }
    }
}
