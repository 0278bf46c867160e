/*
 * Talks to the license server and keeps a cached verdict that the rest of the app reads without
 * network access. check posts the device id, hardware address, app version and app id as JSON and
 * maps the reply into a LicenseResult. refresh wraps check, writes the fields to LicenseStore, and
 * on any failure falls back to the cache within the stored offline grace period. isLicensed,
 * shouldRecheck and expiryText read only the cache.
 */
package ca.elreno.pillpal;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * PillPal client of the licensing service.
 *
 * Identity sent to the server:
 *   - mac_address : the device MAC address (empty if unavailable)
 *   - device_id   : Secure.ANDROID_ID (or the build serial)
 *
 * Flow:
 *   1. POST check with device identity
 *   2. Valid -> unlock; update license_expires_at / update_url / grace
 *   3. Not valid -> stay locked
 *   4. Network fail -> use cache if within offline_grace_days else keep locked
 */
public final class LicenseManager {

    private static final String APP_ID = "pillpal";
    private static final String APP_VERSION = "1.5";
    /**
     * Six hours is 21,600,000 ms.
     */
    private static final long RE_CHECK_MS = 6L * 3600L * 1000L; // every 6 hours
    private static final long DAY_MS = 24L * 3600L * 1000L;
    private static final int TIMEOUT_MS = 15000;

    private LicenseManager() {}

    /** Result of a server check. */
    public static class LicenseResult {
        public boolean valid = false;
        public String reason = null;
        public Long expiresAt = null;
        public String scriptRepoUrl = "";
        public String updateUrl = "";
        /**
         * This default matches LicenseStore's default grace of 3 days.
         */
        public long offlineGraceDays = 3;
        public String serviceName = "";
    }

    /**
     * Calls POST /api/v1/license/check. Throws on network/server error.
     */
    public static LicenseResult check(Context ctx) throws Exception {
        String server = LicenseStore.getLicenseServerUrl(ctx);
        // An empty stored URL aborts before any network work, and refresh then handles it like an
        // unreachable server.
        if (server.length() == 0) throw new RuntimeException("license server not configured");

        JSONObject req = new JSONObject();
        req.put("device_id", DeviceInfo.deviceId(ctx));
        // A null hardware address is sent as an empty string.
        req.put("mac_address", DeviceInfo.macAddress() == null ? "" : DeviceInfo.macAddress());
        req.put("app_version", APP_VERSION);
        req.put("app_id", APP_ID);

        URL url = new URL(server + "/api/v1/license/check");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setDoOutput(true);
        OutputStream os = conn.getOutputStream();
        os.write(req.toString().getBytes("UTF-8"));
        os.flush();
        os.close();

        int status = conn.getResponseCode();
        // For status 400 and above the body is read from the error stream, so the server's message
        // can go into the exception text.
        BufferedReader br = new BufferedReader(new InputStreamReader(
                status >= 400 ? conn.getErrorStream() : conn.getInputStream(), "UTF-8"));
        StringBuilder resp = new StringBuilder();
        for (String line; (line = br.readLine()) != null; ) resp.append(line);
        conn.disconnect();
        // For example, a 403 throws "HTTP 403: " plus the body, and refresh catches it and takes
        // the offline path.
        if (status >= 400) throw new RuntimeException("HTTP " + status + ": " + resp.toString());

        JSONObject json = new JSONObject(resp.toString());
        JSONObject cfg = json.optJSONObject("config");
        LicenseResult r = new LicenseResult();
        r.valid = json.optBoolean("valid", false);
        // isNull is true both for a missing key and for JSON null, so either case gives a null
        // reason.
        r.reason = json.isNull("reason") ? null : json.optString("reason");
        // A missing or unparsable expires_at gives null, which refresh stores as 0; isLicensed and
        // expiryText treat 0 as no expiry.
        r.expiresAt = parseIso(json.optString("expires_at", ""));
        if (cfg != null) {
            r.scriptRepoUrl = cfg.optString("script_repo_url", "");
            r.updateUrl = cfg.optString("update_url", "");
            // Without a config object the defaults stay (grace 3 days, empty service name); with
            // one, a missing service_name becomes "PillPal".
            r.offlineGraceDays = cfg.optLong("offline_grace_days", 3);
            r.serviceName = cfg.optString("service_name", "PillPal");
        }
        return r;
    }

