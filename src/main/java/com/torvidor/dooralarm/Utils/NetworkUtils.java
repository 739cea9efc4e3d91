/*
 * Checks the phone's active network through ConnectivityManager, asking the system again on every
 * call and keeping no state.
 */
package com.torvidor.dooralarm.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    // 0 no network, 1 Wi-Fi, 2 mobile data
    public static int getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network, or any type other than Wi-Fi or mobile, falls through to 0.
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) return 1;
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) return 2;
        }
        return 0;
    }

    public static boolean getConnectivityAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Stricter than a non-zero status code, because the network must also report itself
        // connected and not merely be present.
        return info != null && info.isConnected();
    }
}
