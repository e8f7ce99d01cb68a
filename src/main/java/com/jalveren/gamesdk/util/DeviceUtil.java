package com.jalveren.gamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jalveren.gamesdk.bridge.FYSDK;
import com.jalveren.gamesdk.model.BaseInfo;
import com.jalveren.gamesdk.model.DescBean;
import com.jalveren.gamesdk.model.DeviceInfo;
import com.jalveren.gamesdk.proguard.NotProguard;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Collects device, telephony and network details into the shared DeviceInfo object and keeps a
 * JSON cache of BaseInfo persisted through FileIOUtils. A BaseInfo holds a list of DescBean
 * entries, one per game, each with a version history. init fills DeviceInfo from the private
 * probes. getDeviceImei prefers the identifier already cached before asking the system.
 * getBaseInfo picks, by segment code, whether to write a new cache, append a game entry, or
 * refresh one entry's versions, and returns the JSON it wrote.
 */
public class DeviceUtil implements NotProguard {
    public static final String TAG = "pu->DeviceUtil";

    public DeviceUtil() {
    }

    public static void init(Activity activity) {
        String mobileModel = Build.MANUFACTURER + "," + Build.MODEL;
        String mobileVersion = Build.VERSION.RELEASE;
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService("phone");
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService("connectivity");
        String imei = getDeviceImei(activity);
        long phoneNum = getPhoneNum(activity, telephonyManager);
        // The network type must be computed before the operator, because getOperator only reads
        // the subscriber id on a mobile connection.
        int netType = getNetType(connectivityManager);
        int operator = getOperator(activity, telephonyManager, netType);
        String ipAddress = getLocalIpAddress();
        String androidId = Settings.Secure.getString(activity.getContentResolver(), "android_id");
        String macAddress = getMacAddress(activity);
        String channel = PkgUtils.getMetaData(activity, "JALVEREN_CHANNEL_SRC_KEY");
        DeviceInfo deviceInfo = FYSDK.getDeviceInfo();
        deviceInfo.setMobileModel(mobileModel);
        deviceInfo.setMobileVersion(mobileVersion);
        deviceInfo.setImei(imei);
        deviceInfo.setPhoneNum(phoneNum);
        deviceInfo.setNetType(netType);
        deviceInfo.setOperator(operator);
        deviceInfo.setIpAddress(ipAddress);
        deviceInfo.setAndroidId(androidId);
        deviceInfo.setMacAddress(macAddress);
        deviceInfo.setModel(Build.MODEL);
        deviceInfo.setBrand(Build.BRAND);
        deviceInfo.setSdkVersion(String.valueOf(Build.VERSION.SDK_INT));
        deviceInfo.setChannel(channel);
        deviceInfo.toString();
    }

