package com.jalveren.gamesdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a game's identity, display settings, channel and version details between Android
 * components through a Parcel. Eleven values are written in a fixed order, and the reader returned
 * by CREATOR must read them back in that same order. The fields without modifiers can be reached
 * from classes in the same package. Only the name, package and version fields have accessors here.
 */
public class GameInfo implements Parcelable {
    String appName;
    String packageName;
    String sourceId;
    String iconUrl;
    int sdkVersion;
    int orientation;
    int screenType;
    int gameId;
    String channel;
    private int versionCode;
    private String versionName;

    public final String getAppName() {
        return appName;
    }

    public final void setAppName(String appName) {
        this.appName = appName;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final int getVersionCode() {
        return versionCode;
    }

    public final void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public final String getVersionName() {
        return versionName;
    }

    public final void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints and strings are interleaved. Adding, removing or reordering a write means changing
        // the reading side in step, or later values are read from the wrong positions.
        dest.writeInt(gameId);
        dest.writeString(channel);
        dest.writeString(sourceId);
        dest.writeString(iconUrl);
        dest.writeString(appName);
        dest.writeInt(orientation);
        dest.writeInt(screenType);
        dest.writeInt(sdkVersion);
        dest.writeString(packageName);
        dest.writeInt(versionCode);
        dest.writeString(versionName);
    }

    /**
     * The Parcelable contract requires a public static CREATOR field to rebuild instances.
     * Unparcelling is delegated to GameInfoCreator.
     */
    public static final Creator<GameInfo> CREATOR = new GameInfoCreator();
}
