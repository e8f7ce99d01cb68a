/*
 * Collects one call's identity, network state, delays, packet counts and two maps of extra values
 * keyed by short ids. The no-argument constructor stamps the creation time, while the Parcel
 * constructor and writeToParcel copy every field in one shared order, so the two must be changed
 * together. Short and boolean fields travel as ints, and each map travels as a count followed by
 * its entries.
 */
package com.yy.sdk.stat;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Statistics of one call. Crosses the binder as a Parcel and is kept on disk as a serialized
 * object by CallStatStore.
 */
public final class CallStat implements Parcelable, Serializable {
    public static final Parcelable.Creator CREATOR = new CallStatCreator();

    public int uid;
    public int appId;
    public int sessionId;
    public short platform;
    public boolean callee;
    public boolean debugEnabled;
    public String clientInfo;
    public short networkLevel;
    public short netType;
    public int endReason;
    public int endType;
    public int mediaType;
    public int responseDelay;
    public int alertingDelay;
    public int inviteDelay;
    public int answerDelay;
    public int outgoingAnswerDelay;
    public int mediaConnectTime;
    public int firstMediaTime;
    public int callDuration;
    public int pktSent;
    public int pktRecv;
    public int videoFrames;
    public boolean phoneInCall;
    public boolean networkAvailable;
    /**
     * Created at declaration so the Parcel constructor, which does not call the no-argument
     * constructor, can add entries to it directly.
     */
    public HashMap<Short, Integer> intExtras = new HashMap<Short, Integer>();
    public HashMap<Short, byte[]> extras = new HashMap<Short, byte[]>();
    /**
     * Seconds since the epoch as an int, set at construction or read back from the Parcel.
     */
    public int timestamp;
    public int reportTime;

    public CallStat() {
        // Integer division drops the milliseconds, so 5,999 ms gives 5 seconds; reportTime starts
        // equal to it.
        this.timestamp = (int) (System.currentTimeMillis() / 1000);
        this.reportTime = this.timestamp;
    }

    CallStat(Parcel in, byte unused) {
        this.uid = in.readInt();
        this.appId = in.readInt();
        this.sessionId = in.readInt();
        // Shorts were widened to int on write, so this cast restores the original value.
        this.platform = (short) in.readInt();
        // Booleans arrive as 1 or 0; any non-zero value is read as true.
        this.callee = in.readInt() != 0;
        this.debugEnabled = in.readInt() != 0;
        this.clientInfo = in.readString();
        this.networkLevel = (short) in.readInt();
        this.netType = (short) in.readInt();
        this.endReason = in.readInt();
        this.endType = in.readInt();
        this.mediaType = in.readInt();
        this.responseDelay = in.readInt();
        this.alertingDelay = in.readInt();
        this.inviteDelay = in.readInt();
        this.answerDelay = in.readInt();
        this.outgoingAnswerDelay = in.readInt();
        this.mediaConnectTime = in.readInt();
        this.firstMediaTime = in.readInt();
        this.callDuration = in.readInt();
        this.pktSent = in.readInt();
        this.pktRecv = in.readInt();
        this.videoFrames = in.readInt();
        this.phoneInCall = in.readInt() != 0;
        this.networkAvailable = in.readInt() != 0;
        // The count comes first; each entry is then a key int cast back to short and a value int,
        // so two entries take five ints in all.
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            this.intExtras.put(Short.valueOf((short) in.readInt()), Integer.valueOf(in.readInt()));
        }
        n = in.readInt();
        for (int i = 0; i < n; i++) {
            // Each entry is a key int followed by a length-prefixed byte array rebuilt by
            // createByteArray.
            this.extras.put(Short.valueOf((short) in.readInt()), in.createByteArray());
        }
        // Read last, after both maps, because writeToParcel writes the times there; this
        // constructor sets no default time of its own.
        this.timestamp = in.readInt();
        this.reportTime = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 to signal that no file descriptors are in the written data.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.uid);
        out.writeInt(this.appId);
        out.writeInt(this.sessionId);
        out.writeInt(this.platform);
        out.writeInt(this.callee ? 1 : 0);
        out.writeInt(this.debugEnabled ? 1 : 0);
        out.writeString(this.clientInfo);
        out.writeInt(this.networkLevel);
        out.writeInt(this.netType);
        out.writeInt(this.endReason);
        out.writeInt(this.endType);
        out.writeInt(this.mediaType);
        out.writeInt(this.responseDelay);
        out.writeInt(this.alertingDelay);
        out.writeInt(this.inviteDelay);
        out.writeInt(this.answerDelay);
        out.writeInt(this.outgoingAnswerDelay);
        out.writeInt(this.mediaConnectTime);
        out.writeInt(this.firstMediaTime);
        out.writeInt(this.callDuration);
        out.writeInt(this.pktSent);
        out.writeInt(this.pktRecv);
        out.writeInt(this.videoFrames);
        out.writeInt(this.phoneInCall ? 1 : 0);
        out.writeInt(this.networkAvailable ? 1 : 0);
        // HashMap order is unspecified, but the reader rebuilds a map by key, so the order the
        // entries are written in does not matter.
        out.writeInt(this.intExtras.size());
        for (Map.Entry<Short, Integer> e : this.intExtras.entrySet()) {
            out.writeInt(e.getKey().shortValue());
            out.writeInt(e.getValue().intValue());
        }
        out.writeInt(this.extras.size());
        for (Map.Entry<Short, byte[]> e : this.extras.entrySet()) {
            out.writeInt(e.getKey().shortValue());
            out.writeByteArray(e.getValue());
        }
        out.writeInt(this.timestamp);
        out.writeInt(this.reportTime);
    }

    /**
     * Prints only identifying and end-of-call fields; delays, packet counts and both extra maps
     * are left out.
     */
    @Override
    public String toString() {
        return "CallStat uid=" + this.uid + ", appId=" + this.appId + ", sessionId=" + this.sessionId
                + ", callee=" + this.callee + ", endReason=" + this.endReason + ", endType=" + this.endType
                + ", mediaType=" + this.mediaType + ", callDuration=" + this.callDuration
                + ", timestamp=" + this.timestamp + ", reportTime=" + this.reportTime;
    }
}
