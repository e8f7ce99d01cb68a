/*
 * Mutable sum and count pair, both starting at zero.
 */
package com.lorlator.mobile.audio.stat.data;

public final class PairStat
{
  public int sum = 0;
  public int count = 0;
}
