/*
 * Supplies audio receive statistics. The three fill methods write into objects the caller
 * supplies, while the getters return counters for total, duplicate, normal, played, lost and
 * discarded packets, untyped history lists, jitter length, and start and last-update times.
 */
package com.lorlator.mobile.audio.stat.data;

import java.util.List;

public abstract interface StatProvider
{
  public abstract void fillPairStat(PairStat pairStat);
  
  public abstract void fillVoiceStat(VoiceStat voiceStat);
  
  public abstract void fillPingSummary(P2pPingSummary summary);
  
  public abstract int getTotalCount();
  
  public abstract int getDupCount();
  
  public abstract List getHistory();
  
  public abstract int getNormalCount();
  
  public abstract int getPlayCount();
  
  public abstract int getLossCount();
  
  public abstract List getDiscardHistory();
  
  public abstract int getDiscardCount();
  
  public abstract int getSilenceDiscardCount();
  
  public abstract int getJitterLen();
  
  public abstract long getStartTime();
  
  public abstract long getLastUpdate();
}
