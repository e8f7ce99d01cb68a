/*
 * Keeps two per-uid sequence records. The first is an optional window of recent seqs for exact
 * duplicate filtering, opened by trimUidWindow and consulted by isDuplicate. The second is a
 * last-seq map for calls that rejects seqs slightly behind the previous one. Each structure is
 * guarded by its own monitor.
 */
package com.yy.sdk.proto;

import com.yy.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

public final class SequenceTracker {
    /**
     * 滑动窗口，过滤掉重复帧
     */
    Map seqWindows = new HashMap();

    // for call
    Map maxSeqByUid = new HashMap();

    /**
     * 打开一个limit为100的窗口
     */
    public final void trimUidWindow(int uid) {
        synchronized (seqWindows) {
            UidSeqWindow win = (UidSeqWindow) seqWindows.get(uid);
            // Creates the window on the first call; for an existing window it resets limit to 100
            // and trims the excess entries.
            if (win == null) {
                win = new UidSeqWindow();
                win.limit = 100;
                win.uid = uid;
                seqWindows.put(win.uid, win);
            }
            int size = win.seqs.size();
            win.limit = 100;
            if (size > win.limit) {
                for (int i = 0; i < size - win.limit; i++) {
                    win.seqs.remove(i);
                }
            }
        }
    }

    /**
     * 判断一次序列号是否接受，通话相关，比当前最大序列号小且相差不到10的序列号不被接受
     */
    public final boolean acceptSeq(int rUid, int seq) {
        synchronized (maxSeqByUid) {
            if (maxSeqByUid.containsKey(rUid)) {
                int oldSeq = (Integer) maxSeqByUid.get(rUid);
                final int MAX_UID_SEQ_DIC_COUNT = 50;
                // When more than 50 uids are stored, the map is emptied. oldSeq was already read,
                // so this call is still judged against it and then stores its seq.
                if (maxSeqByUid.size() > MAX_UID_SEQ_DIC_COUNT) { // 避免过大
                    maxSeqByUid.clear();
                }
                final int MAX_SEQ_DIST = 10;
                // Example: previous 105 and seq 100 give a difference of 5, so the seq is
                // rejected. Seq 90 gives 15 and seq 106 gives -1, so both are accepted and stored.
                // The stored value is therefore the last accepted seq, not the highest.
                if ((oldSeq - seq) > 0 && Math.abs(oldSeq - seq) < MAX_SEQ_DIST) {
                    Logger.error("lorlator-call", "addSeqByUid recv uid = " + (rUid & 0xffffffffL) + ", curMaxSeq = " + (oldSeq & 0xffffffffL) + ", seq = " + (seq & 0xffffffffL));
                    return false;
                }
            }
            maxSeqByUid.put(rUid, seq);
            return true;
        }
    }

    /**
     * 通话相关，将uid对应的seq记录移除
     */
    public final void removeUid(int uid) {
        synchronized (maxSeqByUid) {
            if (maxSeqByUid.containsKey(uid)) {
                maxSeqByUid.remove(uid);
            }
        }
    }

    /**
     * seq去重
     * @param uid 只对已打开窗口的uid去重
     */
    public final boolean isDuplicate(final int uid, final int seq) {
        synchronized (seqWindows) {
            UidSeqWindow win = (UidSeqWindow) seqWindows.get(uid);
            // A uid without an open window is never treated as a duplicate, and nothing is
            // recorded for it.
            if (win == null) {
                return false;
            }

            if (win.seqs.contains(seq)) {
                return true;
            }

            // At the limit the oldest seq is dropped first, so the window holds the most recent
            // limit seqs.
            if (win.seqs.size() >= win.limit) {
                win.seqs.remove(0);
            }
            win.seqs.add(seq);
            return false;
        }
    }

}
