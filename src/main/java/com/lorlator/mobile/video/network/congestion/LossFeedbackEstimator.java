/*
 * Estimates a TFRC-style loss event rate and a receive rate from arriving 16-bit sequence numbers,
 * and reports both to a FeedbackListener on every packet. onPacket keeps arrivals in an ordered
 * packet list. processLosses turns gaps into loss events once enough later packets are held, and a
 * late packet that fills a gap is taken back out of its event. Each loss event carries an interval
 * and a discount weight: updateDfFactor and applyDfFactor manage the history discount, and
 * calcLossRate turns the weighted intervals into the rate. setRtt supplies the round-trip time
 * that groups losses into one event and paces the receive-rate estimate.
 */
package com.lorlator.mobile.video.network.congestion;

import android.os.SystemClock;
import android.util.SparseArray;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;

import java.util.LinkedList;

public final class LossFeedbackEstimator {
    int prevRtt;            /* old rtt value in millisecond */
    private FeedbackListener listener = null;
    
    long startTime = -1;
    int feedbackP = 0;      /* calculated feedback loss event rate percent * 100 */
    int recvRate = 0;       /* calculated receive rate, byte/second */
    int rtt = 0;            /* rtt value in millisecond */
    
    /**
     * Number of packet records held before the gap after the oldest one is declared lost; with 3,
     * a missing sequence counts as lost once three later records are held, which tolerates some
     * reordering.
     */
    int windowSize = 3;
    /**
     * Kept in ascending sequence order; the head is the highest sequence of the run received
     * without gaps, and later entries are packets received past a gap.
     */
    LinkedList packets;
    /**
     * Newest loss event first (addFirst), capped at 15 entries by processLosses.
     */
    LinkedList lossEvents;
    /**
     * Maps each lost sequence number to its loss event so a late arrival can find and shrink that
     * event.
     */
    SparseArray seqToLossEvent;
    /**
     * Discount for the open interval, in percent: 100 means none, and 50 is the floor set by
     * updateDfFactor.
     */
    int dfFactor = 100;        /* factor of the discount filler df_t for df_i */
    int meanInterval = 0;   /* i_mean of tfrc loss estimation */
    /**
     * Weights for the newest intervals; calcLossRate uses them for the open interval plus seven
     * closed ones, and for eight closed ones.
     */
    int[] weights = new int[] {
        10, 10, 10, 10, 8, 6, 4, 2
    };
    
    int fallbackRate = 60;
    int recvBytes = 0;
    int packetCount = 0;
    int packetSize = 0;
    
