/*
 * Holds one interval's send, receive, playback and frame-rate figures, which StatCollector.update
 * writes field by field, and serializes all 25 of them as tag-value records of a 2-byte short tag
 * followed by a 4-byte int, 150 bytes in all. The units are those update gives: counter changes
 * scaled to per-second rates, or integer percentages. toString prints only part of the fields,
 * spread over four lines.
 */
package com.lorlator.mobile.video.stat;

import com.lorlator.mobile.video.packet.Payload;

import java.nio.ByteBuffer;

public final class RateControlStat implements Payload
{
    /**
     * Sequence number of the update that produced these values, starting at 0.
     */
    public int rateControlIndex;
    public int sendCodeRate;
    public int videoCodeRate;
    public int resendRate;
    public int fecSendRate;
    public int rtt;
    public int rcvLinkLossRate;
    public int rcvRestoreRate;
    public int rcvResendRate;
    public int playDelay;
    public int playStuckTime;
    public int fecCR;
    public int resendCR;
    public int rcvCR;
    public int rcvVCR;
    public int recvFecCodeRate;
    public int playPktLossRate;
    public int playFrameLossRate;
    /**
     * These are per-second frame counts when the interval was nonzero, and raw interval counts
     * otherwise.
     */
    public int stepFramePlay;
    public int stepFrameLoss;
    public int stepFrameDiscard;
    public int frameRate;
    public int captureRate;
    /**
     * Configured values read from the codec bridge and not derived from deltas.
     */
    public int configVideoCodeRate;
    public int configFrameRate;
    
    //--------------------------------------------------------------------------
    @Override
    public final int size()
    {
        // There is one record per field, so this must change together with encode.
        return (2 + 4) * 25;
    }

    //--------------------------------------------------------------------------
    @Override
    public final ByteBuffer encode(ByteBuffer buf)
    {
        buf.putShort((short) 85);
        buf.putInt(rateControlIndex);
       
        buf.putShort((short) 86);
        buf.putInt(sendCodeRate);
       
        buf.putShort((short) 87);
        buf.putInt(videoCodeRate);
       
        buf.putShort((short) 88);
        buf.putInt(resendRate);
        
        buf.putShort((short) 72);
        buf.putInt(fecSendRate);
       
        buf.putShort((short) 73);
        buf.putInt(rtt);
        
        buf.putShort((short) 74);
        buf.putInt(rcvLinkLossRate);
       
        buf.putShort((short) 75);
        buf.putInt(rcvRestoreRate);
        
        buf.putShort((short) 76);
        buf.putInt(rcvResendRate);
        
        buf.putShort((short) 77);
        buf.putInt(playDelay);
        
        buf.putShort((short) 78);
        buf.putInt(playStuckTime);
        
        buf.putShort((short) 79);
        buf.putInt(fecCR);
        
        buf.putShort((short) 80);
        buf.putInt(resendCR);
      
        buf.putShort((short) 81);
        buf.putInt(rcvCR);
       
        buf.putShort((short) 82);
        buf.putInt(rcvVCR);
        
        buf.putShort((short) 83);
        buf.putInt(playPktLossRate);
      
        buf.putShort((short) 84);
        buf.putInt(playFrameLossRate);
       
        // From here the write order departs from the field declaration order, so the wire layout
        // follows this method and not the field list.
        buf.putShort((short) 90);
        buf.putInt(configVideoCodeRate);
      
        buf.putShort((short) 91);
        buf.putInt(configFrameRate);
        
        buf.putShort((short) 93);
        buf.putInt(recvFecCodeRate);
        
        buf.putShort((short) 92);
        buf.putInt(captureRate);
      
        buf.putShort((short) 89);
        buf.putInt(frameRate);
        
        // These three reuse the tags that PlayStat gives played, loss and discard.
        buf.putShort((short) 20);
        buf.putInt(stepFramePlay);
      
        buf.putShort((short) 21);
        buf.putInt(stepFrameLoss);
        
        buf.putShort((short) 22);
        buf.putInt(stepFrameDiscard);
        
        return buf;
    }
      
    //--------------------------------------------------------------------------
    @Override
    public final String toString()
    {
        // fecCR, resendCR, rcvCR, rcvVCR, the two play loss rates and the three step fields are
        // omitted from the text.
        String s = "[RateControlStat] rateControlIndex=" + rateControlIndex + ","
                + "sendCodeRate=" + sendCodeRate + ","
                + "videoCodeRate=" + videoCodeRate;
         
         s += "\n"
             + "resendRate=" + resendRate + ", "
             + "fecSendRate=" + fecSendRate + ", "
             + "rtt=" + rtt + ","
             + "rcvLinkLossRate=" + rcvLinkLossRate + ","
             + "rcvRestore=" + rcvRestoreRate;

         s += "\n"
              + "rcvResend=" + rcvResendRate + ", "
              + "playDelay=" + playDelay + ", "
              + "playStuckTime=" + playStuckTime;
             
         s += "\n"
             + "configFrameRate=" + configFrameRate + ","
             + "captureRate=" + captureRate + ","
             + "frameRate=" + frameRate + ","
             + "configVideoCodeRate=" + configVideoCodeRate + ","
             + "recvFecCodeRate=" + recvFecCodeRate;
           
         return s;
    }   
}
