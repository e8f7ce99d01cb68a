/*
 * Holds the timings and identifiers passed when audio and video start, and moves them through a
 * Parcel. Its twelve fields mix longs and ints, and the Parcel constructor reads them in exactly
 * the sequence writeToParcel writes them; reading an int where a long was written would misalign
 * every value after it.
 */
package com.yy.sdk.call.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 音视频启动信息
 */
public class CallStartAVInfo implements Parcelable {

    public long answerTime;
    public long beginTs;
    public long inviteTime;
    public int platform;
    public long reqTs;
    public long resTs;
    public int retryCount;
    public int sessionId;
    public int sid;
    public int ssrcId;
    public long startTime;
    public int version;

    /**
     * Forwards to the private Parcel constructor; the byte argument is unused and only separates
     * this signature from that one.
     */
    CallStartAVInfo(Parcel in, byte unused) {
        this(in);
    }

    public CallStartAVInfo() {
    }

    private CallStartAVInfo(Parcel in) {
        answerTime = in.readLong();
        beginTs = in.readLong();
        inviteTime = in.readLong();
        platform = in.readInt();
        reqTs = in.readLong();
        resTs = in.readLong();
        retryCount = in.readInt();
        sessionId = in.readInt();
        sid = in.readInt();
        ssrcId = in.readInt();
        startTime = in.readLong();
        version = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(answerTime);
        dest.writeLong(beginTs);
        dest.writeLong(inviteTime);
        dest.writeInt(platform);
        dest.writeLong(reqTs);
        dest.writeLong(resTs);
        dest.writeInt(retryCount);
        dest.writeInt(sessionId);
        dest.writeInt(sid);
        dest.writeInt(ssrcId);
        dest.writeLong(startTime);
        dest.writeInt(version);
    }

    public static final Parcelable.Creator CREATOR = new CallStartAVInfoCreator();
}
