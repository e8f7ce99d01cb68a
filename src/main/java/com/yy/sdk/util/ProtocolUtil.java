/*
 * Maps network type codes and builds the login client version number.
 */
package com.yy.sdk.util;

public final class ProtocolUtil {
    public static int mapNetworkType(int networkType) {
        switch (networkType) {
            case 1:
                return 1;
            case 2:
                // Codes 2 and 3 swap, 1 stays 1, and any other code maps to 0.
                return 3;
            case 3:
                return 2;
            default:
                return 0;
        }
    }

    public static int buildClientVersion(int userType) {
        // Only the low four bits of userType land in bits 12 to 15. For example, userType 1 gives
        // 0x41201, and 17 gives the same result.
        int version = (((userType << 12) & 61440) | 513) | 0x40000;
        Logger.info("yymobile", "[yymobile-sdk]login client ver:" + version);
        return version;
    }
}
