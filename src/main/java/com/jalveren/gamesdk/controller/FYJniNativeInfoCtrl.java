/*
 * Gathers app and device details and returns them to the native side as a JSON string.
 * getNativeInfo fills a static map shared across calls and computes each entry only while its
 * value is null. Values once stored therefore stay fixed for the process, while lookups that
 * returned null are retried on the next call. The helpers read manifest meta-data through PkgUtils
 * with ManifestHolder keys, the device id through DeviceUtil, model from Build, location from
 * FYSDK.getDeviceInfo, and network type from ConnectivityManager.
 */
package com.jalveren.gamesdk.controller;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jalveren.gamesdk.bridge.FYSDK;
import com.jalveren.gamesdk.consts.ManifestHolder;
import com.jalveren.gamesdk.proguard.NotProguard;
import com.jalveren.gamesdk.util.DeviceUtil;
import com.jalveren.gamesdk.util.PkgUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Describe:jni本地信息CTRL</br></br>
 *
 */
public class FYJniNativeInfoCtrl implements NotProguard {

    public static final String TAG = "pu->sdkmg";

    /**
     * Filled lazily by getNativeInfo and never cleared in this class.
     */
    private static Map<String, Object> infoMap = new HashMap<>();

    public static String getNativeInfo(Activity aty){
        if(infoMap == null){
            infoMap = new HashMap<>();
        }
        // Computed on every call even when cached, because the versionCode entry below is derived
        // from it.
        String versionString = getVersionString(aty);
        if(infoMap.get("versionString") == null) {
            infoMap.put("versionString", versionString);
        }
        if(infoMap.get("source") == null) {
            infoMap.put("source", getSource(aty));
        }
        if(infoMap.get("versionCode") == null) {
            // versionCode is versionString up to its last dot: "1.2.3" gives "1.2". A version
            // string without a dot is used whole; a null one leaves the key absent.
            int lastDot = versionString == null ? -1 : versionString.lastIndexOf('.');
            infoMap.put("versionCode", lastDot >= 0 ? versionString.substring(0, lastDot) : versionString);
        }
        if(infoMap.get("imei") == null) {
            infoMap.put("imei", getIMEI(aty));
        }
        if(infoMap.get("location") == null) {
            // getLocation always returns a map, so this entry is cached on the first call even if
            // device info was not yet available and it holds zeros and empty strings.
            infoMap.put("location", getLocation());
        }
        if(infoMap.get("paySource") == null) {
            infoMap.put("paySource", getPaySource(aty));
        }
        if(infoMap.get("channel_id") == null) {
            infoMap.put("channel_id", getChannel(aty));
        }
        if(infoMap.get("mobilemodel") == null) {
            infoMap.put("mobilemodel", getMobileMode(aty));
        }
        if(infoMap.get("packageName") == null) {
            // With a null activity the key stays absent and is retried on a later call.
            if(aty != null) {
                infoMap.put("packageName", aty.getPackageName());
            }
        }
        new StringBuilder().append("getNativeInfo: ").append(JSON.toJSONString(infoMap)).toString();
        // fastjson omits null-valued entries by default, so a key whose lookup returned null is
        // missing from the output.
        return JSON.toJSONString(infoMap);
    }


    public static String getVersionString(Activity aty) {
        String ver = PkgUtils.getAppVersionName(aty);
        // StringUtils.remove deletes every occurrence, for example "10000.1.2.3" becomes "1.2.3".
        if(!TextUtils.isEmpty(ver) && ver.contains("10000.")){
            ver = StringUtils.remove(ver, "10000.");
        }
        return ver;
    }
    public static String getPaySource(Activity aty) {
        String ver = PkgUtils.getMetaData(aty, ManifestHolder.HOLDER_JALVEREN_PAY_SRC_KEY);
        return ver;
    }

    public static String getVersionCode(Activity aty) {
        // Gives the numeric version code as text; this differs from the map's "versionCode" entry,
        // which getNativeInfo derives from the version name.
        return String.valueOf(PkgUtils.getAppVersionCode(aty));
    }
    public static String getSource(Activity aty) {
        return PkgUtils.getMetaData(aty, ManifestHolder.HOLDER_JALVEREN_SOURCE_ID_KEY);
    }
    public static String getChannel(Activity aty) {
        return PkgUtils.getMetaData(aty, ManifestHolder.HOLDER_JALVEREN_CHANNEL_SRC_KEY);
    }

    public static String getIMEI(Activity aty) {
        return DeviceUtil.getDeviceImei(aty);
    }

    /**
     * 手机的型号：品牌，型号。例：华为，xxx
     * @return
     * @param cxt
     */
    public static String getMobileMode(Activity cxt) {
        StringBuilder sb = new StringBuilder();
        // Joins manufacturer and model with a comma, for example brand A and model B give "A,B".
        sb.append(Build.MANUFACTURER).append(",").append(Build.MODEL);
        return sb.toString();
    }

    /**
     * 获取定位的位置，失败则为空
     * @return
     */
    public static Map<String, Object> getLocation() {
        Map<String , Object> location = new HashMap<>();
        try {
            // These defaults are returned when FYSDK has no device info.
            double latitude = 0;
            double longtitude = 0;
            String province = "";
            String city = "";
            if(FYSDK.getDeviceInfo() != null) {
                new  StringBuilder().append("locate: ").append(FYSDK.getDeviceInfo().toString()).toString();
                latitude = FYSDK.getDeviceInfo().getLatitude();
                longtitude = FYSDK.getDeviceInfo().getLongitude();
                province = FYSDK.getDeviceInfo().getProvince();
                city = FYSDK.getDeviceInfo().getCity();
            }
            location.put("latitude", latitude);
            location.put("longtitude", longtitude);
            location.put("province", province);
            location.put("city", city);
        } catch (Exception e) {
            // On failure, the map returns with whatever entries were put before the exception,
            // possibly none.
            e.printStackTrace();
            new StringBuilder().append("locate: err->").append(e.toString()).toString();
        }
        return location;
    }

    /**
     * 0- 表示无网络
     * 1- 表示Wifi网络
     * 2- 表示移动网络
     * 3- 表示其它网络
     * @return
     * @param aty
     */
    public static int getNetworkType(Activity aty) {
        int netType = 0;
        // A null or finishing activity reports 0, the same as no network.
        if(!isActivityValid(aty)){
            return netType;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) aty.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            netType = 0;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // An active network that is not connected also counts as 0.
            if (networkInfo == null || !networkInfo.isConnected()) {
                netType = 0;
            } else{
                switch (networkInfo.getType()){
                    case ConnectivityManager.TYPE_MOBILE:
                        netType = 2;
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        netType = 1;
                        break;
                    default:
                        // Any connected type other than mobile or Wi-Fi, such as Ethernet, maps to
                        // 3.
                        netType = 3;
                }
            }
        }
        return netType;
    }


    /**
     * Treats a finishing activity as unusable, so no system service is requested from it.
     */
    private static boolean isActivityValid(Activity aty) {
        boolean result = aty != null
                && !aty.isFinishing() ;
        return result;
    }
}
