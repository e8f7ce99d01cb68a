/*
 * Holds the meta-data key names that are looked up in the app manifest. FYJniNativeInfoCtrl passes
 * the source, channel and pay-source keys to PkgUtils.getMetaData to fill its native info map.
 */
package com.jalveren.gamesdk.consts;

import com.jalveren.gamesdk.proguard.NotProguard;

/**
 * 读取Manifest参数的一些Key
 */
public class ManifestHolder implements NotProguard {

    public static final String HOLDER_JALVEREN_GAMEID_KEY = "JALVEREN_GAMEID_KEY";

    /**
     * Read by FYJniNativeInfoCtrl.getSource; the channel and pay-source keys below are read the
     * same way.
     */
    public static final String HOLDER_JALVEREN_SOURCE_ID_KEY = "JALVEREN_SOURCE_ID_KEY";

    public static final String HOLDER_JALVEREN_CHANNEL_SRC_KEY = "JALVEREN_CHANNEL_SRC_KEY";

    public static final String HOLDER_JALVEREN_PAY_SRC_KEY = "JALVEREN_PAY_SRC_KEY";


    public static final String HOLDER_JALVEREN_IS_3RD_LOGIN_KEY = "JALVEREN_IS_3RD_LOGIN_KEY";

    public static final String HOLDER_JALVEREN_IS_3RD_LOGIN_AUTO_KEY = "JALVEREN_IS_3RD_LOGIN_AUTO_KEY";

    public static final String HOLDER_JALVEREN_IS_3RD_PAY_KEY = "JALVEREN_IS_3RD_PAY_KEY";

    public static final String HOLDER_JALVEREN_HAS_HOMEBKG_KEY = "JALVEREN_HAS_HOMEBKG_KEY";

    public static final String HOLDER_JALVEREN_IS_3RD_EXIT_KEY = "JALVEREN_IS_3RD_EXIT_KEY";

    public static final String HOLDER_JALVEREN_IS_3RD_LOGOUT_KEY = "JALVEREN_IS_3RD_LOGOUT_KEY";
}
