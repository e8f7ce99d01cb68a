/*
 * Tracks a receiver's 16-bit wrapping packet sequence numbers, turns gaps into loss events, and
 * reports a loss rate and a receive rate to a FeedbackListener. addPacket is the single entry
 * point: it keeps packetList ordered by seq and calls detectLoss. detectLoss reports each missing
 * seq through onLostSeq and groups losses into LossEvents, newest first, indexed by seqToEvent so
 * late arrivals can be withdrawn. computeMeanInterval and scaleLossEvents keep the history
 * discount current. When a report is due, addPacket derives the rate from bytes counted since the
 * last report and the loss rate from calcLossRate, then calls onFeedback; all of this state lives
 * in fields shared across calls.
 */
package com.lorlator.mobile.video.network.congestion.modified;

import android.os.SystemClock;
import android.util.SparseArray;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.network.congestion.LossRateTable;

import java.util.LinkedList;

public final class LossIntervalTracker {
    private static final String TAG = "yy-tcprecv";
    /**
     * The list is trimmed as soon as it reaches this size, so at most 15 loss events are kept.
     */
    private static final int MAX_LOSS_EVENT = 16;

    private FeedbackListener listener = null;
    /**
     * Uptime of the last report; -1 until the first packet, which always triggers a report.
     */
    long feedbackTime = -1;
    /**
     * Start of the current receive-rate period; reset together with feedbackTime after each
     * report.
     */
    long baseTime = -1;
    /**
     * Latest loss rate in units of 1/10000, e.g. 100 means 1% of packets.
     */
    int feedbackP = 0;

    // 最近一次feedback周期内的收包速度(bytes per second)
    int recvRate = 0;
    // 最大的recvRate
    int maxRecvRate = 0;

    /**
     * Milliseconds within which a new loss joins the newest event instead of opening one; while it
     * is 0, reports are sent with zero rate and zero loss.
     */
    int rttWindow= 0;
    /**
     * Milliseconds that must pass since the last report before another one is forced.
     */
    int rtt = 0;
    /**
     * detectLoss leaves this many packets queued before judging a gap, giving reordered packets a
     * short window to fill it.
     */
    int minPacketCount = 3;
    /**
     * Received packets ordered by wrapping seq; after trimming, the head ends the contiguous run
     * and the tail holds the highest seq.
     */
    LinkedList packetList = new LinkedList(); // item: PacketRecord
    /**
     * Newest event first, oldest at the end.
     */
    LinkedList lossEvents = new LinkedList(); // item: LossEvent
    /**
     * Lets a late arrival be found and taken back out of the event that counted it as lost.
     */
    SparseArray seqToEvent = new SparseArray(); // key: seq, value: LossEvent
    /**
     * Percent discount set by computeMeanInterval, applied in calcLossRate and folded into each
     * event's dfPercent when a new event opens.
     */
    int dfFactor = 100;
    int meanInterval = 0;
    /**
     * Weights for the eight newest intervals, newest first; older events do not count.
     */
    int[] weights = new int[] { 10, 10, 10, 10, 8, 6, 4, 2 };
    int historyLength = 60;

    /**
     * Bytes and packets counted since the last report, used for the receive rate and the mean
     * packet size.
     */
    int bytesRecv = 0;
    int packetCount = 0;
    /**
     * Size of the latest packet, also credited for each single-seq gap that detectLoss forgives.
     */
    int packetSize = 0;

    public LossIntervalTracker(FeedbackListener listener) {
        this.listener = listener;
    }

    /**
     * Forward distance modulo 65536, in 0..65535; e.g. from 65535 to 2 gives 3, while a seq one
     * behind gives 65535.
     */
    private static int seqDiff(int earlySeq, int lateSeq) {
        return ((lateSeq - earlySeq + 65536) & 0xFFFF) / 1;
    }

