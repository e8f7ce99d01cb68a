package com.lorlator.mobile.video.network.congestion.modified;

/**
 * A packet ACK record
 */
final class InFlightPacket
{
    final SendWindowTcpFriendly owner;

    PendingFrame frame;
    long sendTime;
    short seq; // the seq of this frame, using link seq as seq
    /**
     * Set once this link seq has been resent; any further send of the frame gets a new
     * InFlightPacket and seq.
     */
    boolean retransmitted;
    boolean lossDetected;

    int frameSize;
    boolean ackProcessed;
    int waitTime;

    InFlightPacket(SendWindowTcpFriendly sender) {
        owner = sender;

        frame = null;
        sendTime = -1;
        seq = -1;
        retransmitted = false;
        lossDetected = false;
        frameSize = 0;
        ackProcessed = false;
        waitTime = 0;
    }
}
