/*
 * Holds third-party SDK settings in public, mutable fields of one shared instance. Readers such as
 * ShareTask, which uses wxAppId, see whatever value was last assigned.
 */
package com.jalveren.gamesdk.consts;

import com.jalveren.gamesdk.proguard.NotProguard;

/**
 * 第三方 SDK 配置，sdkInit 时从 Manifest 读入。
 */
public class AppConfig implements NotProguard {
    private static final AppConfig instance = new AppConfig();

    public String wxAppId;
    public String wxAppSecret;
    public String iapppayAppId;
    public String iapppayAppvKey;
    public int iapppayWaresId;

    public static AppConfig getInstance() {
        return instance;
    }
}