    private long lastFeedbackTime = 0;
    private int lastSeq = 0;
    
    
    /**
     * Forward distance from s1 to s2 in 16-bit sequence space, always 0..65535; seqDiff(65530, 4)
     * is 10, while seqDiff(4, 65530) is 65526, which callers read as 10 behind.
     */
    private static int seqDiff(int s1, int s2) {
        return (s2 - s1 + 65536) & 0xFFFF;
    }
    
    
    /**
     * Pops records while more than windowSize are held and turns the gap between each popped
     * record and the next into losses with evenly spread times; returns whether a new loss event
     * began.
     */
    private boolean processLosses() {
        boolean changed = false;
        int count = packets.size();
        
        while (count > windowSize) {
            PacketRecord p1, p2;
            p1 = (PacketRecord) packets.poll();
            --count;
            p2 = (PacketRecord) packets.peek();
            // First missing sequence after p1; it equals p2.seq when the two are consecutive and
            // nothing was lost.
            int s = (p1.seq + 1 + 65536) & 0xFFFF;
            // Time per sequence step across the gap, used to estimate when each missing packet
            // would have arrived; p1 at seq 100 and 1000 ms with p2 at seq 104 and 1040 ms gives
            // 10 ms, so 101, 102 and 103 are placed at 1010, 1020 and 1030.
            long intv = (p2.time - p1.time) / seqDiff(p1.seq, p2.seq);
            long time = p1.time;
            /* outside buffer mode a gap of a single packet is counted as received */
            if (VideoEngine.bufferMode != 1 && ((s + 1 + 65536) & 0xFFFF) == p2.seq) {
                ++packetCount;
                recvBytes += packetSize;
                continue;
            }
            int i = 0;
            while (s != p2.seq) {
                time += intv;
                
                if (listener != null) {
                    listener.onPacketLost(s);
                }
                // A loss within one rtt of the newest event's start joins that event; a later loss
                // opens a new event.
                LossEvent e = (LossEvent) lossEvents.peek();
                if (e == null || e.beginTime + rtt < time) {
                    changed = true;
                    LossEvent newLossEvent = new LossEvent();
                    newLossEvent.beginTime = time;
                    newLossEvent.seqs.add(s);
                    // A new event closes the open interval, so the current discount is made
                    // permanent on the existing events here.
                    applyDfFactor();
                    lossEvents.addFirst(newLossEvent);
                    seqToLossEvent.put(s, newLossEvent);
                    
                    // The check runs after adding, so a 16th event pushes out the oldest together
                    // with its sequence mappings and at most 15 remain.
                    if (lossEvents.size() >= 16) {
                        LossEvent e2 = (LossEvent) lossEvents.removeLast();
                        for (Object x : e2.seqs) {
                            seqToLossEvent.remove((Integer)x);
                        }
                        Logger.debug("yy-tcprecv", "lossevent queue is full, remove last, beginseq=" + e2.seqs.peek());
                    }
                    
                    // The new event's interval counts sequences from the previous event's first
                    // lost sequence to this one; the very first event keeps -1 until onPacket
                    // fills it in.
                    if (e != null) {
                        newLossEvent.interval = seqDiff((Integer)e.seqs.peek(), s);
                    }
                    
                    Logger.debug("yy-tcprecv",
                            "add new LossEvent, seq=" + (s & 0xffff) + ", event=" + newLossEvent + ",t_loss=" + (newLossEvent.beginTime & 0xffffffffL));
                } else {
                    e.seqs.add(s);
                    seqToLossEvent.put(s, e);
                    
                    Logger.debug("yy-tcprecv",
                            "add to existing loss event, seq=" + (s & 0xffff) + ",event=" + e + "," + "t_loss=" + (time & 0xffffffffL));
                }
                s = (s + 1 + 65536) & 0xFFFF;

                ++i;
                if (i > 10) {
                    Logger.error("yy-tcprecv", "too much!!!");
                }
            }
        }
        
        return changed;
    }
    
    /**
     * Drops head records while the next one is consecutive, so the head becomes the highest
     * sequence of the leading gap-free run; 100, 101, 102, 105 becomes 102, 105.
     */
    private void trimPacketList() {
        while (packets.size() >= 2) {
            PacketRecord p1 = (PacketRecord) packets.get(0);
            PacketRecord p2 = (PacketRecord) packets.get(1);
            if (((p1.seq + 1 + 65536) & 0xFFFF) == p2.seq) {
                packets.poll();
            } else {
                break;
            }
        }
        
        Logger.verbose("yy-tcprecv", "--------packet list begin----------");
        for (Object x : packets) {
            PacketRecord e = (PacketRecord) x;
            Logger.verbose("yy-tcprecv", "seq=" + (e.seq & 0xffff));
        }
        Logger.verbose("yy-tcprecv", "--------packet list end----------");
    }
    
