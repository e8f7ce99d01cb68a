/*
 * Holds call-level byte and time counters as int fields and writes all six as tag-value records,
 * each a 2-byte short tag and a 4-byte int, 36 bytes in all.
 */
package com.lorlator.mobile.video.stat;

import com.lorlator.mobile.video.packet.Payload;

import java.nio.ByteBuffer;

public final class VideoCallStat implements Payload
{
    public int sendBytes;
    public int recvBytes;
    public int callTime;
    public int connectTime;
    public int p2pLastTime;
    public int reserved;
    
    @Override
    public final int size()
    {
        return (2 + 4) * 6;
    }

    @Override
    public final ByteBuffer encode(ByteBuffer buf)
    {
        // The write order follows the field order; the buffer needs 36 bytes remaining, and size
        // must change if a record is added.
        buf.putShort((short) 63);
        buf.putInt(sendBytes);
        buf.putShort((short) 64);
        buf.putInt(recvBytes);
        buf.putShort((short) 65);
        buf.putInt(callTime);
        buf.putShort((short) 66);
        buf.putInt(connectTime);
        buf.putShort((short) 95);
        buf.putInt(p2pLastTime);
        buf.putShort((short) 162);
        buf.putInt(reserved);
        return buf;
    }

    @Override
    public final String toString()
    {
        // reserved is not printed.
        String s =
            "[CallStat] sendBytes=" + sendBytes
            + ", recvBytes=" + recvBytes
            + ", callTime=" + callTime
            + ", connectTime=" + connectTime
            + ", p2pLastTime=" + p2pLastTime;
        
        return s;
    }
}
