/*
 * Mutable bean of game, source, version and device values, filled and read through plain getters
 * and setters. Each setter assigns its argument directly, with no checks and no copy, and every
 * field starts null. desc carries a list of DescBean entries, so one BaseInfo can hold several
 * gameId, sourceId and version groups next to its own gameId and sourceId.
 */
package com.jalveren.gamesdk.model;

import java.util.List;

import com.jalveren.gamesdk.proguard.NotProguard;

public class BaseInfo implements NotProguard {
    private String gameId;
    private String sourceId;
    private String versionName;
    private String imei;
    private String mobileMode;
    private String mobileVersion;
    /**
     * Kept as a String here, while DeviceInfo keeps netType as an int, so moving the value between
     * the two needs an explicit conversion.
     */
    private String netType;
    /**
     * The list passed to setDesc is the one kept, so later changes to it show through getDesc.
     */
    private List<DescBean> desc;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getMobileMode() {
        return mobileMode;
    }

    public void setMobileMode(String mobileMode) {
        this.mobileMode = mobileMode;
    }

    public String getMobileVersion() {
        return mobileVersion;
    }

    public void setMobileVersion(String mobileVersion) {
        this.mobileVersion = mobileVersion;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public List<DescBean> getDesc() {
        return desc;
    }

    public void setDesc(List<DescBean> desc) {
        this.desc = desc;
    }
}
