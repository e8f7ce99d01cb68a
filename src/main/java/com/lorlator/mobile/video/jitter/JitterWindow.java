/*
 * Reorders received frame headers by seq in a 100-slot circular window and hands them out in seq
 * order, starting from the oldest I-frame group. offer stores a frame, uses linkGaps to
 * interpolate pts-based baseValue and interval across gaps, and uses fillGroup to extend group
 * chains; frameMap, keyed by I-frame seq, holds the groups in ascending order. The consumer calls
 * next2, or nextFrame to look without taking, and both go through peekReady and popHead to move
 * head to the oldest group and read the slot at lastSeq. getBufferedCount and trimBuffer measure
 * by pts span and shed whole groups from the front.
 */
package com.lorlator.mobile.video.jitter;

import android.os.SystemClock;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.codec.VideoFrameHeader;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class JitterWindow {

    private TreeMap<Integer, FrameGroup> frameMap = new TreeMap<Integer, FrameGroup>(); //记录每一组frameGroup
    private int head; //slots head position
    /**
     * Slots from head through the newest seq received, so baseSeq + count - 1 is the newest seq;
     * after a slide or rebuild in offer it equals windowSize even if most slots are empty.
     */
    private int count; //slots size
    private FrameSlot[] slots; //store frames
    private int baseSeq; //seq of the slot at head
    /**
     * -1 until the first popHead; next2(true) advances it, and popHead and reset rewrite it.
     */
    private int lastSeq; //last return frame seq
    private int skipCount;  //统计丢帧数量

    /**
     * Package-private so FrameSlot.clear can report discarded frames; may stay null.
     */
    FrameDropListener dropListener = null;

    /**
     * Slot count; seqOf, indexOf and all head arithmetic wrap modulo this, and reset reallocates
     * slots at this size.
     */
    private int windowSize = 100;

    public JitterWindow() {
        reset();
        skipCount = 0;
    }

    /**
     * Counts each still-untaken frame into skipCount and passes it to the drop listener via clear,
     * then allocates fresh slots; head, count, baseSeq, lastSeq and frameMap restart, but
     * skipCount does not.
     */
    private void reset() {
        head = 0;
        count = 0;
        baseSeq = 0;
        lastSeq = -1;
        frameMap.clear();
        if (slots != null) {
            for (FrameSlot s : slots) {
                if (s.pendingFrame != null) {
                    skipCount++;
                }
                s.clear();
            }
        }
        slots = new FrameSlot[windowSize];
        for (int i = 0; i < windowSize; i++) {
            slots[i] = new FrameSlot(this);
        }
    }

    /**
     * Maps a slot index to its seq by its distance ahead of head; e.g. head 95, baseSeq 500 and
     * index 2 give 500 + (2 - 95 + 100) % 100 = 507.
     */
    private int seqOf(int index) {
        return baseSeq + (index - head + windowSize) % windowSize;
    }

    /**
     * Inverse of seqOf: seq 507 with baseSeq 500 and head 95 gives (7 + 95) % 100 = 2.
     */
    private int indexOf(int seq) {
        return (seq - baseSeq + head) % windowSize;
    }

    /**
     * Returns false for a frame behind the play position, behind the window, or in an already
     * filled slot; otherwise stores the frame and returns true.
     */
    public final boolean offer(VideoFrameHeader videoFrameHeader) {
        if (lastSeq != -1 && videoFrameHeader.seq < lastSeq) {
            return false;
        }
        int offset = videoFrameHeader.seq - baseSeq;
        if (offset < 0) {
            // too late ...
            return false;
        } else if (offset >= windowSize) { // 超出窗口，滑动窗口
            // Slides so the new seq lands in the last slot: with windowSize 100, seq 250 needs
            // baseSeq 151.
            int newBaseSeq = videoFrameHeader.seq - windowSize + 1;
            // If the newest stored seq is already below the new base, no stored frame survives the
            // slide, so the window is rebuilt empty instead of being cleared slot by slot.
            if (baseSeq + count - 1 < newBaseSeq) { // 左右等待窗口
                reset();
                // reset leaves lastSeq at -1, so the next peekReady repositions on the oldest
                // group.
                baseSeq = videoFrameHeader.seq - windowSize + 1;
                Logger.debug("yy-newjitter", "reset=" + baseSeq + "head=" + head);
            } else {
                // Clears each slot that falls off the front; count is not reduced here, and the
                // count update below then leaves it at windowSize.
                while (baseSeq < newBaseSeq) {
                    Logger.debug("yy-newjitter", "remove Head seq=" + baseSeq + "head=" + head);
                    slots[head].clear();
                    head = (head + 1) % windowSize;
                    baseSeq++;
                }
                for (Iterator<Map.Entry<Integer, FrameGroup>> it = frameMap.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<Integer, FrameGroup> e = it.next();
                    if (e.getKey() < baseSeq) {
                        it.remove();
                    } else {
                        break;
                    }
                }
            }
            // The new frame now sits in the last slot of the window.
            offset = windowSize - 1;
        }
        int index = (head + offset) % windowSize;

        //此处为了重复解包的seq，如果收到重复seq的包，就不要再进行处理了
        FrameSlot slot = slots[index];
        if (slot.filled) {
            return false;
        }

        // pendingFrame keeps the caller's header for next2; frame is a copy carrying only seq,
        // type, pts and parsed, used by linkGaps, fillGroup and popHead.
        slot.pendingFrame = videoFrameHeader;
        slot.frame = new VideoFrameHeader(videoFrameHeader.seq, videoFrameHeader.type);
        slot.frame.pts = videoFrameHeader.pts;
        slot.frame.parsed = videoFrameHeader.parsed;
        slot.baseValue = videoFrameHeader.pts;
        slots[index].state = 2;
        slots[index].filled = true;

        // Extends count only when this seq is beyond the newest one stored; a late frame filling a
        // hole leaves it unchanged.
        if (baseSeq + count - 1 < videoFrameHeader.seq) {
            count = offset + 1;
        }

        //连接同组的帧
        linkGaps(index);

        //处理分块的帧，将可以同步在一块的帧加入到对应的组头里
        fillGroup(index);

        return true;
    }

    /**
     * Fills baseValue and interval for the slots on each side of the new frame by linear
     * interpolation to the nearest stored neighbours. Example: seq 10 with pts 1000 and seq 13
     * with pts 1120 give interval 120 / 3 = 40, so slots 10, 11 and 12 get baseValue 1000, 1040
     * and 1080; the division truncates.
     */
    private void linkGaps(int index) {
        if (index != head) {
            // The backward scan stops at the first stored frame or at head, whichever comes first.
            int start = index;
            do {
                start = (start - 1 + windowSize) % windowSize;
                if (slots[start].frame == null) {
                    continue;
                } else {
                    break;
                }
            } while (start != head);

            // If head is also empty, nothing before the new frame is set.
            if (slots[start].frame != null) {
                VideoFrameHeader f1 = slots[start].frame;
                VideoFrameHeader f2 = slots[index].frame;
                int interval = (f2.pts - f1.pts) / (f2.seq - f1.seq);
                int value = f1.pts;
                while (start != index) {
                    slots[start].interval = interval;
                    slots[start].baseValue = value;
                    start = (start + 1) % windowSize;
                    value += interval;
                }

                // The forward pass below overwrites this when a later frame exists, so the
                // backward interval only stands for the newest frame.
                if (slots[index].interval == -1) {
                    slots[index].interval = interval;
                }
            }
        }

        // Runs only when the new frame is not the newest; it scans to the next stored frame and
        // rewrites intervals and baseValues from the new frame up to it, including the new frame's
        // own.
        if (index != (head + count - 1) % windowSize) {
            int end = index;
            do {
                end = (end + 1) % windowSize;
            } while (slots[end].frame == null);

            VideoFrameHeader f1 = slots[index].frame; //如果为null,可以直接保错
            VideoFrameHeader f2 = slots[end].frame;
            int interval = (f2.pts - f1.pts) / (f2.seq - f1.seq);
            int value = f1.pts;
            while (index != end) {
                slots[index].interval = interval;
                slots[index].baseValue = value;
                index = (index + 1) % windowSize;
                value += interval;
            }

            if (slots[end].interval == -1) {
                slots[end].interval = interval;
            }
        }
    }

    /**
     * Attaches the new frame to an I-frame group, then walks forward so that frames which arrived
     * earlier and waited on this one are linked too. Type 1 opens a group keyed by its own seq and
     * replaces any group with that key; type 2 joins the group with the greatest key at or below
     * its seq; other types, and type 2 with no earlier group, link nothing.
     */
    private void fillGroup(int index) {
        FrameGroup group = null;
        int start = seqOf(index) - baseSeq;
        FrameSlot slot = slots[index];
        int seq;
        switch (slot.frame.type) {
            case 1:                          //I帧
                group = new FrameGroup(this);
                group.seq = slot.frame.seq;
                slot.state = 1;
                frameMap.put(group.seq, group);
                break;
            case 2:
                Map.Entry<Integer, FrameGroup> prevEntry = null;
                for (Map.Entry<Integer, FrameGroup> e : frameMap.entrySet()) {
                    if (e.getKey() > slot.frame.seq) {
                        break;
                    }
                    prevEntry = e;
                }
                if (prevEntry != null) {
                    group = prevEntry.getValue();
                }
                break;
        }
        if (group == null) {
            return;
        }

        final FrameSlot[] tmp = slots;
        // Walks from the new frame's offset to the newest slot; empty slots are passed over, but
        // being more than 2 past the furthest linked seq ends the walk.
        for (int i = start; i <= count - 1; i++) {
            slot = slots[index];
            int curr = seqOf(index);
            int lastSeq = Math.max(group.nextSeq, group.altSeq);
            if (lastSeq > 0 && curr - lastSeq > 2) {
                break;
            }
            if (slot.frame != null) {
                seq = curr - group.seq;
                //再收到后面一组的I帧之前，先不处理后面组的帧
                if (seq > 0 && slot.frame.type == 1) {
                    break;
                }
                // Offset 1 starts the step-one chain in nextSeq; offset 2 of a parsed frame starts
                // the step-two chain in altSeq.
                if (seq == 1) {
                    group.nextSeq = curr;
                    slot.state = 1;
                } else if (seq == 2 && slot.frame.parsed) {
                    group.altSeq = curr;
                    slot.state = 1;
                } else if (seq > 0) {
                    // Later frames link only once a chain exists: an unparsed frame must follow
                    // nextSeq by exactly one, and a parsed frame must sit two past nextSeq or
                    // altSeq, else it stays unlinked without ending the walk. Example: group 100
                    // with nextSeq 101: an unparsed 102 moves nextSeq to 102, while an unparsed
                    // 103 ends the walk.
                    if (lastSeq != -1) {
                        if (!slot.frame.parsed) {
                            if (group.nextSeq + 1 == curr) {
                                group.nextSeq = curr;
                                slot.state = 1;
                            } else if (curr != group.nextSeq) { //收到了未来的帧，如果当前帧是上一组的最后一帧，可以等待
                                break;
                            }
                        } else {
                            if (group.nextSeq + 2 == curr) {
                                group.nextSeq = curr;
                                slot.state = 1;
                            } else if (group.altSeq + 2 == curr) {
                                group.altSeq = curr;
                                slot.state = 1;
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
            index = (index + 1) % windowSize;
        }
    }

    /**
     * Sums groupBuffered over every group, so the total is a pts span rather than a frame count.
     */
    public final int getBufferedCount() {
        int count = 0;
        for (FrameGroup g : frameMap.values()) {
            count += groupBuffered(g);
        }
        return count;
    }

    /**
     * Reads the slot at the play position without consuming it: pendingFrame stays set, lastSeq
     * does not move and timeMs is not stamped; returns null when no slot is ready.
     */
    public final FrameResult nextFrame() {
        FrameSlot slot = peekReady();
        if (slot == null) {
            return null;
        }

        FrameResult result = new FrameResult(this);
        result.frame = slot.pendingFrame;
        result.interval = slot.interval;
        result.time = slot.timeMs;
        result.state = slot.state;
        result.lastSeq = lastSeq;
        return result;
    }

    private FrameSlot peekReady() {
        FrameSlot slot = null;
        if (frameMap.isEmpty()) {
            return null;
        } else if (lastSeq < baseSeq) {
            popHead();
        }

        if (lastSeq - baseSeq < count) {
            slot = slots[indexOf(lastSeq)];
            if (slot.pendingFrame != null && slot.pendingFrame.type == 1) {
                boolean changed = false;
                for (Iterator<FrameGroup> i = frameMap.values().iterator(); i.hasNext(); ) {
                    FrameGroup g = i.next();
                    if (g.seq < slot.pendingFrame.seq) {
                        i.remove();
                        changed = true;
                    } else {
                        break;
                    }
                }
                if (changed) {
                    popHead();
                }
            }

            FrameGroup group = frameMap.entrySet().iterator().next().getValue();
            // An empty slot at or before the furthest linked seq of the oldest group is promoted
            // to 2, so next2 stamps it with a time as if it were a received frame.
            if (slot.state == 3) {
                int lastReady = Math.max(group.nextSeq, group.altSeq);
                if (lastSeq <= lastReady) {
                    slot.state = 2;
                }
            }
        }

        return slot;
    }

    /**
     * The first call that sees a non-empty state stamps timeMs with uptime. pendingFrame is
     * cleared even when update is false, so each header is handed out once and later clears do not
     * report it as dropped. lastSeq advances by one only when update is true.
     */
    public final FrameResult next2(boolean update) {
        FrameResult result = null;
        FrameSlot slot = peekReady();
        if(slot != null) {
            result = new FrameResult(this);
            result.frame = slot.pendingFrame;
            if(slot.timeMs == -1 && slot.state != 3) {
                slot.timeMs = SystemClock.uptimeMillis();
            }
            if(slot.pendingFrame!= null) {
                slot.pendingFrame = null;
            }

            result.time = slot.timeMs;
            result.interval = slot.interval;
            result.lastSeq = lastSeq;
            result.state = slot.state;
            //实时音视频，实际体现在跳过丢失的帧
            if(update) {
                lastSeq++;
            }
        }
        return result;
    }

    private int groupBuffered(FrameGroup group) {
        int buffered = 0;
        int last = Math.max(Math.max(group.nextSeq, group.altSeq), group.seq);
        if (lastSeq <= last) {
            int start = group.seq;
            if (lastSeq > group.seq) {
                start = lastSeq;
            }
            FrameSlot firstSlot = slots[indexOf(start)];
            FrameSlot lastSlot = slots[indexOf(last)];
            buffered += ((lastSlot.baseValue - firstSlot.baseValue) + lastSlot.interval);
            if (buffered < 0) {
                buffered = 0;
            }
        }
        return buffered;
    }

    /**
     * Drops whole groups from the oldest while the total left after removing one stays at or above
     * maxCount * 20 / 10. Example: maxCount 50 gives 100; with a total of 300 and groups of 120
     * and 100, the first goes (180 left) and the walk stops at the second (80 left). popHead then
     * moves head and lastSeq to the new oldest group.
     */
    public final boolean trimBuffer(final int maxCount, int buffered) {
        final int fps = 20;
        boolean trimmed = false;
        for (Iterator<FrameGroup> i = frameMap.values().iterator(); i.hasNext(); ) {
            FrameGroup g = i.next();
            int count = groupBuffered(g);
            buffered -= count;
            if (buffered < maxCount * fps / 10) {
                break;
            } else {
                i.remove();
                trimmed = true;
            }
        }
        if (trimmed) {
            popHead();
        }
        return trimmed;
    }

    /**
     * Slots from the play position to the newest seq, or all of count before play starts or while
     * play is behind the window; e.g. baseSeq 200, count 30 and lastSeq 210 leave 20.
     */
    public final int getRemaining() {
        int remaining;
        if (lastSeq == -1) {
            remaining = count;
        } else if (lastSeq < baseSeq) {
            remaining = count;
        } else {
            remaining = (count - (lastSeq - baseSeq));
            if (remaining < 0) {
                remaining = 0;
            }
        }
        return remaining;
    }

    private VideoFrameHeader popHead() {
        Iterator<Map.Entry<Integer, FrameGroup>> i = frameMap.entrySet().iterator();
        if (!i.hasNext()) {
            Logger.error("yy-newjitter", "mVideoFrameMap.firstEntry() return null");
            return null;
        }
        int newHead = indexOf(i.next().getValue().seq);
        while (head != newHead) {
            if (slots[head].pendingFrame != null) {
                skipCount++;
            }
            slots[head].clear();
            head = (head + 1) % windowSize;
            count--;
        }

        baseSeq = slots[newHead].frame.seq;
        lastSeq = baseSeq;
        return slots[newHead].frame;
    }

    public final void setDropListener(FrameDropListener dropListener) {
        this.dropListener = dropListener;
    }

    public final int getSkipCount() {
        return skipCount;
    }
}
