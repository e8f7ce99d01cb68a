package com.lorlator.mobile.audio;

import com.lorlator.mobile.audio.rsgen.FloatVector4;
import com.lorlator.mobile.mediasdk.VoicePacket;

/**
 * Receives incoming voice packets with their peer-to-peer flag and RS peer statistics, and
 * supplies the worst link loss rate.
 */
public interface VoiceDataListener {
    /**
     * Incoming voice data.
     *
     * @param pkt   incoming packet
     * @param isP2p is from peer2peer
     */
    void onVoiceData(VoicePacket pkt, boolean isP2p);

    /**
     * Reports RS peer-to-peer statistics.
     *
     * @param peerPkt the statistics
     */
    void onRSP2pStat(FloatVector4 peerPkt);

    /**
     * Obtain loss rate of the worst link.
     *
     * @return worst loss rate
     */
    int getWorstLinkLossRate();
}