    /**
     * Computes the weighted mean of the newest eight closed intervals, each weight scaled by its
     * event's own discount, and lowers dfFactor once the open interval grows past twice that mean.
     */
    private void updateDfFactor() {
        int iTot0 = 0;
        int wSum = 0;
        int i = 0;
        for (Object o: lossEvents) {
            LossEvent e = (LossEvent) o;
            iTot0 += weights[i] * e.interval * e.dfScaled / 100;
            wSum += weights[i] * e.dfScaled / 100;
            if (i == 7) {
                break;
            }
            ++i;
        }
        
        // With no events, or all weights rounded down to zero, the mean stays 0 and the discount
        // is switched off.
        if (wSum == 0) {
            meanInterval = 0;
        } else {
            meanInterval = iTot0 / wSum;
        }
        
        if (meanInterval == 0) {
            dfFactor = 100;
            Logger.debug("yy-tcprecv",
                    "i_mean=" + meanInterval + ",df=" + dfFactor);
        } else {
            int last_s = (Integer) ((LossEvent) lossEvents.peek()).seqs.peek();
            int new_s = ((PacketRecord) packets.getLast()).seq;
            // The open interval: sequences from the newest event's first loss to the highest
            // recorded packet.
            int i_0 = seqDiff(last_s, new_s);
            // A mean of 50 with i_0 of 150 gives 100 * 100 / 150 = 66; an i_0 of 300 would give
            // 33, which is raised to the 50 floor.
            if (i_0 > meanInterval * 2) {
                dfFactor = meanInterval * 2 * 100 / i_0;
                if (dfFactor < 50) {
                    dfFactor = 50;
                }
            } else {
                dfFactor = 100;
            }
            
            Logger.debug("yy-tcprecv",
                    "i_mean=" + meanInterval + ",i_0=" + i_0 + ",df=" + dfFactor);
        }
    }
    
    /**
     * Multiplies every event's discount by the current dfFactor and resets it to 100, so discounts
     * compound: 100 with 66 becomes 66, then 66 with 80 becomes 52.
     */
    private void applyDfFactor() {
        for (Object o: lossEvents) {
            LossEvent e = (LossEvent) o;
            e.dfScaled = e.dfScaled * dfFactor / 100;
        }
        dfFactor = 100;
    }
    
    /**
     * Returns the loss event rate as percent times 100, i.e. 10000 divided by a weighted mean
     * interval; it needs at least one loss event and one packet record.
     */
    private int calcLossRate() {
        int i_0;

        int new_s = ((PacketRecord) packets.getLast()).seq;
        int last_s = (Integer) ((LossEvent) lossEvents.peek()).seqs.peek();
        i_0 = seqDiff(last_s, new_s);
        
        // The first sum starts with the open interval at full weight; its closed intervals then
        // use the next weight down and are also scaled by dfFactor.
        int iTot0 = i_0 * weights[0];
        int wTot0 = weights[0];
        int iTot1 = 0;
        int wTot1 = 0;
        
        int i = 1;
        // The second sum covers up to eight closed intervals with weights[0..7]; the loop leaves
        // at the eighth event before adding to the first sum, so that sum holds at most seven
        // closed intervals.
        for (Object o: lossEvents) {
            LossEvent e = (LossEvent) o;
            iTot1 += e.interval * weights[i - 1] * e.dfScaled / 100;
            wTot1 += weights[i - 1] * e.dfScaled / 100;
            
            if (i == 8) {
                break;
            }
            
            // The divisor 10000 / weights[i] is an integer quotient, so weight 6 divides by 1666.
            iTot0 += e.interval * e.dfScaled * dfFactor / (10000 / weights[i]);
            wTot0 += e.dfScaled * weights[i] * dfFactor / 10000;
            
            ++i;
        }
        
        int p;
        
        // When both sums are positive the smaller rate wins, which is the larger mean interval;
        // wTot0 of 20 over iTot0 of 2000 gives 100, or 1 percent.
        if (iTot0 > 0 && iTot1 == 0) {
            p = wTot0 * 10000 / iTot0;
        } else if (iTot0 == 0 && iTot1 > 0) {
            p = wTot1 * 10000 / iTot1;
        } else if (iTot0 == 0 && iTot1 == 0) {
            p = 0;
        } else {
            p = Math.min(wTot0 * 10000 / iTot0, wTot1 * 10000 / iTot1); 
        }
        
        // A rate above 10000, over 100 percent, is reported as 0.
        if (p > 10000) {
            Logger.error("yy-tcprecv",
                    "calcP=" + p + ",i_0=" + i_0 + ",i_tot0=" + iTot0 + ",i_tot1=" + iTot1 + ",w_tot0=" + wTot0 + ",w_tot1=" + wTot1);
            p = 0;
        } else {
            Logger.debug("yy-tcprecv",
                    "calcP=" + p + ",i_0=" + i_0 + ",i_tot0=" + iTot0 + ",i_tot1=" + iTot1 + ",w_tot0=" + wTot0 + ",w_tot1=" + wTot1);
        }
        
        return p;
    }
    
    
    /**
     * The listener may be null, in which case no loss or feedback callbacks are made.
     */
    public LossFeedbackEstimator(FeedbackListener listener) {
        this.listener = listener;
        packets = new LinkedList();
        lossEvents = new LinkedList();
        seqToLossEvent = new SparseArray();
    }
    
