/*
 * Groups lost seqs into one loss event with its start time and discount percentage; interval stays
 * -1 until a distance from an older event or an estimate is set.
 */
package com.lorlator.mobile.video.network.congestion.modified;

import java.util.LinkedList;

final class LossEvent {
    final LossIntervalTracker owner;

    // df的累积因子
    int dfPercent;
    int interval;

    //first packet
    long lossTime;
    LinkedList seqList; //items: Integer

    LossEvent(LossIntervalTracker owner) {
        this.owner = owner;
        interval = -1;
        dfPercent = 100;
        seqList = new LinkedList();
    }
}
