/*
 * Holds process and network figures and writes them as four tag-value records, each a 2-byte short
 * tag followed by a 4-byte int, so size reports 24 bytes.
 */
package com.lorlator.mobile.video.stat;

import com.lorlator.mobile.video.packet.Payload;

import java.nio.ByteBuffer;

public final class MiscStat implements Payload
{
    public int netType = 5;
    public int processCpu;
    public int processMem;
    public int reserved = 5;

    //--------------------------------------------------------------------------
    @Override
    public final int size()
    {
        return (2 + 4) * 4;
    }

    //--------------------------------------------------------------------------
    @Override
    public final ByteBuffer encode(ByteBuffer buf)
    {
        // The write order is net type, reserved, cpu, memory; the buffer needs 24 bytes remaining
        // or ByteBuffer throws BufferOverflowException.
        buf.putShort((short) 67); // net type
        buf.putInt(netType);
        
        buf.putShort((short) 137);
        buf.putInt(reserved);

        buf.putShort((short) 61); // process cpu
        buf.putInt(processCpu);

        buf.putShort((short) 62); // process mem
        buf.putInt(processMem);

        return buf;
    }
    
    //--------------------------------------------------------------------------
    @Override
    public final String toString()
    {
        // reserved is left out of the text.
        String s = "[MiscStat] netType=" + netType + ", processCpu=" + processCpu
                 + ", processMem=" + processMem;
         
         return s;
    }
}
