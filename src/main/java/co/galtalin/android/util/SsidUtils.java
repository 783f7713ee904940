/*
 * Strips the surrounding double quotes from an SSID string and leaves any other value as given.
 */
package co.galtalin.android.util;

/**
 * WifiInfo.getSSID() puts a UTF-8 SSID in double quotes; the API knows it without them.
 */
public class SsidUtils {

    public static String normalizeSsid(String ssid) {
        // "cafe" in quotes becomes cafe. The length check stops a lone quote, which both starts
        // and ends with a quote, from reaching substring(1, 0). Null, unquoted and half-quoted
        // input come back unchanged.
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
