/*
 * Reads telephony and Wi-Fi identifiers once and caches them in static fields. Each getter
 * triggers the load on first use and then returns the cached value.
 */
package com.yy.sdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class PhoneInfo {
    /**
     * Set only after every read has finished, so a load that throws is retried on the next getter
     * call.
     */
    private static boolean loaded;
    private static String lineNumber = "";
    /**
     * The default country applies until a load succeeds, and also when the network reports no
     * country.
     */
    private static String countryCode = "CN";
    private static String softwareVersion = "";
    private static int phoneType = Integer.MIN_VALUE;
    private static String deviceId = "";
    private static String subscriberId = "";
    private static String macAddress = "";

    private static void loadInfo(Context context) {
        if (!loaded) {
            synchronized (PhoneInfo.class) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                lineNumber = telephonyManager.getLine1Number();
                String networkCountryIso = telephonyManager.getNetworkCountryIso();
                // An empty country code falls back to "CN"; otherwise the code is upper-cased, so
                // "us" becomes "US".
                if (TextUtils.isEmpty(networkCountryIso)) {
                    networkCountryIso = "CN";
                } else {
                    networkCountryIso = networkCountryIso.toUpperCase();
                }
                countryCode = networkCountryIso;
                softwareVersion = telephonyManager.getDeviceSoftwareVersion();
                phoneType = telephonyManager.getPhoneType();
                // TelephonyManager can return null for these values; DeviceIdProvider tests them
                // with TextUtils.isEmpty, which accepts null.
                deviceId = telephonyManager.getDeviceId();
                subscriberId = telephonyManager.getSubscriberId();
                WifiInfo connectionInfo = ((WifiManager) context.getSystemService("wifi")).getConnectionInfo();
                if (connectionInfo != null) {
                    String wifiMac = connectionInfo.getMacAddress();
                    if (!TextUtils.isEmpty(wifiMac)) {
                        // Colons are removed, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". With
                        // no Wi-Fi info or an empty address, the field keeps its empty default.
                        macAddress = wifiMac.replaceAll(":", "");
                    }
                }
                loaded = true;
            }
        }
    }

    public static int getPhoneType(Context context) {
        loadInfo(context);
        return phoneType;
    }

    public static String getImei(Context context) {
        loadInfo(context);
        return deviceId;
    }

    public static String getMacAddress(Context context) {
        loadInfo(context);
        return macAddress;
    }
}
