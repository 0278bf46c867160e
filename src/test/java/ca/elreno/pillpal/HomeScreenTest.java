/*
 * Drives the home screen through Robolectric with the clock set to about noon. Each test saves
 * medicines through the shared fixtures, launches MainActivity with the package's launcher intent,
 * and then reads its views and the intents it started. On every unlicensed launch the licence
 * screen is started over home, so a test that goes on to tap something first drains that intent;
 * the next intent it reads is then the one its tap started.
 */
package ca.elreno.pillpal;

import static ca.elreno.pillpal.Fixtures.open;
import static ca.elreno.pillpal.Fixtures.row;
import static ca.elreno.pillpal.Fixtures.startedClass;
import static ca.elreno.pillpal.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Noon puts 08:00 in the past and 13:00 and 20:00 later today, and the next-dose checks depend
     * on that split.
     */
    @Before public void setUp() { Fixtures.clockAtNoon(); }

    private MainActivity launch() {
        // Uses the package's real launcher intent rather than a plain start, so the activity opens
        // the way the home icon would open it.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ca.elreno.pillpal");
        return open(MainActivity.class, launcher);
    }

    @Test public void launcherStartsHomeWithTodaysMedicinesAndNextDose() {
        Fixtures.save(Fixtures.med("Losartan", "20:00"), Fixtures.med("Metformin", "13:00"));
        MainActivity home = launch();

        assertEquals("Good day, Friend!", text(home, R.id.greeting));
        assertTrue(text(home, R.id.date_line).matches("\\w+day, \\w+ \\d+"));
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.rv)).getAdapter().getItemCount());
        // At noon the 13:00 dose comes before 20:00, so Metformin is the next dose even though
        // Losartan was saved first.
        assertEquals("Metformin", text(home, R.id.next_name));
        assertEquals("1:00 PM", text(home, R.id.next_time));
        // The licence screen opens over the home screen while unlicensed.
        assertEquals(LicenseActivity.class.getName(), startedClass(shadowOf(home).getNextStartedActivity()));
    }

    @Test public void viewAllOpensTodaysScheduleWithADismissibleTip() {
        Fixtures.save(Fixtures.med("Losartan", "20:00", "08:00"), Fixtures.med("Metformin", "13:00"));
        MainActivity home = launch();
        // Discards the licence screen's intent so that the next started activity read is the
        // schedule.
        shadowOf(home).getNextStartedActivity();
        home.findViewById(R.id.open_schedule).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), startedClass(open));

        ScheduleActivity s = open(ScheduleActivity.class, open);
        assertEquals(text(home, R.id.date_line), text(s, R.id.date_line));
        RecyclerView rv = s.findViewById(R.id.rv);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Rows keep the saved order, Losartan then Metformin, so the 1:00 PM dose sits second
        // although it comes first in the day.
        assertEquals("8:00 PM", text(row(rv, 0).findViewById(R.id.med_time)));
        assertEquals("1:00 PM", text(row(rv, 1).findViewById(R.id.med_time)));
        s.findViewById(R.id.btn_tip_close).performClick();
        assertEquals(View.GONE, s.findViewById(R.id.tip_card).getVisibility());
    }

    @Test public void callCaregiverDialsTheRecipientsDigits() {
        MainActivity home = launch();
        // Drains the licence screen's intent, as in the other tests, so the dial intent is the
        // next one read.
        shadowOf(home).getNextStartedActivity();
        home.findViewById(R.id.call_caregiver).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed for this button.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550102000", dial.getDataString());
    }
}
