/*
 * Mutable playback counters, sizes and timestamps as public fields, all starting at zero or false.
 */
package com.lorlator.mobile.audio.stat.data;

public final class PlaybackStat
{
  public int sendCount = 0;
  public int recvCount = 0;
  public boolean active = false;
  public int codec = 0;
  public long startTime = 0L;
  public long endTime = 0L;
  public long totalBytes = 0L;
  public long lastTime = 0L;
  public int size = 0;
  public int version = 0;
}