    /**
     * Consumes head packets while more than minPacketCount remain, comparing each with its
     * successor; returns true if a new loss event was opened.
     */
    private boolean detectLoss() {
        int size = packetList.size();
        boolean changed = false;
        while (size > minPacketCount) {
            PacketRecord firstPkt = (PacketRecord) packetList.poll();
            size -= 1;
            PacketRecord secondPkt = (PacketRecord) packetList.peek();

            int guessSeq = (firstPkt.seq + 1 + 65536) & 0xFFFF;
            // Arrival gap spread over the seq distance to estimate when each missing seq would
            // have arrived, e.g. 40 ms over a distance of 4 gives 10 ms per seq.
            long interval =
                    (secondPkt.arrivalTime - firstPkt.arrivalTime)
                            / seqDiff(firstPkt.seq, secondPkt.seq);
            long lossTime = firstPkt.arrivalTime;
            // Outside buffer mode 1 a gap of exactly one seq is forgiven: with 10 then 12,
            // guessSeq 11 plus one equals 12, so the else branch counts it as received. With 10
            // then 13, seqs 11 and 12 are reported. Adjacent seqs enter this branch, but the loop
            // runs zero times.
            if (VideoEngine.bufferMode == 1
                    || ((guessSeq + 1 + 65536) & 0xFFFF) != secondPkt.seq) {

                int lostCount = 0;

                while (guessSeq != secondPkt.seq) {
                    lossTime += interval;

                    if (listener != null) {
                        listener.onLostSeq(guessSeq);
                    }

                    // A loss within rttWindow of the newest event's time joins that event, so a
                    // burst counts as one loss.
                    LossEvent lastLossEvent = (LossEvent) lossEvents.peek();
                    boolean notfiy = true;
                    //top
                    if (lastLossEvent != null
                        && lastLossEvent.lossTime + rttWindow >= lossTime) {

                        ///existed LostEvent
                        lastLossEvent.seqList.add(guessSeq);
                        seqToEvent.put(guessSeq, lastLossEvent);

                        notfiy = false;
                        Logger.debug(TAG, "add to existing loss event, seq="
                            + (guessSeq & 0xFFFF) + ",event=" + lastLossEvent
                            + ",t_loss=" + (lossTime & 0xFFFFFFFFl));

                    } else {

                        // Otherwise a new event starts at the interpolated time and becomes the
                        // newest.
                        LossEvent lossEvent = new LossEvent(this);
                        lossEvent.lossTime = lossTime;
                        lossEvent.seqList.add(guessSeq);
                        lossEvents.addFirst(lossEvent);
                        seqToEvent.put(guessSeq, lossEvent);

                        // Dropping the oldest event also unmaps its seqs, so late arrivals for
                        // them no longer change any event.
                        if (lossEvents.size() >= MAX_LOSS_EVENT) {
                            LossEvent tail = (LossEvent) lossEvents.removeLast();
                            for (int e : (LinkedList<Integer>) tail.seqList) {
                                seqToEvent.remove(e);
                            }
                            Logger.debug(TAG,"lossevent queue is full, remove last, beginseq="
                                    + tail.seqList.peek());
                        }

                        // The very first event has no predecessor and keeps -1 until addPacket
                        // seeds it.
                        if (lastLossEvent != null) {
                            //set the dist between two lose_event seqnum(last->now)
                            lossEvent.interval = seqDiff((Integer) lastLossEvent.seqList.peek(), guessSeq);
                        }

                        // Folds the pending discount into every event, this one included, and
                        // resets it to 100.
                        scaleLossEvents();

                        Logger.debug(TAG, "add new LossEvent, seq=" + (guessSeq & 0xFFFF)
                            + ", event=" + lossEvent
                            + ",t_loss=" + (lossEvent.lossTime & 0xFFFFFFFFl));
                    }

                    // Only new events count as a change; seqs merged into an existing event do
                    // not.
                    if (notfiy)
                        changed = true;

                    guessSeq += 1;
                    guessSeq &= 0xFFFF;

                    // Only logs; the loop still reports every missing seq.
                    if (++lostCount > 10) {
                        Logger.error(TAG, "too much!!!");
                    }
                }
            } else {
                // Forgiven one-seq gap: the missing packet is credited with the latest packet
                // size.
                packetCount += 1;
                bytesRecv += packetSize;
            }
        }
        return changed;
    }

