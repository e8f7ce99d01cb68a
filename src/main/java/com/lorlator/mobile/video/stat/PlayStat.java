/*
 * Carries playback counters and queue lengths, filled field by field or through the seven-argument
 * constructor, and encodes seven of them as tag-value records of a 2-byte short tag and a 4-byte
 * int, 42 bytes in all. StatCollector reads played, loss and discard as cumulative totals to
 * derive per-interval frame figures.
 */
package com.lorlator.mobile.video.stat;

import com.lorlator.mobile.video.packet.Payload;

import java.nio.ByteBuffer;

public final class PlayStat implements Payload
{
    public int played;
    public int loss;
    public int discard;
    public int reserved;
    
    public int asmQueueLen;
    public int jitterLen;
    public int jitterTimeLen;
    
    /**
     * The constructor sets this, but it is neither encoded nor printed.
     */
    public long timestamp;

    public PlayStat()
    {
    }    
    
    /**
     * reserved is not a parameter and stays 0.
     */
    public PlayStat(int p, int l, int d, int a, int j, int t, long tm)
    {
        played = p;
        loss = l;
        discard = d;
        
        asmQueueLen = a;
        jitterLen = j;
        jitterTimeLen = t;
        
        timestamp = tm;
    }

    //--------------------------------------------------------------------------
    @Override
    public final int size()
    {
        return (2 + 4) * 7;
    }
    
    @Override
    public final ByteBuffer encode(ByteBuffer buf)
    {
        // size assumes exactly seven records, so adding or removing one here means updating size
        // too.
        buf.putShort((short) 20); // frame played
        buf.putInt(played);

        buf.putShort((short) 21); // frame loss
        buf.putInt(loss);

        buf.putShort((short) 22); // frame dropped
        buf.putInt(discard);

        buf.putShort((short) 160); // reserved
        buf.putInt(reserved);
        
        buf.putShort((short) 35); // assemble queue len
        buf.putInt(asmQueueLen);
        
        buf.putShort((short) 36); // jitter len
        buf.putInt(jitterLen);

        buf.putShort((short) 94); // jitter time len
        buf.putInt(jitterTimeLen);
        
        return buf;
    }

    //--------------------------------------------------------------------------
    @Override
    public final String toString()
    {
        // reserved and timestamp are left out of the text.
        String s =
            "[PlayStat] played=" + played
            + ", loss=" + loss
            + ", discard=" + discard
            + ", asmQueueLen=" + asmQueueLen
            + ", jitterLen=" + jitterLen
            + ", jitterTimeLen=" + jitterTimeLen;
       
        return s;
    }
}
