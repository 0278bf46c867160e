/*
 * Checks the plain rules beneath the screens: time parsing and 12-hour formatting, a saved
 * record's round trip through storage, which slot a taken dose is logged against, and colour
 * picking. Only the taken-dose test depends on the time of day, so only it sets the noon clock.
 */
package ca.elreno.pillpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test public void parseTimesTakesTwelveAndTwentyFourHourTimesAndRejectsBadTokens() {
        // Tokens are split on commas with spaces trimmed; 12:05 AM becomes 00:05 and 12:00 PM
        // stays 12:00.
        assertEquals(Arrays.asList("20:30", "00:05", "12:00", "07:00"), MedEditActivity.parseTimes("8:30 pm, 12:05 AM,12:00 PM, 7:00"));
        // A single bad token rejects the whole input with null. Bad tokens include an out-of-range
        // hour or minute, an empty token between commas, and a missing minutes part.
        assertNull(MedEditActivity.parseTimes("24:00"));
        assertNull(MedEditActivity.parseTimes("8:60"));
        assertNull(MedEditActivity.parseTimes("8:00,,9:00"));
        assertNull(MedEditActivity.parseTimes("8 am"));
    }

    @Test public void ampmMapsMidnightAndNoon() {
        assertEquals("12:30 AM", MainActivity.ampm("00:30"));
        assertEquals("12:00 PM", MainActivity.ampm("12:00"));
        assertEquals("1:05 PM", MainActivity.ampm("13:05"));
        // Input that is not a time comes back unchanged.
        assertEquals("soon", MainActivity.ampm("soon"));
    }

    @Test public void savedMedicineLoadsBackWithEveryField() {
        Med m = Fixtures.med("Losartan", "08:00", "20:00");
        m.strength = "50mg"; m.howOften = "Weekdays"; m.note = "with food"; m.pillsPerDose = 2;
        m.pillColor = 1; m.pillsCapacity = 60; m.notifiedHalf = true; m.takenLog.add("2026-12-16 08:00");
        Fixtures.save(m);
        Med back = Med.loadAll(app).get(0);
        // Comparing two lists checks every field in one assertion; notifiedLow comes back false
        // because it was never set.
        assertEquals(Arrays.asList(m.id, "Losartan 50mg", "1 tablet", m.times, "Weekdays", "with food", 2, 30, 1, 60, true, false, m.takenLog),
                Arrays.asList(back.id, back.displayName(), back.doseLabel, back.times, back.howOften, back.note, back.pillsPerDose,
                        back.pillsLeft, back.pillColor, back.pillsCapacity, back.notifiedHalf, back.notifiedLow, back.takenLog));
    }

    @Test public void recordTakenLogsTheLatestPastSlotOrElseTheFirst() {
        Fixtures.clockAtNoon();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        Med past = Fixtures.med("Losartan", "08:00", "11:00", "20:00");
        // No Metformin slot has passed at noon, so the first one listed, 21:00, is logged even
        // though 20:00 is earlier.
        Med later = Fixtures.med("Metformin", "21:00", "20:00");
        later.pillsPerDose = 0;
        later.pillsLeft = 0;
        Fixtures.save(past, later);
        Med.recordTaken(app, past.id);
        Med.recordTaken(app, later.id);
        assertEquals(Collections.singleton(today + " 11:00"), Fixtures.load(past.id).takenLog);
        assertEquals(Collections.singleton(today + " 21:00"), Fixtures.load(later.id).takenLog);
        assertEquals(29, Fixtures.load(past.id).pillsLeft);
        // With pillsPerDose 0 the stock stays at 0. Losartan loses one pill, 30 to 29.
        assertEquals(0, Fixtures.load(later.id).pillsLeft);
    }

    @Test public void pickColorTakesTheLeastUsedAndIgnoresUnknownColours() {
        Med a = new Med(), b = new Med(), c = new Med();
        a.pillColor = 0; b.pillColor = 1; c.pillColor = 7;
        assertEquals(0, Med.pickColor(Collections.emptyList()));
        // Known colours are counted by use: 0 and 1 once each, 2 never, so 2 wins. Colour 7 is not
        // counted, and an empty list gives 0.
        assertEquals(2, Med.pickColor(Arrays.asList(a, b, c)));
        b.pillColor = 0;
        // Once b also uses 0, colours 1 and 2 are both unused, and the lower one, 1, is returned.
        assertEquals(1, Med.pickColor(Arrays.asList(a, b, c)));
    }
}
