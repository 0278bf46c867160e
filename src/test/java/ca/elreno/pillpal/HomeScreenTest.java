package ca.elreno.pillpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before public void setUp() { Fixtures.clockAtNoon(); }

    private MainActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ca.elreno.pillpal");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        return c.get();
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
}