    /**
     * Drops head packets while the first two are consecutive, so the head becomes the last packet
     * of the contiguous run; e.g. 5,6,7,9 becomes 7,9.
     */
    private void trimPacketList() {
        while (packetList.size() >= 2) {
            PacketRecord firstPkt = (PacketRecord) packetList.get(0); //peek
            PacketRecord secondPkt = (PacketRecord) packetList.get(1);
            if ((firstPkt.seq + 1 + 65536 & 0xFFFF) == secondPkt.seq) {
                packetList.poll();
            } else {
                break;
            }
        }

        Logger.verbose(TAG, "--------packet list begin----------");
        for (PacketRecord p : (LinkedList<PacketRecord>) packetList) {
            Logger.verbose(TAG, "seq=" + ((int)p.seq & 0xFFFF));
        }
        Logger.verbose(TAG, "--------packet list end----------");
    }

    /**
     * Weighted mean of the newest eight event intervals, each weight cut by the event's dfPercent
     * with integer truncation; no events gives 0.
     */
    private void computeMeanInterval() {
        int i = 0;
        //calculate I Mean
        int w_tot = 0;
        int i_tot = 0;
        for (LossEvent lossEvent : (LinkedList<LossEvent>) lossEvents) {
            i_tot += (weights[i] * lossEvent.interval) * lossEvent.dfPercent / 100;
            w_tot += weights[i] * lossEvent.dfPercent / 100;

            if (i == 7) {
                break;
            }

            i += 1;
        }

        if (w_tot == 0) {
            meanInterval = 0;
        } else {
            meanInterval = i_tot / w_tot;
        }

        //determine the df factor
        if (meanInterval == 0) {
            dfFactor = 100;
            Logger.debug(TAG, "i_mean=" + meanInterval
                + ",df=" + dfFactor);
        } else {
            // A nonzero mean implies at least one event; i_0 is the distance from the newest
            // event's first seq to the highest received seq.
            int firstEventBeginSeq = (Integer) ((LossEvent) lossEvents.peek()).seqList.peek();
            int i_0 = seqDiff(firstEventBeginSeq, ((PacketRecord) packetList.getLast()).seq);
            // When the open interval exceeds twice the mean, history is discounted in proportion
            // but not below 25; e.g. mean 50 with i_0 200 gives 50, and i_0 1000 gives 10, raised
            // to 25.
            if (i_0 > meanInterval * 2) {
                dfFactor = 100 * (meanInterval * 2) / i_0;
                if (dfFactor < 25) {
                    dfFactor = 25;
                }
            } else {
                dfFactor = 100;
            }
            Logger.debug(TAG, "i_mean=" + meanInterval + ",i_0=" + i_0 + ",df=" + dfFactor);
        }
    }

    /**
     * Makes the current discount permanent in each event: dfPercent 100 with dfFactor 50 becomes
     * 50, and a second 50 makes it 25. Resetting dfFactor stops it from being applied twice.
     */
    private void scaleLossEvents() {
        for (LossEvent lossEvent : (LinkedList<LossEvent>) lossEvents) {
            lossEvent.dfPercent = lossEvent.dfPercent * dfFactor / 100;
        }
        dfFactor = 100;
    }

