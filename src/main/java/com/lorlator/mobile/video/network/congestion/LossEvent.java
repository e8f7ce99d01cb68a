package com.lorlator.mobile.video.network.congestion;

import java.util.LinkedList;

/**
 * Lost sequence numbers whose estimated loss times fall within one rtt of the event's start.
 */
final class LossEvent {
    long beginTime;
    int interval;       /* number of packets between this loss event and the previous one */
    int dfScaled;       /* discount factor dfactor, a TFRC specific element, scaled by 100 */
    LinkedList seqs;
    
    LossEvent() {
        // -1 marks an interval not yet known; onPacket seeds it for the oldest event.
        interval = -1;
        dfScaled = 100;
        seqs = new LinkedList();
    }
    
}
