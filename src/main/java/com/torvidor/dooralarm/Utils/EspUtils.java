package com.torvidor.dooralarm.Utils;

import android.net.wifi.WifiInfo;
import android.util.Log;

public class EspUtils {
    // raw SSID octets of the connected AP (hidden WifiInfo.getWifiSsid().getOctets()); null when unavailable
    public static byte[] getOriginalSsidBytes(WifiInfo info) {
        try {
            Object wifiSsid = WifiInfo.class.getMethod("getWifiSsid").invoke(info);
            return wifiSsid == null ? null : (byte[]) wifiSsid.getClass().getMethod("getOctets").invoke(wifiSsid);
        } catch (Exception e) {
            Log.e("EspUtils", "getOriginalSsidBytes: " + e);
            return null;
        }
    }
}
