/*
 * Describes media servers for a call: ids, a timestamp, an optional cookie, and two lists of
 * ServerPorts entries, one for media proxies and one for video proxies. The same binary layout
 * serves both network messages and Android Parcel transport. writeToParcel() marshals into a byte
 * array sized by size(), and the parcel constructor unmarshals it back. The lists are written and
 * read through ProtoHelper, so their encoding follows that helper.
 */
package com.yy.sdk.proto.call;

import android.os.Parcel;
import android.os.Parcelable;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.ServerPorts;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Vector;

public class PYYMediaServerInfo implements Parcelable, Marshallable {
    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new MediaServerInfoCreator();
    public int srcId;
    public int pipUid;
    public int timestamp;
    /**
     * Null when absent; unmarshal() stores a zero-length cookie as null, so an empty array does
     * not survive a round trip.
     */
    public byte[] cookie;
    public Vector mediaProxyInfos;
    public Vector videoProxyInfos;

    /**
     * This package-private entry point ignores the byte argument and runs the private parcel
     * constructor.
     */
    PYYMediaServerInfo(Parcel in, byte unused) {
        this(in);
    }

    @Override
    public String toString() {
        String retString = "";
        retString = retString + "mSrcId:" + this.srcId;
        retString = retString + " mPipUid:" + this.pipUid;
        retString = retString + " mTimestamp:" + this.timestamp;
        retString = retString + " mCookie.len:" + (this.cookie == null ? 0 : this.cookie.length);
        if (!(this.cookie == null || this.cookie.length <= 0)) {
            retString = retString + " mCookie:" + this.cookie.toString();
        }
        retString = retString + " mMediaProxyInfo.len:" + (this.mediaProxyInfos == null ? 0 : this.mediaProxyInfos.size());
        if (this.mediaProxyInfos != null) {
            Iterator e = this.mediaProxyInfos.iterator();
            while (e.hasNext()) {
                retString = retString + ((ServerPorts) e.next()).toString();
            }
            retString = retString + "\n";
        }
        retString = (retString + " mVideoProxyInfo.len:") + (this.videoProxyInfos == null ? 0 : this.videoProxyInfos.size());
        if (this.videoProxyInfos != null) {
            Iterator e = this.videoProxyInfos.iterator();
            while (e.hasNext()) {
                retString = retString + ((ServerPorts) e.next()).toString();
            }
            retString = retString + "\n";
        }
        return retString;
    }

    @Override
    public final int size() {
        // 14 is srcId, pipUid and timestamp at 4 bytes each plus the 2-byte cookie length. A
        // 10-byte cookie makes 24 before the two lists are added.
        int retSize = 14;
        if (this.cookie != null) {
            retSize = 14 + this.cookie.length;
        }
        return (retSize + ProtoHelper.sizeOfVector(this.mediaProxyInfos)) + ProtoHelper.sizeOfVector(this.videoProxyInfos);
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer out) {
        out.putInt(this.srcId);
        out.putInt(this.pipUid);
        out.putInt(this.timestamp);
        if (this.cookie == null) {
            // A null cookie is written as length 0 with no bytes, and unmarshal() reads that back
            // as null.
            out.putShort((short) 0);
        } else {
            out.putShort((short) this.cookie.length);
            out.put(this.cookie, 0, this.cookie.length);
        }
        // Media proxies are written first and video proxies second, and unmarshal() reads them in
        // that order.
        return ProtoHelper.putVector(ProtoHelper.putVector(out, this.mediaProxyInfos, ServerPorts.class), this.videoProxyInfos, ServerPorts.class);
    }

    @Override
    public final void unmarshal(ByteBuffer in) throws ProtocolException {
        try {
            this.srcId = in.getInt();
            this.pipUid = in.getInt();
            this.timestamp = in.getInt();
            // The length is read as a signed short, so negative values are rejected before any
            // allocation.
            short cookieLen = in.getShort();
            if (cookieLen < (short) 0 || cookieLen > 262144) {
                throw new ProtocolException();
            }
            if (cookieLen > (short) 0) {
                this.cookie = new byte[cookieLen];
                in.get(this.cookie);
            } else {
                this.cookie = null;
            }
            this.mediaProxyInfos = ProtoHelper.getVector(in, ServerPorts.class);
            this.videoProxyInfos = ProtoHelper.getVector(in, ServerPorts.class);
        } catch (BufferUnderflowException e) {
            throw new ProtocolException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // size() must equal the bytes that marshal() writes, or the array is left with unused tail
        // bytes or overflows.
        byte[] buffer = new byte[size()];
        marshal(ByteBuffer.wrap(buffer));
        // The explicit length lets readFromParcel() size its array before readByteArray() fills
        // it.
        out.writeInt(buffer.length);
        out.writeByteArray(buffer);
    }

    private void readFromParcel(Parcel in) {
        byte[] buffer = new byte[in.readInt()];
        in.readByteArray(buffer);
        try {
            unmarshal(ByteBuffer.wrap(buffer));
        } catch (ProtocolException e) {
            // A malformed payload is only logged, so the object keeps whatever fields were set
            // before the failure.
            e.printStackTrace();
        }
    }

    private PYYMediaServerInfo(Parcel in) {
        readFromParcel(in);
    }

    public PYYMediaServerInfo() {
    }
}