    /**
     * Returns 10000 times weight total over weighted interval total, taking the smaller of two
     * averages. One includes the open interval i_0 as newest and shifts past events one weight
     * down; the other covers past events only. It needs at least one event and a packet. E.g. i_0
     * 50 and one event of interval 100, no discounts: the first gives 10000*20/1500=133, the
     * second 10000*10/1000=100, so 100 is returned.
     */
    private int calcLossRate() {
        int ret = 0;

        int firstEventBeginSeq = (Integer) ((LossEvent) lossEvents.peek()).seqList.peek();
        int i_0 = seqDiff(firstEventBeginSeq, ((PacketRecord) packetList.getLast()).seq);
        int i_tot0= i_0 * weights[0];
        int i_tot1 = 0;
        int w_tot0 = weights[0];
        int w_tot1 = 0;

        int idx = 1;
        for (LossEvent lossEvent : (LinkedList<LossEvent>) lossEvents) {
            i_tot1 += lossEvent.interval * weights[idx - 1] * lossEvent.dfPercent / 100;
            w_tot1 += weights[idx - 1] * lossEvent.dfPercent / 100;

            // The second total stops after eight events; the first holds i_0 plus seven past
            // events.
            if (idx == 8) {
                break;
            }

            // Dividing by 10000/weight folds both percent factors into one division; for weight 10
            // the divisor is 1000.
            i_tot0 += (lossEvent.interval * lossEvent.dfPercent * dfFactor) / (10000 / weights[idx]);
            w_tot0 += weights[idx] * lossEvent.dfPercent * dfFactor / 10000;

            idx += 1;
        }

        int p = 0;
        if (i_tot0 > 0 && i_tot1 == 0) {
            p = (1 * 10000 * w_tot0) / i_tot0;
        } else if (i_tot0 == 0 && i_tot1 > 0) {
            p = (1 * 10000 * w_tot1) / i_tot1;
        } else if (i_tot0 == 0 && i_tot1 == 0) {
            p = 0;
        } else {
            p = Math.min((1 * 10000 * w_tot0) / i_tot0, (1 * 10000 * w_tot1) / i_tot1);
        }

        // A rate above 100 percent is only logged, and 0 is returned instead.
        if (p > 10000) {
            Logger.error(TAG, "calcP=" + p + ",i_0=" + i_0
                    + ",i_tot0=" + i_tot0
                    + ",i_tot1=" + i_tot1
                    + ",w_tot0=" + w_tot0
                    + ",w_tot1=" + w_tot1);
        } else {
            Logger.debug(TAG, "calcP=" + p + ",i_0=" + i_0
                    + ",i_tot0=" + i_tot0
                    + ",i_tot1=" + i_tot1
                    + ",w_tot0=" + w_tot0
                    + ",w_tot1=" + w_tot1);
            ret = p;
        }

        return ret;
    }

    /**
     * Latest seq passed to addPacket, used only in the feedback log.
     */
    private int curSeq = 0;

