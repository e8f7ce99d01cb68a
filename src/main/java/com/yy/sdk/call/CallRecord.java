/*
 * Per-call timing and outcome record. Its package-private fields are stamped by CallSession and
 * CallMessenger with SystemClock.elapsedRealtime values (joinTime, startTime, stopTime) and by
 * stopCall with stopReason.
 */
package com.yy.sdk.call;

public final class CallRecord {
    long connectTime;
    long joinTime;
    long startTime = 0;
    long stopTime = 0;
    int stopReason;
    int targetUid;
    int uid;
    boolean isRelayed;
    long beginTs;
    long reqTs;
    long channelResTime;
    long endTime;
    long lastChangeTime;
    int reason;
    int endReason;
    int state;
    boolean accepted;

    public CallRecord(int uid, int targetUid) {
        this.uid = uid;
        this.targetUid = targetUid;
        this.connectTime = 0;
        this.joinTime = 0;
        this.isRelayed = false;
    }
}
