/*
 * Reads and writes license settings in one private SharedPreferences file, with a getter and a
 * setter per key. Every write goes through apply(), which updates the in-memory values at once and
 * saves to disk in the background. String getters pass through orEmpty, so they return an empty
 * string rather than null.
 */
package ca.elreno.pillpal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin accessor over the "pillpal_license" SharedPreferences file.
 * Config keys: license_server_url, license_valid,
 * license_expires_at, last_license_check, offline_grace_days, update_url, service_name, last_license_reason.
 */
public final class LicenseStore {

    private static final String PREFS = "pillpal_license";

    private LicenseStore() {}

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getLicenseServerUrl(Context ctx) {
        // With no stored URL the built-in default is returned; check fails with "license server
        // not configured" only when an empty string was stored explicitly.
        return orEmpty(prefs(ctx).getString("license_server_url", "https://license.example"));
    }
    public static void setLicenseServerUrl(Context ctx, String v) {
        // The value is trimmed before saving, like the update URL and service name, so it must not
        // be null.
        prefs(ctx).edit().putString("license_server_url", v.trim()).apply();
    }

    /**
     * The default is false, so a device that has never checked is treated as unlicensed.
     */
    public static boolean getLicenseValid(Context ctx) { return prefs(ctx).getBoolean("license_valid", false); }
    public static void setLicenseValid(Context ctx, boolean v) { prefs(ctx).edit().putBoolean("license_valid", v).apply(); }

    public static long getLicenseExpiresAt(Context ctx) { return prefs(ctx).getLong("license_expires_at", 0L); }
    public static void setLicenseExpiresAt(Context ctx, long v) { prefs(ctx).edit().putLong("license_expires_at", v).apply(); }

    /**
     * A value of 0 means never checked, and both shouldRecheck and refresh's offline fallback
     * depend on that.
     */
    public static long getLastLicenseCheck(Context ctx) { return prefs(ctx).getLong("last_license_check", 0L); }
    public static void setLastLicenseCheck(Context ctx, long v) { prefs(ctx).edit().putLong("last_license_check", v).apply(); }

    public static String getLastLicenseReason(Context ctx) { return orEmpty(prefs(ctx).getString("last_license_reason", "")); }
    public static void setLastLicenseReason(Context ctx, String v) { prefs(ctx).edit().putString("last_license_reason", v).apply(); }

    /**
     * The default of 3 lasts until a server reply stores another value.
     */
    public static long getOfflineGraceDays(Context ctx) { return prefs(ctx).getLong("offline_grace_days", 3L); }
    public static void setOfflineGraceDays(Context ctx, long v) { prefs(ctx).edit().putLong("offline_grace_days", v).apply(); }

    public static String getUpdateUrl(Context ctx) { return orEmpty(prefs(ctx).getString("update_url", "")); }
    public static void setUpdateUrl(Context ctx, String v) { prefs(ctx).edit().putString("update_url", v.trim()).apply(); }

    public static String getServiceName(Context ctx) { return orEmpty(prefs(ctx).getString("service_name", "PillPal")); }
    public static void setServiceName(Context ctx, String v) { prefs(ctx).edit().putString("service_name", v.trim()).apply(); }

    /**
     * Maps null to an empty string so callers can call length() on getter results directly.
     */
    private static String orEmpty(String s) { return s == null ? "" : s; }
}
