package ca.elreno.pillpal;

/** Maps the 3 pill colours to their artwork and their tint. */
public final class PillArt {
    /** drawable for a pill colour index (0..2). */
    public static final int[] RES = {
            R.drawable.pill_art, R.drawable.pill_purple, R.drawable.pill_pink
    };
    /** tint (ARGB) for each colour. */
    public static final int[] TINT = {
            0xFF0864D1, 0xFF7800D8, 0xFFC00000
    };

    private PillArt() {}

    /**
     * Clamps out-of-range indexes, so -1 draws colour 0 and 5 draws colour 2.
     */
    public static int res(int colorIdx) {
        return RES[Math.max(0, Math.min(colorIdx, RES.length - 1))];
    }
}
