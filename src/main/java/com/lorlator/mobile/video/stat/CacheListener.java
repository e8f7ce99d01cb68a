/*
 * Callbacks that a BoundedCache sends to its items and main listener on add, evict, full and
 * clear.
 */
package com.lorlator.mobile.video.stat;

//--------------------------------------------------------------------------
public interface CacheListener
{
    void onAdd(Object cache);
    
    void onEvict(Object cache);
    
    void onFull(int targetSize, Object defaultCache);
    
    void onClear();
}
