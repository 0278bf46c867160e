/*
 * Stores six notification preferences in one private SharedPreferences file. Each getter opens the
 * file on every call. Getters give defaults until save first writes the keys.
 */
package ca.elreno.pillpal;

import android.content.Context;

/** Small helper for the tiny app-wide settings (simple SharedPreferences). */
public final class Settings {
    private static final String PREFS = "pillpal_settings";
    private Settings() {}

    /**
     * Unset booleans default to true, so every notification type and method starts enabled.
     */
    public static boolean notifyMissed(Context c) { return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("notify_missed", true); }
    public static boolean notifyTaken(Context c)  { return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("notify_taken", true); }
    public static boolean notifyLow(Context c)    { return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("notify_low", true); }

    public static boolean pushEnabled(Context c)  { return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("push_enabled", true); }
    public static boolean smsEnabled(Context c)   { return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("sms_enabled", true); }
    /**
     * Falls back to the caregiver_phone string resource only while the key has never been written.
     */
    public static String  smsRecipient(Context c) {
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("sms_recipient", c.getString(R.string.caregiver_phone));
    }

    /**
     * All six values are written in one apply(), which updates memory now and disk in the
     * background. A null phone is stored as "", which then replaces the resource default.
     */
    public static void save(Context c, boolean m, boolean t, boolean l, boolean push, boolean sms, String phone) {
        c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("notify_missed", m).putBoolean("notify_taken", t).putBoolean("notify_low", l)
                .putBoolean("push_enabled", push).putBoolean("sms_enabled", sms)
                .putString("sms_recipient", phone == null ? "" : phone.trim())
                .apply();
    }
}
