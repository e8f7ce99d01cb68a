/*
 * Integer mean of the added values; it truncates toward zero and returns 0 when nothing has been
 * added.
 */
package com.lorlator.mobile.video.stat;

/**
 * 简单平均值统计
 * 调用的时候先调用add累计数值
 * 调用average返回一个平均数值
 * 重置个计数器
 */
public final class SimpleAverage
{
    private int count;
    private int total;

    public final void reset()
    {
        count = 0;
        total = 0;
    }

    public final int average()
    {
        return count == 0 ? 0 : total / count;
    }

    public final void add(int t)
    {
        total += t;
        ++count;
    }
}