    /**
     * Records one arrival and returns whether a report was due. When idle, nothing is sent and the
     * counters keep growing until the next non-idle report.
     */
    public final boolean addPacket(int seq, int size, boolean idle) {
        long now = SystemClock.uptimeMillis();
        packetSize = size;
        // Counted before any checks, so duplicates and out-of-window seqs also add to the bytes
        // received.
        bytesRecv += size;
        packetCount += 1;
        curSeq = seq;

        Logger.debug(TAG, "add packet seq=" + (seq & 0xFFFF) + ",now=" + now);
        // Trimming first makes the head the last contiguous packet, which the checks below compare
        // against.
        trimPacketList();

        // a duplicate seq leaves this block early
        update:
        if (packetList.isEmpty()) {
            PacketRecord pkt = new PacketRecord(this);
            pkt.seq = seq;
            pkt.arrivalTime = now;
            packetList.add(pkt);
            computeMeanInterval();
        } else {
            //peek top item
            PacketRecord secondPkt = (PacketRecord) packetList.peek();
            // Next seq after the contiguous run: the head record is reused in place.
            if (((secondPkt.seq + 1 + 65536) & 0xFFFF) == seq) {
                secondPkt.seq = seq;
                secondPkt.arrivalTime = now;
                computeMeanInterval();
            } else {
                int linkDis = seqDiff(secondPkt.seq, seq);

                // A jump of more than 1000 seqs either way counts as a restart: the list keeps
                // only this packet, while loss events stay.
                if (linkDis > 1000 && linkDis < 64536) {
                    Logger.error(TAG, "invalid seq, reset with this seq");
                    packetList.clear();
                    PacketRecord pkt = new PacketRecord(this);
                    pkt.seq = seq;
                    pkt.arrivalTime = now;
                    packetList.add(pkt);
                    computeMeanInterval();
                } else {
                    Logger.verbose(TAG, "---------begin addPacket---------");
                    logLossEvents();
                    if (linkDis <= 1000) {
                        int idx = 0;
                        // Finds the first packet that seq is at most 999 behind and inserts before
                        // it, keeping the list ordered; an equal seq skips all loss processing.
                        for (PacketRecord packet : (LinkedList<PacketRecord>) packetList) {
                            if (seq == packet.seq) {
                                break update;
                            } else if (seqDiff(packet.seq, seq) <= 64536) {
                                idx++;
                                continue;
                            } else {
                                PacketRecord pkt = new PacketRecord(this);
                                pkt.seq = seq;
                                pkt.arrivalTime = now;
                                packetList.add(idx, pkt);
                                computeMeanInterval();
                                break;
                            }
                        }

                        // Reached when seq follows every packet, so it is appended as the new
                        // highest; an insert above makes the size exceed idx and skips this.
                        if (idx == packetList.size()) {
                            PacketRecord pkt = new PacketRecord(this);
                            pkt.seq = seq;
                            pkt.arrivalTime = now;
                            packetList.add(pkt);
                            computeMeanInterval();
                        }
                        // Runs only after a record was added here; the in-place and reset paths
                        // skip it.
                        detectLoss();
                    } else {
                        // this seq is older than the first packet, remove it from its loss event
                        if (seqToEvent.indexOfKey(seq) >= 0) {
                            LossEvent lossEvent = (LossEvent) seqToEvent.get(seq);
                            boolean removeLossEvent = false;
                            seqToEvent.remove(seq);
                            lossEvent.seqList.remove(Integer.valueOf(seq));
                            int idx = lossEvents.indexOf(lossEvent);
                            LossEvent next = null;
                            // next is the newer neighbour, since index 0 is the newest event.
                            if (idx >= 0) {
                                if (idx > 0) {
                                    next = (LossEvent) lossEvents.get(idx - 1);
                                }
                                if (lossEvent.seqList.isEmpty()) {
                                    removeLossEvent = true;
                                } else if (VideoEngine.bufferMode != 1 && lossEvent.seqList.size() == 1) {
                                    if (next != null) {
                                        if ((((Integer)lossEvent.seqList.peek() + 1 + 65536 ) & 0xFFFF) != (Integer)next.seqList.peek()){
                                            removeLossEvent = true;
                                            Logger.warn(TAG, "remove loss event: remained seq="
                                                + lossEvent.seqList.peek() + ", next seq=" + next.seqList.peek());
                                        }
                                    } else {
                                        removeLossEvent = true;
                                        Logger.warn(TAG, "remove loss event: remained seq="
                                            + lossEvent.seqList.peek());
                                    }
                                    if (removeLossEvent) {
                                        seqToEvent.remove((Integer) lossEvent.seqList.peek());
                                        lossEvent.seqList.clear();
                                    }
                                }
                                if (removeLossEvent) {
                                    lossEvents.remove(idx);
                                    // The newer event's interval was measured from the removed
                                    // event, so adding the removed interval measures it from the
                                    // event before; e.g. 30 plus 20 gives 50.
                                    if (next != null) {
                                        next.interval += lossEvent.interval;
                                    }
                                }
                                Logger.debug(TAG, "removeLossEvent, event=" + lossEvent + ",changed=" + removeLossEvent);
                            }
                        }
                    }

                    Logger.verbose(TAG, "---------end addPacket---------");
                    logLossEvents();
                }
            }
        }

        // A report is due while the oldest event still has interval -1, i.e. before its first
        // interval is seeded.
        boolean needNotify = !lossEvents.isEmpty() && ((LossEvent) lossEvents.getLast()).interval == -1;

        //超过一个RTT周期，没有收到反馈包，通知一下server...
        if (feedbackTime == -1) {
            // 第一次收包就通知
            feedbackTime = baseTime = now;
            needNotify = true;
        } else if (feedbackTime + rtt < now) {
            needNotify = true;
        }

        // idle模式下，就不报告feedback
        if (!idle) {
            if (needNotify) {

                if (rttWindow == 0) {
                    recvRate = 0;
                    maxRecvRate = recvRate;
                    feedbackP = 0;
                } else {
                    // Bytes per second over the period since the last report, e.g. 50000 bytes in
                    // 500 ms gives 100000; a zero-length period keeps the previous rate.
                    int recvPeriod = (int) (now - baseTime);
                    recvRate = recvPeriod > 0 ? bytesRecv * 1000 / recvPeriod : recvRate;

                    if (recvRate > maxRecvRate) {
                        maxRecvRate = recvRate;
                    }

                    if (lossEvents.isEmpty()) {
                        feedbackP = 0;
                    } else {
                        LossEvent last = (LossEvent) lossEvents.getLast();
                        if (last.interval == -1) {
                            // Mean packet size divided by the bytes received at maxRecvRate in one
                            // rtt, or 1000/rtt by integer division when no rate is known yet.
                            double avgPacketSize =
                                    maxRecvRate == 0 ? 1000 / rtt :
                                            ((double) bytesRecv / packetCount * 1000.0 / (maxRecvRate * rtt));

                            // The result is used as a loss rate in 1/10000 units and inverted into
                            // the oldest event's interval; e.g. 200 gives 50 seqs.
                            feedbackP = LossRateTable.indexOfLossRate(avgPacketSize);
                            last.interval = 10000 / feedbackP;
                        }

                        // The seeded value is then replaced by the rate from the whole history.
                        feedbackP = calcLossRate();
                    }
                }

                if (listener != null) {
                    // Highest seq held in the list, not necessarily the one just added.
                    int curMaxSeq = ((PacketRecord) packetList.getLast()).seq;
                    Logger.debug(TAG, "notifyFeedback p=" + feedbackP + ",x_recv=" + recvRate
                            + ",curSeq=" + curSeq
                            + ",maxSeq=" + curMaxSeq);
                    listener.onFeedback(curMaxSeq, feedbackP, recvRate);
                }

                // Counters and times restart, so the next rate covers only the coming period.
                bytesRecv = 0;
                packetCount = 0;

                feedbackTime = now;
                baseTime = now;
            } else {
                // Without a report, the loss rate is still kept current for the next one.
                if (!lossEvents.isEmpty()) {
                    feedbackP = calcLossRate();
                } else {
                    feedbackP = 0;
                }
            }
        }

        return needNotify;
    }

    /**
     * Verbose dump of every loss event, newest first, with the current dfFactor.
     */
    private void logLossEvents() {
        for (LossEvent lossEvent : (LinkedList<LossEvent>) lossEvents) {
            Logger.verbose(TAG, "interval=" + lossEvent.interval
                    + ",beginseq=" + lossEvent.seqList.peek()
                    + ",endseq=" + lossEvent.seqList.getLast()
                    + ",size=" + lossEvent.seqList.size()
                    + ",df_i=" + lossEvent.dfPercent
                    + ",df=" + dfFactor);
        }
    }
}
