/*
 * Gathers device identifiers: a six-byte hardware address from the network interfaces, the Android
 * ID with a build-serial fallback, and one display line that combines both. macAddress skips
 * loopback interfaces. It returns a wlan or eth interface as soon as it finds one; otherwise it
 * returns the first up interface seen, or null when there is none or any exception occurs.
 */
package ca.elreno.pillpal;

import android.content.Context;
import android.os.Build;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/** Provides the device identifiers (MAC and Android ID) sent to the license server. */
public final class DeviceInfo {

    private DeviceInfo() {}

    /** Device MAC address, or null if unavailable. */
    public static String macAddress() {
        try {
            List<NetworkInterface> nics = Collections.list(NetworkInterface.getNetworkInterfaces());
            String fallback = null;
            for (NetworkInterface nic : nics) {
                if (nic.isLoopback()) continue;
                byte[] mac = nic.getHardwareAddress();
                if (mac == null || mac.length != 6) continue;
                String macStr = toMacString(mac);
                String name = nic.getName() == null ? "" : nic.getName().toLowerCase();
                // A wlan or eth name wins at once, even when a fallback was recorded earlier;
                // other up interfaces only fill the empty fallback slot.
                if (name.startsWith("wlan") || name.startsWith("eth")) return macStr;
                if (nic.isUp() && fallback == null) fallback = macStr;
            }
            return fallback;
        } catch (Exception e) {
            return null;
        }
    }

    /** Android ID, or the build serial when it is unavailable. */
    public static String deviceId(Context ctx) {
        try {
            String id = android.provider.Settings.Secure.getString(
                    ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            if (id != null && id.length() > 0) return id;
        } catch (Exception ignore) { }
        // Reached when the Android ID is null, empty or its lookup threw; an exception here gives
        // an empty string.
        try { return Build.SERIAL; } catch (Exception e) { return ""; }
    }

    /** Human-readable fingerprint for display. */
    public static String displayFingerprint(Context ctx) {
        String mac = macAddress();
        // A null or empty address is shown as explanatory text instead of a value.
        return "MAC: " + ((mac == null || mac.length() == 0) ? "unavailable on this Android version" : mac)
                + "  •  ID: " + deviceId(ctx);
    }

    private static String toMacString(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            if (i > 0) sb.append(":");
            // Masking with 0xFF turns the signed byte into 0 to 255, so a byte of -1 prints as FF.
            sb.append(String.format("%02X", mac[i] & 0xFF));
        }
        return sb.toString();
    }
}
