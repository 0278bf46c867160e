/*
 * Runs the medicine list, editor and details screens end to end with the clock at about noon. Each
 * test opens a screen with the fixtures, acts on its views, and catches the activity it starts
 * with shadowOf. It then opens that activity with the caught intent, chaining the screens as the
 * app does. Results are checked in what Med.loadAll reads back from storage and in the alarms held
 * by the shadow AlarmManager, not only in the views.
 */
package ca.elreno.pillpal;

import static ca.elreno.pillpal.Fixtures.open;
import static ca.elreno.pillpal.Fixtures.row;
import static ca.elreno.pillpal.Fixtures.startedClass;
import static ca.elreno.pillpal.Fixtures.text;
import static ca.elreno.pillpal.Fixtures.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MedicineJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before public void setUp() { Fixtures.clockAtNoon(); }

    @Test public void addMedicineFromTheListSavesItAndSchedulesItsAlarms() {
        MedicinesActivity list = open(MedicinesActivity.class, null);
        list.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        MedEditActivity edit = open(MedEditActivity.class, add);
        // A new medicine has nothing to delete yet, so its delete button starts disabled.
        assertFalse(edit.findViewById(R.id.btn_delete).isEnabled());

        type(edit, R.id.in_name, "Metformin");
        // Each bad field is rejected with its own toast: first an impossible hour with a name
        // present, then a valid time with an empty name. Neither attempt writes anything to
        // storage.
        type(edit, R.id.in_time, "25:00");
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid time"));
        type(edit, R.id.in_name, "");
        type(edit, R.id.in_time, "8:00");
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please enter a name"));
        assertTrue(Med.loadAll(app).isEmpty());

        type(edit, R.id.in_name, "Metformin");
        type(edit, R.id.in_strength, "500mg");
        // Mixed 12- and 24-hour entries are stored as 24-hour HH:mm in entry order, so "8:30 pm"
        // becomes 20:30 and "8:00" becomes 08:00.
        type(edit, R.id.in_time, "8:30 pm, 8:00");
        // Tapping sw2 is what makes the saved pillColor 2, as checked below.
        edit.findViewById(R.id.sw2).performClick();
        edit.findViewById(R.id.btn_save).performClick();

        List<Med> all = Med.loadAll(app);
        assertEquals(1, all.size());
        Med m = all.get(0);
        // displayName joins the name and strength with a single space.
        assertEquals("Metformin 500mg", m.displayName());
        assertEquals(Arrays.asList("20:30", "08:00"), m.times);
        assertEquals(30, m.pillsLeft);
        assertEquals(2, m.pillColor);
        // One alarm is scheduled per dose time, so two times give two alarms. A valid save also
        // finishes the editor.
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        assertTrue(edit.isFinishing());
    }

    @Test public void listShowsSearchesAndOpensMedicines() {
        Med losartan = Fixtures.med("Losartan", "08:00", "20:00");
        losartan.note = "for blood pressure";
        Fixtures.save(losartan, Fixtures.med("Metformin", "20:30"));
        MedicinesActivity list = open(MedicinesActivity.class, null);
        RecyclerView rv = list.findViewById(R.id.rv);

        assertEquals("Losartan", text(row(rv, 0).findViewById(R.id.med_name)));
        // Times show in 12-hour form, joined by two spaces, a bullet and two spaces.
        assertEquals("8:00 AM  •  8:00 PM", text(row(rv, 0).findViewById(R.id.med_time)));
        assertEquals("1 tablet", text(row(rv, 1).findViewById(R.id.med_dose)));

        // Search ignores case and also looks at the note: "PRESSURE" matches only Losartan,
        // through its note "for blood pressure".
        type(list, R.id.search, "PRESSURE");
        assertEquals(1, rv.getAdapter().getItemCount());
        type(list, R.id.search, "aspirin");
        assertEquals(0, rv.getAdapter().getItemCount());
        // The empty view shows when nothing matches and hides again once "metf" matches Metformin,
        // which then sits at position 0.
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
        type(list, R.id.search, "metf");
        assertEquals(View.GONE, list.findViewById(R.id.empty).getVisibility());

        // Tapping a row opens the details screen for that row's medicine, passed through the
        // started intent.
        row(rv, 0).performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(MedicineActivity.class.getName(), startedClass(details));
        assertEquals("Metformin", text(open(MedicineActivity.class, details), R.id.det_name));
    }

    @Test public void detailsMarkTakenRecordsTheDoseAndConfirms() {
        Med m = Fixtures.med("Losartan", "08:00", "20:00");
        m.strength = "50mg";
        m.pillsPerDose = 2;
        Fixtures.save(m);
        // The details screen finds its medicine through the long "med_id" extra.
        MedicineActivity details = open(MedicineActivity.class, new Intent().putExtra("med_id", m.id));

        assertEquals("Losartan 50mg", text(details, R.id.det_name));
        assertEquals("1 tablet", text(details, R.id.det_dose));
        assertEquals("8:00 AM", text(details, R.id.det_time));
        assertEquals("🗓  Every Day", text(details, R.id.det_how_often));
        // This medicine has no note, so the note card is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.note_card).getVisibility());

        // At noon the dose is logged against 08:00, the latest slot already past. pillsPerDose 2
        // is taken off 30, leaving 28.
        details.findViewById(R.id.btn_taken).performClick();
        Med saved = Fixtures.load(m.id);
        assertEquals(28, saved.pillsLeft);
        assertEquals(1, saved.takenLog.size());
        assertTrue(saved.takenLog.iterator().next().endsWith(" 08:00"));

        Intent taken = shadowOf(details).getNextStartedActivity();
        assertEquals(TakenActivity.class.getName(), startedClass(taken));
        TakenActivity done = open(TakenActivity.class, taken);
        assertEquals("Losartan 50mg", text(done, R.id.tk_name));
        assertEquals("1 tablet", text(done, R.id.tk_dose));
        // The confirmation shows the time of the tap, not the slot, so with the clock near noon it
        // reads 12:0x PM.
        assertTrue(text(done, R.id.tk_time).matches("12:0\\d PM"));
        done.findViewById(R.id.btn_done).performClick();
        assertTrue(done.isFinishing());
    }

    @Test public void longPressEditsAndDeletesAMedicine() {
        Med m = Fixtures.med("Losartan", "08:00");
        m.pillsLeft = 0;
        Fixtures.save(m);
        // Keeps the controller so the list can be paused and resumed later to bring it up to date
        // with storage.
        ActivityController<MedicinesActivity> list = Robolectric.buildActivity(MedicinesActivity.class).setup();
        RecyclerView rv = list.get().findViewById(R.id.rv);

        // A long press opens the editor for that medicine, filled with its saved values; times
        // appear in their stored 24-hour form.
        row(rv, 0).performLongClick();
        MedEditActivity edit = open(MedEditActivity.class, shadowOf(list.get()).getNextStartedActivity());
        assertEquals("Edit Medicine", text(edit, R.id.tv_title));
        assertEquals("Losartan", text(edit, R.id.in_name));
        assertEquals("08:00", text(edit, R.id.in_time));
        type(edit, R.id.in_name, "Lisinopril");
        type(edit, R.id.in_time, "9:15 PM");
        // Saving an edit keeps the same id and replaces the record instead of adding one.
        // pillsLeft stays 0, so an edit does not reset stock to the new-medicine count of 30.
        edit.findViewById(R.id.btn_save).performClick();
        List<Med> all = Med.loadAll(app);
        assertEquals(1, all.size());
        assertEquals(m.id, all.get(0).id);
        assertEquals("Lisinopril", all.get(0).name);
        assertEquals(Arrays.asList("21:15"), all.get(0).times);
        assertEquals(0, all.get(0).pillsLeft);

        // Pause and resume bring the list back in line with storage, so the next long press opens
        // the edited record.
        list.pause().resume();
        row(rv, 0).performLongClick();
        edit = open(MedEditActivity.class, shadowOf(list.get()).getNextStartedActivity());
        edit.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the dialog's confirm handling finish before storage is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Med.loadAll(app).isEmpty());
        list.pause().resume();
        // After the delete and another resume, the list holds no rows.
        assertEquals(0, rv.getAdapter().getItemCount());
    }
}
