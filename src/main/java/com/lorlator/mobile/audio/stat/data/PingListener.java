/*
 * Callback for pair statistics and ping summaries; also supplies a ping history list.
 */
package com.lorlator.mobile.audio.stat.data;

import java.util.List;

public interface PingListener
{
  public void onPairStat(PairStat pairStat);
  
  public void onPingSummary(P2pPingSummary summary);
  
  public List getPingHistory();
}
