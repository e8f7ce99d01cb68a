/*
 * One ring slot: a snapshot's elapsed time plus its send and receive deltas.
 */
package com.lorlator.mobile.mediasdk;

final class StatsEntry {
    public int recvCount;
    public int sendCount;
    public long timestamp;

    StatsEntry() {
        this.timestamp = 0;
        this.sendCount = 0;
        this.recvCount = 0;
    }
}
