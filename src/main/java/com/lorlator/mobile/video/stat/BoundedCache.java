/*
 * Keeps up to a fixed number of CacheListener items in insertion order, dropping the oldest when a
 * new one arrives at capacity, and notifies the items and a main listener of each change. get
 * returns null until the list is full; then it reports the full state once to the main listener
 * and hands back the fallback, which it keeps returning until the next add or clear.
 */
package com.lorlator.mobile.video.stat;

import java.util.LinkedList;

public final class BoundedCache
{
    //--------------------------------------------------------------------------
    private int capacity = 5;
    /**
     * The oldest item sits at the front, so removeFirst evicts it.
     */
    private LinkedList items = new LinkedList();
    private volatile CacheListener cached;
    private CacheListener listener;
    private CacheListener fallback;
    
    //--------------------------------------------------------------------------
    public BoundedCache(int initCapacity, CacheListener listener, CacheListener fallback)
    {
        this.capacity = initCapacity;
        this.listener = listener;
        this.fallback = fallback;
    }
    
    //--------------------------------------------------------------------------
    public final void clear()
    {
        items.clear();
        listener.onClear();
        cached = null;
    }
    
    //--------------------------------------------------------------------------
    public final void add(CacheListener item)
    {
        if (item != null)
        {
            if (items.size() >= capacity)
            {
                CacheListener obj = (CacheListener) items.removeFirst();
                if (obj != null)
                {
                    obj.onEvict(listener);
                }
            }
            items.add(item);
            item.onAdd(listener);
            // Resetting cached makes the next get check fullness again and call onFull again.
            cached = null;
        }
    }
    
    //--------------------------------------------------------------------------
    public final CacheListener get()
    {
        CacheListener r;
        if (cached != null)
        {
            r = cached;
        }
        else if (items.size() < capacity) // not full yet
        {
            r = null;
        }
        else // capacity is full
        {
            listener.onFull(items.size(), fallback);
            cached = fallback;
            r = cached;
        }
        return r;
    }
}
