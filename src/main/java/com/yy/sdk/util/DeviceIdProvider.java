/*
 * Returns a stable device id, cached in memory and in shared preferences. When none is stored, it
 * tries the IMEI, then the Wi-Fi MAC, then a random UUID, and persists the first non-empty one.
 */
package com.yy.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public final class DeviceIdProvider {
    private static String deviceId = "";

    public static String getDeviceId(Context context) {
        // The empty string marks "not loaded yet", so once an id is cached the preference read is
        // skipped.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("deviceId", 0);
        deviceId = sharedPreferences.getString("deviceId", null);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = PhoneInfo.getImei(context);
            if (!TextUtils.isEmpty(deviceId)) {
                // commit writes synchronously, so the id is on disk before it is returned.
                sharedPreferences.edit().putString("deviceId", deviceId).commit();
            } else {
                deviceId = PhoneInfo.getMacAddress(context);
                if (!TextUtils.isEmpty(deviceId)) {
                    sharedPreferences.edit().putString("deviceId", deviceId).commit();
                } else {
                    // Once a random id is stored, later runs read it back, which keeps it stable
                    // across restarts.
                    deviceId = UUID.randomUUID().toString();
                    if (!TextUtils.isEmpty(deviceId)) {
                        sharedPreferences.edit().putString("deviceId", deviceId).commit();
                    } else {
                        Logger.error("lorlator-svc", "fail to generate deviceId");
                    }
                }
            }
        }
        return deviceId;
    }
}
