/*
 * Keeps up to six key/value pairs, each key holding the lowest value reported for it, plus an
 * integer average of the stored values. Once all six slots are filled, a new key enters only by
 * replacing the entry with the smallest key, and only if the new key is larger. The running sum is
 * adjusted on every change, so the average never needs a rescan of the table.
 */
package com.lorlator.mobile.video.stat;

import com.lorlator.mobile.util.Logger;

import java.lang.reflect.Array;

public final class RttAverager {
    private int[][] table = null;
    private int sum;
    private int average;
    private final int capacity;
    private int count;
    private boolean full;

    public RttAverager() {
        this.sum = 0;
        // Stays -1 until the first updateRtt call.
        this.average = -1;
        this.full = false;
        this.count = 0;
        this.capacity = 6;
        this.table = (int[][]) Array.newInstance(Integer.TYPE, new int[]{6, 2});
    }

    public final void updateRtt(int key, int val) {
        Logger.debug("yy-audio", "### update RTT RS, key:" + key + " -> val:" + val);
        int n = this.count;
        if (this.full) {
            n = this.capacity;
        }
        int minKey = Integer.MAX_VALUE;
        int found = -1;
        int minIndex = -1;
        // One pass either finds the key or remembers the slot with the smallest key, which is the
        // eviction target once the table is full.
        for (int i = 0; i < n; i++) {
            if (this.table[i][0] == key) {
                found = i;
                break;
            } else if (this.table[i][0] < minKey) {
                minKey = this.table[i][0];
                minIndex = i;
            }
        }
        if (found != -1) {
            if (val < this.table[found][1]) {
                Logger.debug("yy-audio", "### update existed, key:" + key + " -> val:" + val + ", old:" + this.table[found][1]);
                // Only a lower value is kept; e.g. old 120 and new 80 lower the sum by 40.
                this.sum -= this.table[found][1] - val;
                this.table[found][1] = val;
            }
        } else if (this.full) {
            // A full table replaces its entry with the smallest key.
            if (key > minKey) {
                this.sum += val - this.table[minIndex][1];
                this.table[minIndex][0] = key;
                this.table[minIndex][1] = val;
            }
        } else {
            this.sum += val;
            this.table[this.count][0] = key;
            this.table[this.count][1] = val;
            // Writing the sixth slot wraps count to 0 and sets full; from then on scans cover all
            // six slots and count is no longer read.
            this.count = (this.count + 1) % this.capacity;
            if (this.count == 0) {
                this.full = true;
            }
        }
        if (this.full) {
            // Integer division truncates; e.g. a sum of 605 gives 100.
            this.average = this.sum / this.capacity;
            Logger.debug("yy-audio", "### FULL, average:" + this.average);
            return;
        }
        this.average = this.sum / this.count;
        Logger.debug("yy-audio", "### UN-FULL, average:" + this.average + ",size:" + (this.count + 1));
    }

    public final int getAverage() {
        return this.average;
    }
}
