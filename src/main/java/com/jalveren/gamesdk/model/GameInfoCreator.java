/*
 * Parcelable.Creator that rebuilds a GameInfo from a Parcel, nine values written straight into
 * fields and the last two through setVersionCode and setVersionName.
 */
package com.jalveren.gamesdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a GameInfo in the order GameInfo.writeToParcel writes it.
 */
public class GameInfoCreator implements Parcelable.Creator<GameInfo> {

    @Override
    public GameInfo createFromParcel(Parcel source) {
        GameInfo info = new GameInfo();
        // Each read takes the next value in sequence, so adding, removing or reordering one read
        // without the matching write shifts every later field.
        info.gameId = source.readInt();
        info.channel = source.readString();
        info.sourceId = source.readString();
        info.iconUrl = source.readString();
        info.appName = source.readString();
        info.orientation = source.readInt();
        info.screenType = source.readInt();
        info.sdkVersion = source.readInt();
        info.packageName = source.readString();
        info.setVersionCode(source.readInt());
        info.setVersionName(source.readString());
        return info;
    }

    @Override
    public GameInfo[] newArray(int size) {
        // Used for Parcel array reads; every slot starts null.
        return new GameInfo[size];
    }
}
