package com.lorlator.mobile.audio.stat.data;

/**
 * One p2p ping: its route type, the hops it passed and the RTT of each hop.
 */
final class P2pPingRecord {
    int type;
    long[] hopIds;
    int[] values;
    int clientToMs;
    int msToClient;
    int msToMs;
    int msToRelay;
    int relayToMs;
    int totalRtt;
}
