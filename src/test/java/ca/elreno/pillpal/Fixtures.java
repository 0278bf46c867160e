package ca.elreno.pillpal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

/** Saved medicines and a fixed local clock for the screen tests. */
final class Fixtures {
    private Fixtures() {}

    static Med med(String name, String... times) {
        Med m = new Med();
        m.id = Med.newId();
        m.name = name;
        m.doseLabel = "1 tablet";
        m.times = new ArrayList<>(Arrays.asList(times));
        m.pillsLeft = 30;
        return m;
    }

    /** Saves the medicines as the app's meds.json. */
    static void save(Med... meds) {
        Med.saveAll(RuntimeEnvironment.getApplication(), Arrays.asList(meds));
    }

    static Med load(long id) {
        for (Med m : Med.loadAll(RuntimeEnvironment.getApplication())) if (m.id == id) return m;
        return null;
    }

    /** Starts an activity through create, start and resume; a null intent is its plain start. */
    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static String text(Activity a, int id) { return text(a.findViewById(id)); }

    static String text(View v) { return ((TextView) v).getText().toString(); }

    static void type(Activity a, int id, String s) { ((TextView) a.findViewById(id)).setText(s); }

    /** Lays the list out and returns the row at a position. */
    static View row(RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String startedClass(Intent i) { return i == null ? null : i.getComponent().getClassName(); }

    /** Picks a time zone in which the local time is now about 12:00 (the app reads Calendar.getInstance()). */
    static void clockAtNoon() {
        long utcMin = (System.currentTimeMillis() / 60000) % 1440;
        long off = ((12 * 60 - utcMin) % 1440 + 1440) % 1440;
        if (off >= 720) off -= 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", off < 0 ? "-" : "+", Math.abs(off) / 60, Math.abs(off) % 60)));
    }
}
