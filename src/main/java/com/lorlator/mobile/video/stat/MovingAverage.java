/*
 * Averages the most recent samples in a fixed-size ring buffer and keeps a running sum, so each
 * add costs constant time.
 */
package com.lorlator.mobile.video.stat;

//-----------------------------------------------------------------------------
public final class MovingAverage
{
    //-------------------------------------------------------------------------
    private int[] samples = null;
    
    private int capacity = 0;
    
    private int sum = 0;
    
    /**
     * Holds -1 until the first add and again after reset.
     */
    private int average = -1;
    
    private int last = -1;    

    private int index = 0;
    
    private boolean filled = false;

    //-------------------------------------------------------------------------
    public MovingAverage(int initCapacity)
    {
        // initCapacity must be positive, since add takes the index modulo it and divides by it.
        this.capacity = initCapacity;
        samples = new int[capacity];        
    }

    //-------------------------------------------------------------------------
    public final void add(int value)
    {
        // Once the buffer is full, the slot about to be overwritten holds the oldest sample, so
        // that sample leaves the sum.
        if (filled)
        {
            sum -= samples[index];
        }
        
        samples[index] = value;
        sum += samples[index];
        last = value;
        
        index = (index + 1) % capacity;
        if (!filled && index == 0)
        {
            filled = true;
        }
        
        if (filled)
        {
            // With capacity 3, adding 3 and 6 gives 9/2 = 4; adding 9 fills the buffer for 18/3 =
            // 6; adding 12 drops the 3 for 27/3 = 9.
            average = sum / capacity;
        }
        else
        {
            average = sum / index;
        }
    }
    
    //-------------------------------------------------------------------------
    public final boolean isEmpty()
    {
        return (!filled) && (index == 0);
    }
    
    //-------------------------------------------------------------------------
    public final int getAverage()
    {
        return average;
    }
    
    //-------------------------------------------------------------------------
    public final int getSum()
    {
        return sum;
    }
    
    //-------------------------------------------------------------------------
    public final void reset()
    {
        // samples keeps its old values, but with filled false each is overwritten before it could
        // be subtracted.
        filled = false;
        index = 0;
        sum = 0;
        average = -1;
    }
}
