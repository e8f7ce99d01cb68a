/*
 * Holds one received packet's seq and arrival uptime in milliseconds for LossIntervalTracker.
 */
package com.lorlator.mobile.video.network.congestion.modified;

final class PacketRecord {
    final LossIntervalTracker owner;

    int seq;
    long arrivalTime;

    PacketRecord(LossIntervalTracker owner) {
        this.owner = owner;
    }

}