    public final void setRtt(int rtt) {
        this.rtt = rtt;
    }
    
    /**
     * Handles one arrival: counts its bytes, places its sequence, then derives new losses or
     * withdraws one, recomputes the receive rate and loss rate, and notifies the listener; each
     * call closes the measurement period begun by the previous call.
     */
    public final void onPacket(int seq, int packetSize) {
        long now = SystemClock.uptimeMillis();
        // The first call opens the first measurement period at this packet.
        if (startTime == -1) {
            startTime = now;
            prevRtt = rtt;
        }
        
        this.packetSize = packetSize;
        recvBytes += packetSize;
        ++packetCount;
        lastSeq = seq;
        
        Logger.debug("yy-tcprecv", "add packet seq=" + (seq & 0xffff) + ",now=" + now);
        // Trimming first means the head comparison below only has to test the highest gap-free
        // sequence.
        trimPacketList();

        // Labelled so a duplicate can skip insertion yet still reach the rate update and feedback
        // below.
        addPacket:
        if (packets.isEmpty()) {
            PacketRecord pr = new PacketRecord();
            pr.seq = seq;
            pr.time = now;
            packets.add(pr);
            updateDfFactor();
        } else {
            PacketRecord first = (PacketRecord) packets.peek();
            // The next expected sequence just advances the head in place, with no new record.
            if (((first.seq + 1 + 65536) & 0xFFFF) == seq) {
                first.seq = seq;
                first.time = now;
                updateDfFactor();
            } else {
                // A lead of up to 1000 is a normal arrival, and a lag of up to 1000 (diff 64536 or
                // more) is a late packet; anything else is treated as a jump and restarts the list
                // from this packet. A diff of 0 falls into the first case and is caught there as a
                // duplicate.
                int diff = seqDiff(first.seq, seq);
                if (diff > 1000 && diff < 64536) {
                    /* invalid seq? */
                    Logger.error("yy-tcprecv", "invalid seq, reset with this seq");
                    packets.clear();
                    
                    PacketRecord pr = new PacketRecord();
                    pr.seq = seq;
                    pr.time = now;
                    packets.add(pr);
                    updateDfFactor();
                } else {
                    Logger.verbose("yy-tcprecv", "---------begin addPacket---------");
                    logLossEvents();
                    
                    if (diff <= 1000) {
                        int i = 0;
                        for (Object o : packets) {
                            PacketRecord pr = (PacketRecord) o;
                            if (seq == pr.seq) {
                                /* duplicate packet */
                                break addPacket;
                            }
                            
                            // A distance above 64536 means seq lies less than 1000 behind pr, so
                            // it belongs before pr; the first such record is the insertion point.
                            if (seqDiff(pr.seq, seq) <= 64536) {
                                ++ i;
                            } else {
                                PacketRecord pr2 = new PacketRecord();
                                pr2.seq = seq;
                                pr2.time = now;
                                packets.add(i, pr2);
                                updateDfFactor();
                                
                                break;
                            }
                        }
                        
                        // No later record was found, so seq is the newest and goes last.
                        if (i == packets.size()) {
                            PacketRecord pr2 = new PacketRecord();
                            pr2.seq = seq;
                            pr2.time = now;
                            packets.add(pr2);
                            updateDfFactor();
                        }
                        
                        processLosses();
                    } else if (seqToLossEvent.indexOfKey(seq) >= 0) {
                        LossEvent e = (LossEvent) seqToLossEvent.get(seq);
                        seqToLossEvent.remove(seq);
                        e.seqs.remove((Integer)seq);
                        
                        int posInList = lossEvents.indexOf(e);
                        if (posInList >= 0) {
                            LossEvent e2 = null;
                            // The list is newest first, so the previous index holds the next newer
                            // event.
                            if (posInList > 0) {
                                e2 = (LossEvent) lossEvents.get(posInList - 1);                                
                            }
                            
                            boolean removeIt = false;
                            if (e.seqs.isEmpty()) {
                                removeIt = true;                                
                            } else if (VideoEngine.bufferMode != 1 && e.seqs.size() == 1) {
                                if (e2 != null) {
                                    if ((((Integer) e.seqs.peek() + 1 + 65536) & 0xFFFF) != (Integer) e2.seqs.peek()) {
                                        removeIt = true;
                                        Logger.warn("yy-tcprecv",
                                                "remove loss event: remained seq=" + e.seqs.peek() + ", next seq=" + e2.seqs.peek());
                                    }
                                } else {
                                    removeIt = true;
                                    Logger.warn("yy-tcprecv", "remove loss event: remained seq=" + e.seqs.peek());
                                }
                                
                                if (removeIt) {
                                    seqToLossEvent.remove((Integer) e.seqs.peek());
                                    e.seqs.clear();                                    
                                }
                            }
                            
                            boolean changed = false;
                            if (removeIt) {
                                changed = true;
                                lossEvents.remove(posInList);
                                if (e2 != null) {
                                    // The newer event's interval was measured from the removed
                                    // event's start, so adding the removed interval stretches it
                                    // back to the event before that.
                                    e2.interval += e.interval;
                                }
                            }
                            Logger.debug("yy-tcprecv",
                                    "removeLossEvent, event=" + e + ",changed=" + changed);
                        }
                    }
                    
                    Logger.verbose("yy-tcprecv", "---------end addPacket---------");
                    logLossEvents();
                }
            }
        }

        // Receive rate in bytes per second since the previous packet. Once an rtt has passed it is
        // bytes over elapsed time; before that, the old rate is kept for the unelapsed part of the
        // rtt and the new bytes are spread over a whole rtt. With rtt 100, 20 ms elapsed, rate
        // 50000 and 1000 bytes: 50000 * 80 / 100 + 1000 * 1000 / 100 = 50000.
        int timeDiff = (int) (now - startTime);
        
        if (timeDiff >= rtt && timeDiff > 0) {
            recvRate = recvBytes * 1000 / timeDiff;
        } else if (rtt > 0) {
            recvRate = recvRate * (rtt - timeDiff) / rtt + recvBytes * 1000 / rtt;
        }
        
        if (lossEvents.isEmpty()) {
            feedbackP = 0;
        } else {
            LossEvent e = (LossEvent) lossEvents.getLast();
            // The oldest event has no preceding loss, so its interval is seeded from the
            // LossRateTable lookup of the average packet size over the bytes received per rtt, as
            // 10000 divided by that rate.
            if (e.interval == -1) {
                /* initial interval of the oldest loss event derived from the receive rate */
                feedbackP = LossRateTable.indexOfLossRate((double)recvBytes / packetCount * 1000 / (recvRate * rtt));
                e.interval = 10000 / feedbackP;
            }
            
            feedbackP = calcLossRate();
        }
        
        if (listener != null) {
            Logger.debug("yy-tcprecv",
                "notifyFeedback p=" + feedbackP + ",x_recv=" + recvRate);
            // Feedback is sent on every call, duplicates included, tagged with the last sequence
            // seen.
            listener.onFeedback(lastSeq, feedbackP);
        }
        
        // Resetting here makes the next call measure only the bytes and time since this packet.
        recvBytes = 0;
        packetCount = 0;
        prevRtt = rtt;
        startTime = now;
            
        lastFeedbackTime = now;
    }
    
    /**
     * Verbose dump of each loss event, newest first, with the current dfFactor.
     */
    private void  logLossEvents() {
            for (Object o: lossEvents) {
                LossEvent e = (LossEvent) o;
                Logger.verbose("yy-tcprecv",
                        "interval=" + e.interval + ",beginseq=" + e.seqs.peek() + ",endseq=" + e.seqs.getLast() + ",size=" + e.seqs.size() + ",df_i=" + e.dfScaled + ",df=" + dfFactor);
            }
    }
}
