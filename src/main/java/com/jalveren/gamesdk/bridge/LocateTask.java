/*
 * Picks the newest last-known location among the enabled providers, records it in the shared
 * DeviceInfo, and answers the script's "get_location" callback. It never asks for a new fix, so it
 * can only report what a provider has already cached. Coordinates are stored first. Province and
 * city follow when the geocoder returns an address. The reply is the JSON form of
 * FYJniNativeInfoCtrl.getLocation(), taken after those writes.
 */
package com.jalveren.gamesdk.bridge;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSON;
import com.jalveren.gamesdk.controller.FYJniNativeInfoCtrl;
import com.jalveren.gamesdk.model.DeviceInfo;
import com.jalveren.gamesdk.model.ResultBase;

import java.util.List;

/**
 * 定位：最近一次位置写入设备信息（经纬度、省、市），再把位置交给脚本；没有位置时回调失败。
 */
public class LocateTask implements Runnable {

    @Override
    public void run() {
        try {
            LocationManager manager = (LocationManager) FYJavaJsBridge.mainActivity.getSystemService(Context.LOCATION_SERVICE);
            Location location = null;
            // getProviders(true) lists only enabled providers. A fix replaces the current pick
            // only if its time is later; with fixes at 1000 and 5000 ms, the 5000 one wins.
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
            if (location == null) {
                FYJavaJsBridge.callJs("get_location", FYJavaJsBridge.buildResult(new ResultBase(1, "no location")));
                return;
            }
            DeviceInfo deviceInfo = FYSDK.getDeviceInfo();
            deviceInfo.setLatitude(location.getLatitude());
            deviceInfo.setLongitude(location.getLongitude());
            // Asks for at most one address; a null or empty list leaves province and city as they
            // were.
            List<Address> addresses = new Geocoder(FYJavaJsBridge.mainActivity).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                deviceInfo.setProvince(addresses.get(0).getAdminArea());
                deviceInfo.setCity(addresses.get(0).getLocality());
            }
            FYJavaJsBridge.callJs("get_location", JSON.toJSONString(FYJniNativeInfoCtrl.getLocation()));
        } catch (Exception e) {
            // Catches, among others, a SecurityException when location permission is missing and
            // an IOException from the geocoder.
            e.printStackTrace();
            FYJavaJsBridge.callJs("get_location", FYJavaJsBridge.buildResult(new ResultBase(1, "locate failed")));
        }
    }
}
