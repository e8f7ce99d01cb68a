/*
 * Keeps frame headers in a list sorted by seq, bounded so that the frames held plus the seq gap to
 * a new frame stay within 100. offer places each frame by comparing it with minSeq and maxSeq,
 * replaces a duplicate seq, and hands any displaced or rejected frame to the drop listener; take
 * reads or removes the front frame. keyCount tracks how many type-1 frames are held.
 */
package com.lorlator.mobile.video.jitter;

import com.lorlator.mobile.video.codec.VideoFrameHeader;

import java.util.LinkedList;

public class SortedFrameQueue {
    private final int capacity;
    private int minSeq, maxSeq;
    private int keyCount;

    private final LinkedList<VideoFrameHeader> frames;
    private FrameDropListener dropListener;

    public SortedFrameQueue() {
        this.capacity = 100;
        this.frames = new LinkedList<VideoFrameHeader>();
        dropListener = null;
        // Both stay 0 here; the first offer sets them from its frame.
        minSeq = maxSeq;
        keyCount = 0;
    }

    public final boolean offer(VideoFrameHeader frame) {
        int size = frames.size();
        boolean sucess = false, dropThis = false;
        if (size == 0) { // first frame initialize the whole thing.
            frames.add(frame);
            minSeq = frame.seq;
            maxSeq = frame.seq;
            if (frame.type == 1) {
                keyCount++;
            }
            sucess = true;
        } else if (frame.seq >= minSeq && frame.seq <= maxSeq) { // Falls in.
            // Inside the current range: inserts before the first frame whose seq is not smaller,
            // or replaces it when the seq is equal.
            int insertPnt = -1;
            for (int i = 0, len = frames.size(); i < len; i++) {
                VideoFrameHeader curr = frames.get(i);
                int seq = curr.seq;
                if (seq >= frame.seq) {
                    insertPnt = i;
                    break;
                }
            }
            insertAt(insertPnt, frame);
            sucess = true;
        } else if (frame.seq < minSeq) { // Beyond front.
            // Accepts an older frame only if the frames held plus the seq gap fit; e.g. size 95,
            // minSeq 10 and seq 3 give 102 > 100, so the frame is dropped.
            int advanceSize = minSeq - frame.seq;
            if (size + advanceSize > capacity) { // Too big to save. Drop it.
                dropThis = true;
            } else {
                insertAt(0, frame);
                minSeq = frame.seq;
                sucess = true;
            }
        } else if (frame.seq > maxSeq) { // Beyond end.
            // When the gap alone exceeds capacity, everything held is dropped; otherwise up to
            // size + tailSize - capacity frames below minSeq plus that amount go from the front.
            // Example: size 98, minSeq 20, maxSeq 120 and seq 125 give 3, so frames below 23 go.
            int tailSize = frame.seq - maxSeq;
            if (size + tailSize > capacity) { // Too big to save.
                if (tailSize > capacity) { // Reset whole set of frames
                    if (dropListener != null) {
                        for (VideoFrameHeader vfh : frames)
                            dropListener.onFrameDropped(vfh);
                    }
                    frames.clear();
                    keyCount = 0;
                    maxSeq = 0;
                    // The reset path bases minSeq on the new frame, which is appended below.
                    minSeq = frame.seq;
                } else {
                    int massiveSize = size + tailSize - capacity;
                    int newStart = minSeq + massiveSize;
                    for (int l = 0; l < massiveSize; l++) {
                        if (frames.getFirst().seq >= newStart) {
                            break;
                        }
                        VideoFrameHeader v = frames.removeFirst();
                        if (dropListener != null) {
                            dropListener.onFrameDropped(v);
                        }
                        if (v.type == 1) {
                            keyCount--;
                        }
                    }
                    minSeq = frames.isEmpty() ? frame.seq : frames.getFirst().seq;
                }
            }
            // addLast
            frames.add(frame);
            maxSeq = frame.seq;
            if (frame.type == 1) {
                keyCount++;
            }
            sucess = true;
        }

        if (dropThis && dropListener != null) {
            dropListener.onFrameDropped(frame);
        }

        return sucess;
    }

    /**
     * Returns the frame in front; removes it if dequeue is true.
     */
    public final VideoFrameHeader take(boolean dequeue) {
        if (dequeue) {
            return frames.poll();
        } else {
            return frames.peek();
        }
    }

    public final int size() {
        return frames.size();
    }

    public final void setDropListener(FrameDropListener dropListener) {
        this.dropListener = dropListener;
    }

    /**
     * A frame with the same seq replaces the held one, which goes to the drop listener and leaves
     * the key count; otherwise the frame is inserted at insertPnt.
     */
    private void insertAt(int insertPnt, VideoFrameHeader frame) {
        if (frames.get(insertPnt).seq == frame.seq) { // Duplicate. Old drop, new go on.
            VideoFrameHeader pendingDrop = frames.get(insertPnt);
            if (dropListener != null) {
                dropListener.onFrameDropped(pendingDrop);
            }
            if (pendingDrop.type == 1) {
                keyCount--;
            }
            frames.set(insertPnt, frame);
        } else {
            frames.add(insertPnt, frame);
        }

        if (frame.type == 1) {
            keyCount++;
        }
    }

    /**
     * Newest frame by seq, or null when empty.
     */
    public final VideoFrameHeader peekLast() {
        if (frames.isEmpty()) {
            return null;
        }
        return frames.getLast();
    }
}
