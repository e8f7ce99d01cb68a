/*
 * Recycles direct ByteBuffers of one fixed size. Returned buffers are kept in a SparseArray keyed
 * by identity hash code, together with a FIFO list of those keys; both are guarded by the freeIds
 * lock, and borrow takes the oldest. borrow otherwise allocates a new direct buffer. giveBack
 * accepts only direct buffers of the right capacity while fewer than maxCount are held, and reset
 * forgets all held buffers.
 */
package com.lorlator.mobile.video.pool;

import android.util.SparseArray;

import com.lorlator.mobile.util.Logger;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

public final class ByteBufferPool
{
    /**
     * The key is System.identityHashCode of the buffer, which also lets a second giveBack of the
     * same buffer be detected.
     */
    private SparseArray buffersById;
    private LinkedList freeIds;
    private int itemSize;
    private int maxCount;
    /**
     * allocatedCount counts buffers created since the last reset, not buffers currently held.
     */
    private AtomicInteger allocatedCount;
    /**
     * While this is true, borrow ignores maxCount. The constructor sets it to true.
     */
    private boolean unlimited = true;

    private ByteBufferPool(int itemSize, int maxCount, byte b)
    {
        this.buffersById = new SparseArray();
        this.freeIds = new LinkedList();
        this.allocatedCount = new AtomicInteger();
        this.itemSize = itemSize;
        this.maxCount = maxCount;
        this.unlimited = true;
    }

    public ByteBufferPool(int itemSize, int maxCount)
    {
        this(itemSize, maxCount, (byte) 0);
    }

    public final ByteBuffer borrow()
    {
        ByteBuffer buf = null;
        Integer id = 0;
        synchronized(this.freeIds)
        {
            if(!this.freeIds.isEmpty())
            {
                // The map entry is removed as well, so the same buffer can be given back again
                // later.
                id = (Integer) this.freeIds.poll();
                buf = (ByteBuffer) this.buffersById.get(id);
                this.buffersById.remove(id);
            }
        }
        // A reused buffer is cleared, so the caller gets position 0 and full capacity, undoing
        // giveBack's limit(0).
        if(buf != null)
            buf.clear();
        else
        {
            // Example: with unlimited false, maxCount 4 and 4 buffers already allocated, borrow
            // returns null.
            if(unlimited || this.allocatedCount.intValue() < this.maxCount)
            {
                buf = ByteBuffer.allocateDirect(this.itemSize);
                this.allocatedCount.incrementAndGet();
                Logger.debug("yy-memory", "borrow: buf empty, create new: , id="
                        + System.identityHashCode(buf)
                        + ", len=" + buf.capacity());
            }else{
                Logger.verbose("yy-memory", "borrow return null because limit exceeded");
            }
        }
        return buf;
    }

    public final boolean giveBack(ByteBuffer buf)
    {
        boolean success = false;
        if(buf == null)
        {
            Logger.error("yy-memory", "giveBack: cannot give back null buf");
            success = false;
        }else{
            // After limit(0), a pooled buffer has nothing readable until borrow clears it.
            buf.clear();
            buf.limit(0);
            // Heap buffers are refused, and false is returned without a log.
            if(buf.isDirect())
            {
                // The checks run in order: capacity must equal itemSize, fewer than maxCount
                // buffers may be held, and the buffer must not already be in the pool.
                if(buf.capacity() != this.itemSize)
                {
                    Logger.warn("yy-memory", "giveBack: size mismatch: capcaticy(" + buf.capacity()
                            + ") != mItemSize(" + this.itemSize + ")");
                    success = false;
                }else if(this.freeIds.size() >= this.maxCount)
                {
                    Logger.warn("yy-memory", "giveBack: exceed limit: mMaxCount = "
                            + this.maxCount);
                    success = false;
                }else{
                    int id = System.identityHashCode(buf);
                    synchronized(this.freeIds)
                    {
                        // A buffer that is already held is rejected, so returning it twice cannot
                        // hand it to two borrowers.
                        if(this.buffersById.indexOfKey(id) >= 0)
                        {
                            Logger.warn("yy-memory", "giveBack: duplicate giveBack for id: " + id);
                            success = false;
                        }else
                        {
                            this.buffersById.put(id, buf);
                            this.freeIds.add(Integer.valueOf(id));
                            success = true;
                        }
                    }
                }
            }
        }

        return success;
    }

    public final void reset()
    {
        Logger.info("yy-memory", "## ByteBufPool->reset: " + this);
        synchronized(this.freeIds)
        {
            // Buffers still on loan can be given back after the reset and are accepted if they
            // pass the checks.
            this.freeIds.clear();
            this.buffersById.clear();
            // Zeroing allocatedCount makes the limit in borrow count afresh.
            this.allocatedCount.set(0);
        }
    }
}
