package com.lorlator.mobile.video.network.congestion.modified;

/**
 * Record how many data received during recent time
 */
final class RecvSample {
    final RecvLimitTracker owner;

    long timeStamp;
    /**
     * Receiver-reported amount; RateController may cut it to 85% when loss rises.
     */
    int recvData;

    RecvSample(RecvLimitTracker tracker) {
        owner = tracker;
    }
}
