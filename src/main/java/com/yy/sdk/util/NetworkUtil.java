/*
 * Queries the connectivity service for network state; if the service is missing, both checks
 * return false.
 */
package com.yy.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {
    public static boolean isWifiConnected(Context context) {
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only the CONNECTED state counts here; a network that is still connecting returns false.
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            connected = true;
        }
        return connected;
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean available = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager == null) {
            return false;
        }
        // It is enough for the mobile, Wi-Fi or active network to be connected or connecting; for
        // example, Wi-Fi connecting with mobile off still returns true.
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo activeInfo = null;
        // If this call throws, the exception is logged and the active info stays null, so the
        // mobile and Wi-Fi checks decide alone.
        try {
            activeInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            Logger.info("yy-network", "Exception thrown when getActiveNetworkInfo. " + e.getMessage());
        }
        if ((mobileInfo != null && mobileInfo.isConnectedOrConnecting())
                || (wifiInfo != null && wifiInfo.isConnectedOrConnecting())
                || (activeInfo != null && activeInfo.isConnectedOrConnecting())) {
            available = true;
        }
        return available;
    }
}
