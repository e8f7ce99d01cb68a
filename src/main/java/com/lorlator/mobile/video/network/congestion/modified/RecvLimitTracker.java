/*
 * Holds recent receive-throughput samples; the rate controller doubles their maximum to get its
 * receive limit.
 */
package com.lorlator.mobile.video.network.congestion.modified;

import android.os.SystemClock;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Tracks how many data were received recently
 */
final class RecvLimitTracker
{
    final RateController owner;

    LinkedList samples;

    RecvLimitTracker(RateController rc) {
        owner = rc;
        samples = new LinkedList();
    }

    /**
     * Returns the largest recvData among the samples; 0 or an empty list yields 536870912 (512
     * MiB), so the limit does not bind.
     */
    final int getMaxRecvLimit() {
        int maxReceiveSize = 0;

        for (Iterator iter = samples.iterator();
                iter.hasNext(); ) {
            RecvSample sample = (RecvSample)iter.next();
            maxReceiveSize = maxReceiveSize < sample.recvData ? sample.recvData : maxReceiveSize;
        }

        // without samples the recv limit is 512M
        maxReceiveSize = maxReceiveSize == 0 ? 512 * 1024 * 1024 : maxReceiveSize;

        return maxReceiveSize;
    }

    /**
     * Drops the oldest samples until two remain and then appends, so at most three are held after
     * the call. Example: five samples lose three.
     */
    final void addSample(int recvData) {
        int size = samples.size();
        Iterator iter = samples.iterator();
        for (int i = 0; i < (size-2); ++i) { // keep last 2 samples
            iter.next();
            iter.remove();
        }

        RecvSample sample = new RecvSample(this);
        sample.timeStamp = SystemClock.uptimeMillis();
        sample.recvData = recvData;

        samples.add(sample);
    }
}
