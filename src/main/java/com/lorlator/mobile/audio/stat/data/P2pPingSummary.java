/*
 * Plain holder of public int fields that other code writes. Each of the max, min and avg groups
 * has a total plus five per-hop fields: ClientToMs, MsToMs, MsToRelay, RelayToMs and MsToClient.
 */
package com.lorlator.mobile.audio.stat.data;

/**
 * Max, min and average total RTT of the best p2p ping route, each with its per-hop RTTs.
 */
public final class P2pPingSummary {
    public int maxRtt;
    public int maxRttClientToMs;
    public int maxRttMsToMs;
    public int maxRttMsToRelay;
    public int maxRttRelayToMs;
    public int maxRttMsToClient;
    public int minRtt;
    public int minRttClientToMs;
    public int minRttMsToMs;
    public int minRttMsToRelay;
    public int minRttRelayToMs;
    public int minRttMsToClient;
    public int avgRtt;
    public int avgRttClientToMs;
    public int avgRttMsToMs;
    public int avgRttMsToRelay;
    public int avgRttRelayToMs;
    public int avgRttMsToClient;

    /**
     * Sets all eighteen fields to 0, so a summary filled from no pings reads zero instead of
     * keeping the previous run's values.
     */
    public final void reset() {
        this.maxRtt = 0;
        this.maxRttClientToMs = 0;
        this.maxRttMsToMs = 0;
        this.maxRttMsToRelay = 0;
        this.maxRttRelayToMs = 0;
        this.maxRttMsToClient = 0;
        this.minRtt = 0;
        this.minRttClientToMs = 0;
        this.minRttMsToMs = 0;
        this.minRttMsToRelay = 0;
        this.minRttRelayToMs = 0;
        this.minRttMsToClient = 0;
        this.avgRtt = 0;
        this.avgRttClientToMs = 0;
        this.avgRttMsToMs = 0;
        this.avgRttMsToRelay = 0;
        this.avgRttRelayToMs = 0;
        this.avgRttMsToClient = 0;
    }
}
