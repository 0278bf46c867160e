/*
 * Wires the shared bottom bar. The tab ids and destination classes are parallel arrays, and the
 * current tab is highlighted. Clicking any other tab starts its activity, and tabs absent from the
 * layout are skipped.
 */
package ca.elreno.pillpal;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

/** Shared bottom-nav wiring used by every main screen. */
public final class Nav {
    /**
     * Values are indices into the ids and dest arrays in bind, so their order must match.
     */
    public static final int T_HOME = 0, T_MEDICINES = 1, T_HISTORY = 2, T_CAREGIVER = 3;
    private Nav() {}

    public static void bind(ViewGroup nav, int current) {
        int[] ids = {R.id.nav_home, R.id.nav_medicines, R.id.nav_history, R.id.nav_caregiver};
        Class<?>[] dest = {MainActivity.class, MedicinesActivity.class, HistoryActivity.class, CaregiverActivity.class};
        for (int i = 0; i < ids.length; i++) {
            View t = nav.findViewById(ids[i]);
            if (t == null) continue;
            // An opaque highlight for the current tab; alpha 0 leaves the others transparent.
            t.setBackgroundColor(i == current ? 0xFFE3EDFA : 0x00FFFFFF);
            final int dst = i;
            t.setOnClickListener(v -> {
                // Tapping the current tab does nothing, so the screen is not relaunched.
                if (dst == current) return;
                nav.getContext().startActivity(new Intent(nav.getContext(), dest[dst]));
            });
        }
    }
}