    /**
     * Returns "" when there is no WifiManager or no connection info; otherwise returns whatever
     * WifiInfo reports.
     */
    private static String getMacAddress(Activity activity) {
        String macAddress = "";
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService("wifi");
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                macAddress = wifiInfo.getMacAddress();
            }
        }

        return macAddress;
    }

    private static long getPhoneNum(Activity activity, TelephonyManager telephonyManager) {
        long phoneNum = 0L;
        // Any one of the three permissions is enough; 0 is PackageManager.PERMISSION_GRANTED.
        // Without a TelephonyManager or any of these permissions, the result stays 0.
        if (telephonyManager != null && (ActivityCompat.checkSelfPermission(activity, "android.permission.READ_SMS") == 0 || ActivityCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_NUMBERS") == 0 || ActivityCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE") == 0)) {
            String phoneNum2 = telephonyManager.getLine1Number();
            // An empty line number becomes "0" so parsing gives 0 instead of failing.
            if (TextUtils.isEmpty(phoneNum2)) {
                phoneNum2 = "0";
            }

            try {
                // Anything that is not a plain decimal long, such as "12-34" or a value past the
                // long range, throws and falls back to 0.
                phoneNum = Long.parseLong(phoneNum2);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                phoneNum = 0L;
            }
        }

        return phoneNum;
    }

    private static int getOperator(Activity activity, TelephonyManager telephonyManager, int netType) {
        int operator = 0;
        // The subscriber id is only read when the connection is mobile (netType 2) and
        // READ_PHONE_STATE is granted. Prefixes "46000" and "46002" give 1, "46001" gives 2,
        // "46003" gives 3, and any other value stays 0.
        if (telephonyManager != null && netType == 2 && ActivityCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE") == 0) {
            String telOper = telephonyManager.getSubscriberId();
            if (telOper != null) {
                if (!telOper.startsWith("46000") && !telOper.startsWith("46002")) {
                    if (telOper.startsWith("46001")) {
                        operator = 2;
                    } else if (telOper.startsWith("46003")) {
                        operator = 3;
                    }
                } else {
                    operator = 1;
                }
            }
        }

        return operator;
    }

    private static int getNetType(ConnectivityManager connectivityManager) {
        int netType = 0;
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                int nType = networkInfo.getType();
                // Type 0 (TYPE_MOBILE) gives 2 and type 1 (TYPE_WIFI) gives 1. Other types, or no
                // active network, give 0. Unlike getNetworkType, this does not check isConnected
                // and has no code 3.
                switch (nType) {
                    case 0:
                        netType = 2;
                        break;
                    case 1:
                        netType = 1;
                }
            }
        }

        return netType;
    }

    private static String getLocalIpAddress() {
        try {
            Enumeration en = NetworkInterface.getNetworkInterfaces();

            // Returns the first non-loopback address in enumeration order, which can be IPv4 or
            // IPv6. It returns "" if no such address exists or the interface list cannot be read.
            while (en.hasMoreElements()) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                Enumeration addresses = intf.getInetAddresses();

                while (addresses.hasMoreElements()) {
                    InetAddress inetAddress = (InetAddress) addresses.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ipaddress = inetAddress.getHostAddress();
                        return ipaddress;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Tries each source only while the result is still empty: the imei stored in the cached
     * BaseInfo, then the telephony device id, then ANDROID_ID, then a fresh random UUID. A UUID
     * made here is not saved by this method, so it only persists once a cache write stores it.
     */
    public static String getDeviceImei(Context context) {
        String s = FileIOUtils.readFromFile(context, 1);
        String baseInfoString;
        BaseInfo baseInfo;
        if (!TextUtils.isEmpty(s)) {
            baseInfoString = s;
            // Malformed JSON in the cache file is not caught here; the parse error reaches the
            // caller.
            baseInfo = (BaseInfo) JSON.parseObject(baseInfoString, BaseInfo.class);
            s = baseInfo.getImei();
        } else {
            s = "";
        }

        if (TextUtils.isEmpty(s)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                // Exceptions such as a missing phone-state permission are caught, and the chain
                // moves on with "".
                s = telephonyManager.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
                s = "";
            }
        }

        if (TextUtils.isEmpty(s)) {
            try {
                s = Settings.Secure.getString(context.getContentResolver(), "android_id");
            } catch (Exception e) {
                e.printStackTrace();
                s = "";
            }
        }

        if (TextUtils.isEmpty(s)) {
            s = UUID.randomUUID().toString();
        }

        return s;
    }

    /**
     * Segment 1000 replaces the cache with a new BaseInfo. Segments 1001 and 1004 append a new
     * game entry to the BaseInfo under "baseInfoFromCache". Segments 1002 and 1003 also need
     * "descBeanFromCache" and "location". Unknown segments, and any exception such as a missing
     * key or a bad index, give "".
     */
    public static String getBaseInfo(Context context, int segment, Map<Object, Object> argments) {
        String myDeviceImei = getDeviceImei(context);
        // String.valueOf turns a missing metadata value into the text "null", which is then stored
        // as is.
        String myGameId = String.valueOf(PkgUtils.getMetaData(context, "JALVEREN_GAMEID_KEY"));
        String myChannel = String.valueOf(PkgUtils.getMetaData(context, "JALVEREN_CHANNEL_SRC_KEY"));
        String mySourceId = String.valueOf(PkgUtils.getMetaData(context, "JALVEREN_SOURCE_ID_KEY"));
        String appVersionName = PkgUtils.getAppVersionName(context);
        String baseInfoStr;
        String descBeanFromCacheStr;
        String descBeanFromCacheStr2;
        BaseInfo baseInfoFromCache;

        try {
            switch(segment) {
                case 1000:
                    baseInfoStr = writeAllToCache(context, myDeviceImei, myGameId, myChannel, mySourceId, appVersionName);
                    return baseInfoStr;
                case 1001:
                case 1004:
                    baseInfoFromCache=(BaseInfo)argments.get("baseInfoFromCache");
                    descBeanFromCacheStr2=writeGameIdToCache(context,baseInfoFromCache,myGameId,myChannel,mySourceId,appVersionName);
                    baseInfoStr = descBeanFromCacheStr2;
                    return baseInfoStr;
                case 1002:
                case 1003:
                    baseInfoFromCache=(BaseInfo)argments.get("baseInfoFromCache");
                    Integer loc=(Integer)argments.get("location");
                    // A missing "location" entry makes unboxing throw a NullPointerException,
                    // which the outer catch turns into "".
                    int location=((Integer)loc).intValue();
                    descBeanFromCacheStr=writeVersionToCache(context,myGameId,myChannel,mySourceId,baseInfoFromCache,(DescBean)argments.get("descBeanFromCache"),location,appVersionName);
                    baseInfoStr = descBeanFromCacheStr;
                    return baseInfoStr;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            new StringBuilder("getBaseInfo: err->").append(e.toString());
        }

        return "";
    }

    /**
     * Removes the entry at the given index from desc and appends the refreshed bean at the end, so
     * the updated game moves to the last position. Both changes happen on the passed objects
     * before they are saved.
     */
    private static String writeVersionToCache(Context context, String myGameId, String myChannel, String mySourceId, BaseInfo baseInfoFromCache, DescBean descBeanFromCache, int location, String appVersionName) {
        baseInfoFromCache.setGameId(myGameId);
        baseInfoFromCache.setSourceId(mySourceId);
        baseInfoFromCache.getDesc().remove(location);
        // The oldest version is dropped only when the list already has more than 5 entries. A list
        // of 5 grows to 6, and a list of 6 drops to 5 and then grows back to 6, so the history is
        // capped at 6.
        if (descBeanFromCache.getVersion().size() > 5) {
            descBeanFromCache.getVersion().remove(0);
        }

        descBeanFromCache.getVersion().add(appVersionName);
        baseInfoFromCache.getDesc().add(descBeanFromCache);
        String baseInfoStr = JSON.toJSONString(baseInfoFromCache);
        FileIOUtils.writeToFile(context, baseInfoStr);
        return baseInfoStr;
    }

    /**
     * Leaves the existing desc entries untouched and adds one new entry holding only the current
     * version. The top-level gameId and sourceId are overwritten with the current values.
     */
    private static String writeGameIdToCache(Context context, BaseInfo baseInfoFromCache, String myGameId, String myChannel, String mySourceId, String appVersionName) {
        baseInfoFromCache.setGameId(myGameId);
        baseInfoFromCache.setSourceId(mySourceId);
        DescBean newDescBean = new DescBean();
        newDescBean.setGameId(myGameId);
        newDescBean.setSourceId(mySourceId);
        List<String> newVersion = new LinkedList();
        newDescBean.setVersion(newVersion);
        newVersion.add(appVersionName);
        new StringBuilder("writeGameIdToCache: baseInfoFromCache.getDesc()->").append(baseInfoFromCache.getDesc());
        baseInfoFromCache.getDesc().add(newDescBean);
        String baseInfoStr = JSON.toJSONString(baseInfoFromCache);
        FileIOUtils.writeToFile(context, baseInfoStr);
        return baseInfoStr;
    }


    /**
     * Builds a BaseInfo with a single desc entry and a single version. Saving it overwrites
     * whatever cache was there before.
     */
    private static String writeAllToCache(Context context, String myDeviceImei, String myGameId, String myChannel, String mySourceId, String appVersionName) {
        BaseInfo newBaseInfo = new BaseInfo();
        newBaseInfo.setGameId(myGameId);
        newBaseInfo.setSourceId(mySourceId);
        newBaseInfo.setVersionName(appVersionName);
        newBaseInfo.setImei(myDeviceImei);
        newBaseInfo.setMobileMode(Build.MODEL);
        newBaseInfo.setMobileVersion(Build.VERSION.RELEASE);
        // The numeric code from getNetworkType is stored as text.
        newBaseInfo.setNetType(String.valueOf(getNetworkType(context)));
        List<DescBean> newDesc = new ArrayList();
        DescBean newDescBean = new DescBean();
        newDescBean.setGameId(myGameId);
        newDescBean.setSourceId(mySourceId);
        List<String> newVersion = new LinkedList();
        newVersion.add(appVersionName);
        newDescBean.setVersion(newVersion);
        newDesc.add(newDescBean);
        newBaseInfo.setDesc(newDesc);

        String baseInfoStr = JSON.toJSONString(newBaseInfo);                              //转换成json字符串
        FileIOUtils.writeToFile(context, baseInfoStr);

        return baseInfoStr;
    }

    /**
     * Returns 1 for Wi-Fi, 2 for mobile, 3 for any other connected type, and 0 when there is no
     * manager or no connected network.
     */
    public static int getNetworkType(Context context) {
        int netType = 0;
        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                int nType = activeNetInfo.getType();
                switch(nType) {
                    case ConnectivityManager.TYPE_WIFI:
                        netType = 1;
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        netType = 2;
                        break;
                    default:
                        netType = 3;
                        break;
                }
            }
        }

        return netType;
    }

}
