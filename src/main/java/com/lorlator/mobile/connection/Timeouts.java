/*
 * Holds the timeout values, in milliseconds, that link code reads when it schedules timers:
 * TcpLink's login timer uses pingTimeout and UdpLink's uses loginTimeout. applyNetworkTimeouts
 * overwrites all three from NetworkUtils.getNetworkType. The fields are plain static ints, so a
 * timer scheduled before that call keeps the old value.
 */
package com.lorlator.mobile.connection;

import android.content.Context;

import com.lorlator.mobile.support.NetworkUtils;
import com.lorlator.mobile.util.Logger;

public final class Timeouts {
    public static int connectTimeout = 3000;
    public static int loginTimeout = 2000;
    public static int pingTimeout = 2000;

    public static void applyNetworkTimeouts(Context context) {
        // reset the timeout values by network type
        int type = NetworkUtils.getNetworkType(context);
        // Type 2 raises all three to 5000 ms. Type 3 and every other type set 3000, 2000 and 2000,
        // the same as the initial values.
        switch (type) {
            case 2:
                Logger.info("yy-audio", "reset timeout values for 2G.");
                connectTimeout = 5000;
                loginTimeout = 5000;
                pingTimeout = 5000;
                break;
            case 3:
                Logger.info("yy-audio", "reset timeout values for 3G.");
                connectTimeout = 3000;
                loginTimeout = 2000;
                pingTimeout = 2000;
                break;

            default:
                Logger.info("yy-audio", "reset timeout values for Wifi.");
                connectTimeout = 3000;
                loginTimeout = 2000;
                pingTimeout = 2000;
                break;
        }
    }
}
