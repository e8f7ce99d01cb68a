/*
 * Static helpers that classify the active network and convert bytes and addresses.
 * getNetworkTypeCode and getNetworkLevel read ConnectivityManager and sort mobile subtypes using
 * the two static sets, and networkLevelOfCode maps a type code back onto the same levels. The byte
 * helpers build little-endian arrays and copy a ByteBuffer's remaining bytes. isPhoneIdle combines
 * the TelephonyManager call state with CallStateListener's flag.
 */
package com.yy.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lorlator.mobile.util.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.HashSet;

/**
 * Yet another helper class for the network info.
 */
public class NetworkHelper {

    private static final String TAG = NetworkHelper.class.getSimpleName();
    private static TelephonyManager telephonyManager;
    public static final HashSet subtypes3g = new HashSet();
    /**
     * A mobile subtype found in neither set falls back to ",3" in getNetworkTypeCode but to 5 in
     * getNetworkLevel.
     */
    public static final HashSet subtypes2g;

    static {
        subtypes2g = new HashSet();
        // These raw ints match the TelephonyManager NETWORK_TYPE constants named in each comment.
        subtypes2g.add(1); // GPRS
        subtypes2g.add(2); // EDGE
        subtypes2g.add(4); // CDMA
        subtypes2g.add(7); // 1xRTT
        subtypes2g.add(11); // IDEN

        subtypes3g.add(TelephonyManager.NETWORK_TYPE_UMTS);
        subtypes3g.add(TelephonyManager.NETWORK_TYPE_HSDPA);
        subtypes3g.add(TelephonyManager.NETWORK_TYPE_HSUPA);
        subtypes3g.add(TelephonyManager.NETWORK_TYPE_HSPA);
        subtypes3g.add(TelephonyManager.NETWORK_TYPE_EVDO_0);
        subtypes3g.add(TelephonyManager.NETWORK_TYPE_EVDO_A);
        subtypes3g.add(TelephonyManager.NETWORK_TYPE_EVDO_B);
        subtypes3g.add(TelephonyManager.NETWORK_TYPE_EHRPD);
        subtypes3g.add(TelephonyManager.NETWORK_TYPE_HSPAP);
        subtypes3g.add(TelephonyManager.NETWORK_TYPE_LTE); // 4G, counted as 3G.
    }

    public static byte[] toLittleEndianBytes(int i)
    {
        // The lowest byte comes first: 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
        byte[] result = new byte[4];
        result[0] = (byte)i;
        result[1] = (byte)(i >>> 8);
        result[2] = (byte)(i >>> 16);
        result[3] = (byte)(i >>> 24);
        return result;
    }

    /**
     * Copies the bytes between position and limit without changing either one; a null buffer gives
     * an empty array.
     */
    public static byte[] readRemainingBytes(ByteBuffer buf) {
        if (buf == null) {
            return new byte[0];
        }

        final int originPos = buf.position();
        final int originLimit = buf.limit();
        try {
            final byte[] bytes = new byte[buf.limit() - buf.position()];
            if (buf.hasArray()) {
                // The backing array may start at an offset, so arrayOffset is added to reach the
                // buffer's position.
                final int pos = originPos + buf.arrayOffset();
                System.arraycopy(buf.array(), pos, bytes, 0, bytes.length);
            } else {
                // get advances the position; the finally block moves it back.
                buf.get(bytes);
            }
            return bytes;
        } finally {
            buf.position(originPos);
            buf.limit(originLimit);
        }
    }

    public static int networkLevelOfCode(String code) {
        // Maps the codes from getNetworkTypeCode onto the levels used by getNetworkLevel. Any
        // other string, including the empty code, gives 5.
        return ",w".equals(code) ? 1 : ",2".equals(code) ? 2 : ",3".equals(code) ? 3 : 5;
    }

