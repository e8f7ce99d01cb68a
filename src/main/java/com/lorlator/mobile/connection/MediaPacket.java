/*
 * Mutable holder for one media packet with public fields; the constructor sets every number to
 * zero and leaves payload null.
 */
package com.lorlator.mobile.connection;

public final class MediaPacket {
    public int seq;
    public int type;
    public int length;
    public byte[] payload;
    public int flags;
    public int extra;

    public MediaPacket() {
        super();
        seq = 0;
        type = 0;
        length = 0;
        payload = null;
        flags = 0;
        extra = 0;
    }
}
