// Replaces com.espressif.iot.esptouch.util.EspNetUtil (EspTouch library): "aa:bb:cc:dd:ee:ff" to 6 bytes.
package com.espressif.iot.esptouch.util;

public class EspNetUtil {
    public static byte[] parseBssid2bytes(String bssid) {
        String[] parts = bssid.split(":");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        return bytes;
    }
}
