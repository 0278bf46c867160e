package ca.elreno.pillpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before public void setUp() { Fixtures.clockAtNoon(); }

    private MainActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ca.elreno.pillpal");
        return Fixtures.open(MainActivity.class, launcher);
    }

    @Test public void launcherStartsHomeWithTodaysMedicinesAndNextDose() {
        Fixtures.save(Fixtures.med("Losartan", "20:00"), Fixtures.med("Metformin", "13:00"));
        MainActivity home = launch();

        assertEquals("Good day, Friend!", ((TextView) home.findViewById(R.id.greeting)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.date_line)).getText().toString().matches("\\w+day, \\w+ \\d+"));
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.rv)).getAdapter().getItemCount());
        assertEquals("Metformin", ((TextView) home.findViewById(R.id.next_name)).getText().toString());
        assertEquals("1:00 PM", ((TextView) home.findViewById(R.id.next_time)).getText().toString());
        // The licence screen opens over the home screen while unlicensed.
        assertEquals(LicenseActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void viewAllOpensTodaysScheduleWithADismissibleTip() {
        Fixtures.save(Fixtures.med("Losartan", "20:00", "08:00"), Fixtures.med("Metformin", "13:00"));
        MainActivity home = launch();
        shadowOf(home).getNextStartedActivity();
        home.findViewById(R.id.open_schedule).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), open.getComponent().getClassName());

        ScheduleActivity s = Fixtures.open(ScheduleActivity.class, open);
        assertEquals(((TextView) home.findViewById(R.id.date_line)).getText(), ((TextView) s.findViewById(R.id.date_line)).getText());
        RecyclerView rv = s.findViewById(R.id.rv);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("8:00 PM", Fixtures.text(Fixtures.row(rv, 0).findViewById(R.id.med_time)));
        assertEquals("1:00 PM", Fixtures.text(Fixtures.row(rv, 1).findViewById(R.id.med_time)));
        s.findViewById(R.id.btn_tip_close).performClick();
        assertEquals(View.GONE, s.findViewById(R.id.tip_card).getVisibility());
    }

    @Test public void callCaregiverDialsTheRecipientsDigits() {
        MainActivity home = launch();
        shadowOf(home).getNextStartedActivity();
        home.findViewById(R.id.call_caregiver).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550102000", dial.getDataString());
    }
}
