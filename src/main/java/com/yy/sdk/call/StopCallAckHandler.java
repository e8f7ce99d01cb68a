/*
 * Handles the reply to a hang-up: handle decodes the packet into a SimpleAck and then only logs
 * its sid and uid, changing no call or session state.
 */
package com.yy.sdk.call;

import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.call.SimpleAck;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;

/**
 * 挂断回复包处理
 */
final class StopCallAckHandler implements MessageHandler { 
    final LinkdMessageDispatcher manager; 
    StopCallAckHandler(LinkdMessageDispatcher manager) {  
        this.manager = manager;
    }

    @Override
    public final void handle(ByteBuffer packet, String instanceKey) {
        Logger.verbose("lorlator-call", "StopCallAckHandler");
        SimpleAck stopcall_ack = new SimpleAck();
        try {
            stopcall_ack.unmarshal(packet); 
        } catch (ProtocolException e) {
            // On a malformed packet the handler prints the stack trace and returns before logging
            // anything about the ack.
            e.printStackTrace(); 
            return;
        }    
        // Masking with 0xffffffffL prints the ids as unsigned 32-bit values, so an int of -1 logs
        // as 4294967295.
        Logger.verbose("lorlator-call", "StopCallAckHandler"
                    + " mSid:" + (stopcall_ack.sid & 0xffffffffL)
                    + " mDSrcId:" + (stopcall_ack.uid & 0xffffffffL));
    }
}