    /** Runs a check (blocking — call off the UI thread), updates caches, returns result. */
    public static LicenseResult refresh(Context ctx) {
        try {
            LicenseResult r = check(ctx);
            // The check time and the verdict are stored even when the server says not valid, so a
            // denial is cached as locked.
            LicenseStore.setLastLicenseCheck(ctx, System.currentTimeMillis());
            LicenseStore.setLicenseValid(ctx, r.valid);
            LicenseStore.setLastLicenseReason(ctx, r.reason == null ? "" : r.reason);
            LicenseStore.setLicenseExpiresAt(ctx, r.expiresAt == null ? 0L : r.expiresAt);
            LicenseStore.setOfflineGraceDays(ctx, r.offlineGraceDays);
            // The service name and update URL change only on a valid answer, and an empty
            // update_url keeps the stored one.
            if (r.valid) {
                LicenseStore.setServiceName(ctx, r.serviceName);
                if (r.updateUrl.length() > 0) LicenseStore.setUpdateUrl(ctx, r.updateUrl);
            }
            return r;
        } catch (Throwable e) {
            // Use cache if within the offline grace window; otherwise keep locked.
            Log.e("PillPalLic", "check failed: " + e, e);
            long now = System.currentTimeMillis();
            boolean cachedValid = LicenseStore.getLicenseValid(ctx);
            long lastCheck = LicenseStore.getLastLicenseCheck(ctx);
            long graceMs = LicenseStore.getOfflineGraceDays(ctx) * DAY_MS;
            // For example, 3 grace days is 259,200,000 ms, so a cached valid license checked 2
            // days ago passes and one checked 4 days ago does not; lastCheck 0 means never
            // checked, which never passes.
            if (cachedValid && lastCheck > 0 && (now - lastCheck) < graceMs) {
                LicenseResult ok = new LicenseResult();
                ok.valid = true;
                // The fallback keeps the cached expiry, turning 0 into null, but it doesn't touch
                // the check time, so the grace window keeps counting from the last successful
                // check.
                ok.expiresAt = LicenseStore.getLicenseExpiresAt(ctx) > 0 ? LicenseStore.getLicenseExpiresAt(ctx) : null;
                ok.updateUrl = LicenseStore.getUpdateUrl(ctx);
                return ok;
            }
            // Outside the grace window the cache flips to locked, so isLicensed reads false until
            // a later successful check.
            LicenseStore.setLicenseValid(ctx, false);
            LicenseStore.setLastLicenseCheck(ctx, now);
            LicenseStore.setLastLicenseReason(ctx, "server_unreachable");
            LicenseResult fail = new LicenseResult();
            fail.valid = false;
            fail.reason = "server_unreachable";
            return fail;
        }
    }

    /** Quick cached check (no network). */
    public static boolean isLicensed(Context ctx) {
        // The license counts when the cache says valid and the expiry is 0 or still ahead; a
        // stored true whose expiry passed an hour ago reads as unlicensed.
        long exp = LicenseStore.getLicenseExpiresAt(ctx);
        return LicenseStore.getLicenseValid(ctx)
                && (exp == 0 || exp > System.currentTimeMillis());
    }

    /** True when the cached check should be refreshed (stale). */
    public static boolean shouldRecheck(Context ctx) {
        // This is true once more than 6 hours have passed since the stored check time, and it is
        // always true when no check was stored (0).
        return (System.currentTimeMillis() - LicenseStore.getLastLicenseCheck(ctx)) > RE_CHECK_MS;
    }

    /** Human-readable expiry: "never" or a yyyy-MM-dd date. */
    public static String expiryText(Context ctx) {
        long exp = LicenseStore.getLicenseExpiresAt(ctx);
        // Zero or a negative value means no expiry; a real date is formatted in the device's
        // default locale and time zone.
        if (exp <= 0) return "never";
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(exp));
    }

    /** Tolerantly parse an ISO-8601 timestamp (optionally fractional, Z or offset). */
    private static Long parseIso(String iso) {
        if (iso == null || iso.length() == 0) return null;
        try {
            // Fractional seconds are dropped, e.g. "T03:04:05.678Z" becomes "T03:04:05Z".
            String s = iso.trim().replaceAll("\\.\\d+", "");
            // A string with neither Z nor a trailing offset in ±hh:mm or ±hhmm form is read as UTC
            // by appending Z.
            if (!(s.endsWith("Z") || s.matches(".*[+-]\\d{2}:?\\d{2}$"))) s = s + "Z";
            // SimpleDateFormat's Z pattern expects ±hhmm, so Z becomes +0000 and an offset such as
            // +05:30 becomes +0530.
            s = s.replace("Z", "+0000").replaceAll("([+-]\\d{2}):(\\d{2})$", "$1$2");
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            return f.parse(s).getTime();
        } catch (Exception e) {
            return null;
        }
    }
}
