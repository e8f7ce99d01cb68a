/*
 * Plain holder of three public int counters, each starting at zero.
 */
package com.lorlator.mobile.mediasdk;

public final class StatsCounters
{
  public int countA = 0;
  public int countB = 0;
  public int countC = 0;
}
