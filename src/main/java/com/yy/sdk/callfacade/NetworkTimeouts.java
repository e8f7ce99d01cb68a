/*
 * Holds four shared timeout values and resets them from NetworkHelper.getNetworkLevel. Levels 2
 * and 3 each get their own set, and every other level, including unexpected ones, takes the
 * smallest set.
 */
package com.yy.sdk.callfacade;

import android.content.Context;

import com.yy.sdk.util.Logger;
import com.yy.sdk.util.NetworkHelper;

public final class NetworkTimeouts {
    /**
     * The defaults equal the level-2 set, so applyNetworkConfig at level 2 leaves them unchanged;
     * for example, level 3 changes callTimeout from 20000 to 10000.
     */
    public static int callTimeout = 20000;
    public static int heartbeatTimeout = 20000;
    public static int pingTimeout = 15000;
    public static int reconnectTimeout = 20000;

    public static void applyNetworkConfig(Context context) {
        int level = NetworkHelper.getNetworkLevel(context);
        if (level == 2) {
            Logger.verbose("lorlator-svc", "YYConstants.set2G");
            callTimeout = 20000;
            pingTimeout = 15000;
            reconnectTimeout = 20000;
            heartbeatTimeout = 20000;
        } else if (level == 3) {
            Logger.verbose("lorlator-svc", "YYConstants.set3G");
            callTimeout = 10000;
            pingTimeout = 12000;
            reconnectTimeout = 18000;
            heartbeatTimeout = 18000;
        } else {
            Logger.verbose("lorlator-svc", "YYConstants.setWiFi");
            callTimeout = 8000;
            pingTimeout = 10000;
            reconnectTimeout = 15000;
            heartbeatTimeout = 15000;
        }
    }
}