    public static String getNetworkTypeCode(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        // An exception here is logged and then treated like having no active network.
        try {
            info = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            Logger.info("yy-network", "Exception thrown when getActiveNetworkInfo. " + e.getMessage());
        }

        if (null == info) {
            return "";
        }

        final int type = info.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            return ",w";
        }

        if (type == ConnectivityManager.TYPE_MOBILE) {
            final int subtype = info.getSubtype();
            if (subtypes2g.contains(subtype)) {
                return ",2";
            } else if (subtypes3g.contains(subtype)) {
                return ",3";
            }

            Logger.warn(TAG, "[getNetworkType]unknown mobile subtype:" + subtype + ", consider as 3G.");

            return ",3";
        }

        // An active network that is neither Wi-Fi nor mobile also gives the empty code.
        return "";
    }

    /**
     * True when the mobile or the Wi-Fi network is connected or connecting; a missing
     * ConnectivityManager gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        try {
            cm.getActiveNetworkInfo();
        } catch (Exception e) {
            Logger.info("yy-network", "Exception thrown when getActiveNetworkInfo. " + e.getMessage());
        }

        return (mobileInfo != null && mobileInfo.isConnectedOrConnecting())
                || (wifiInfo != null && wifiInfo.isConnectedOrConnecting());
    }

    /**
     * Returns 1 for Wi-Fi, 2 or 3 for the two mobile sets, and 5 for everything else, including no
     * active network or an exception.
     */
    public static int getNetworkLevel(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        try {
            info = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            Logger.info("yy-network", "Exception thrown when getActiveNetworkInfo. " + e.getMessage());
        }

        if (null == info) {
            return 5;
        }

        final int type = info.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }

        if (type == ConnectivityManager.TYPE_MOBILE) {
            final int subtype = info.getSubtype();
            if (subtypes2g.contains(subtype)) {
                return 2;
            } else if (subtypes3g.contains(subtype)) {
                return 3;
            }

            // Unlike getNetworkTypeCode, an unknown mobile subtype gives 5 here. Its code ",3"
            // maps to 3 through networkLevelOfCode, so the code and the level disagree.
            return 5;
        }

        return 5;
    }

    /**
     * convert host name/IP string to int IP.
     *
     * ipToInt("127.0.0.1") yields 0x0100007f, while ipToInt("255.255.255.255") yields 0xffffffff
     */
    public static int ipToInt(String ip) {
        // getByName parses a numeric address directly but resolves a host name through a lookup;
        // an unknown host returns 0.
        try {
            final InetAddress addr = InetAddress.getByName(ip);
            final byte[] rawBytes = addr.getAddress();
            // convert to unsigned bytes.
            final int b_0 = toUnsignedByte(rawBytes[0]);
            final int b_1 = toUnsignedByte(rawBytes[1]);
            final int b_2 = toUnsignedByte(rawBytes[2]);
            final int b_3 = toUnsignedByte(rawBytes[3]);
            // little endian: 0xb_3 0xb_2 0xb_1 0xb_0
            return (b_3 << 24) | (b_2 << 16) | (b_1 << 8) | b_0;
        } catch (UnknownHostException e) {
            return 0;
        }
    }
    /**
     * converts java byte to unsigned integer.
     * for example, -1 would become 0xff
     */
    private static int toUnsignedByte(byte b)
    {
        // Example: -128 (0x80) gives bi 0, and adding 0x80 yields 128; non-negative bytes pass
        // through unchanged.
        final int bi = b & 0x7F;
        return (b < 0 ? bi | 0x80 : bi);
    }

    public static boolean isPhoneIdle(Context context) {
        // The TelephonyManager comes from the first context passed in and is cached for later
        // calls.
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        final boolean callIdle = CallStateListener.isCallIdle();
        // The result is true only when both the system call state and CallStateListener's flag are
        // idle.
        return (TelephonyManager.CALL_STATE_IDLE == telephonyManager.getCallState() && callIdle);
    }
}
