package com.lorlator.mobile.video.network.congestion.modified;

import com.lorlator.mobile.video.packet.ProtoPacket;

/**
 * A frame to be sent
 */
final class PendingFrame
{
    final SendWindowTcpFriendly owner;

    // set once the frame has been released; frame is null afterwards
    ProtoPacket frame;
    /**
     * Several InFlightPacket entries can share this object across resends; each checks this flag
     * before reading frame.
     */
    boolean released;

    long sendTime; // send time set in find()
    long enqueueTime; // enqueue time in enqueueFrame()
    int sendCount; // resend counter

    int size;
    GopState gop;

    PendingFrame(SendWindowTcpFriendly sender) {
        owner = sender;

        frame = null;
        released = false;
        sendTime = -1;
        enqueueTime = -1;
        sendCount = 0;
        size = 0;
        gop = null;
    }
}
