/*
 * Collects round-trip times of peer-to-peer route probes, grouped by route shape, which is read
 * from the number of measured legs. addPing stores each probe, keyed by its serial, in one of
 * three maps. dumpStat picks the map with the lowest average total, writes its average, maximum
 * and minimum totals and per-leg values into a summary, then empties every map. Both methods
 * synchronize on the instance.
 */
package com.lorlator.mobile.audio.stat.data;

import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.util.Logger;

import java.util.Collection;
import java.util.HashMap;

public final class P2pPingStats
{
  /**
   * Keyed by probe serial, so a later probe with the same serial replaces the earlier record.
   */
  private HashMap directPings = new HashMap();
  private HashMap msMsPings = new HashMap();
  private HashMap relayPings = new HashMap();
  
  public final synchronized void addPing(MediaProto.P2pPing3 ping, int lastRtt)
  {
    // The probe's last leg is overwritten with lastRtt, which changes the caller's array. values
    // must be non-empty, or index -1 throws. For example, {30, 40, 0} with lastRtt 25 becomes {30,
    // 40, 25}, total 95, type 11.
    ping.values[(ping.values.length - 1)] = lastRtt;
    
    int totalRtt = 0;
    for (int i = 0; i < ping.values.length; i++) {
      totalRtt += ping.values[i];
    }
    P2pPingRecord record = new P2pPingRecord();
    
    record.totalRtt = totalRtt;
    // The record holds the same arrays as the probe, not copies.
    record.hopIds = ping.hopIds;
    record.values = ping.values;
    
    // the number of hops decides the route type
    switch (ping.values.length)
    {
    // Lengths other than 2, 3 or 4 give type 13, and such records are never stored.
    default: 
      record.type = 13;
      
      Logger.error("yy-stat", "## p2p ping type=UNKNOWN");
      break;
    case 2: 
      record.type = 10;
      
      record.clientToMs = ping.values[0];
      record.msToClient = ping.values[1];
      
      Logger.debug("yy-stat", "## p2p ping type=TYPE_DIRECT, A->MS:" + record.clientToMs + ", MS->B:" + record.msToClient);
      
      break;
    case 3: 
      record.type = 11;
      
      record.clientToMs = ping.values[0];
      record.msToMs = ping.values[1];
      record.msToClient = ping.values[2];
      
      Logger.debug("yy-stat", "## p2p ping type=TYPE_MS_MS, A->MS:" + record.clientToMs + ", MS->MS:" + record.msToMs + ", MS->B:" + record.msToClient);
      
      break;
    case 4: 
      record.type = 12;
      
      record.clientToMs = ping.values[0];
      record.msToRelay = ping.values[1];
      record.relayToMs = ping.values[2];
      record.msToClient = ping.values[3];
      
      Logger.debug("yy-stat", "## p2p ping type=TYPE_MS_RELAY_MS, A->MS:" + record.clientToMs + ", MS->Relay:" + record.msToRelay + ", Relay->MS:" + record.relayToMs + ", MS->B:" + record.msToClient);
    }
    switch (record.type)
    {
    case 10: 
      this.directPings.put(ping.serial, record);
      
      break;
    case 11: 
      this.msMsPings.put(ping.serial, record);
      
      break;
    case 12: 
      this.relayPings.put(ping.serial, record);
      
      break;
    case 13: 
      Logger.error("yy-stat", "ignore invalid p2p ping3 type, total rtt:" + totalRtt + ", hop count:" + ping.hopIds.length);
    }
  }
  
  private synchronized void clearAll()
  {
    this.directPings.clear();
    this.msMsPings.clear();
    this.relayPings.clear();
  }
  
  /**
   * reset runs first, so the summary never carries values from an earlier dump.
   */
  public final synchronized void dumpStat(P2pPingSummary summary)
  {
    summary.reset();
    // route type with the lowest average rtt is the one summarized
    int bestAvg = 65536;
    HashMap best = null;
    int sum;
    int avg;
    if (this.directPings.size() > 0)
    {
      sum = 0;
      for (P2pPingRecord record : (Collection<P2pPingRecord>) this.directPings.values()) {
        sum += record.totalRtt;
      }
      avg = sum / this.directPings.size();
      if (65536 > avg)
      {
        bestAvg = avg;
        best = this.directPings;
      }
    }
    if (this.msMsPings.size() > 0)
    {
      sum = 0;
      for (P2pPingRecord record : (Collection<P2pPingRecord>) this.msMsPings.values()) {
        sum += record.totalRtt;
      }
      avg = sum / this.msMsPings.size();
      // The strict comparison means ties go to the earlier group. For example, direct 120, ms-ms
      // 90 and relay 90 pick ms-ms.
      if (bestAvg > avg)
      {
        bestAvg = avg;
        best = this.msMsPings;
      }
    }
    if (this.relayPings.size() > 0)
    {
      sum = 0;
      for (P2pPingRecord record : (Collection<P2pPingRecord>) this.relayPings.values()) {
        sum += record.totalRtt;
      }
      avg = sum / this.relayPings.size();
      if (bestAvg > avg)
      {
        bestAvg = avg;
        best = this.relayPings;
      }
    }
    if (best != null)
    {
      int count = 0;
      // Max starts at 0 and min at 65536, so a record with total 0 never becomes max and one at
      // 65536 or more never becomes min. In those cases the summary's max or min fields stay as
      // reset left them.
      int maxRtt = 0;
      P2pPingRecord maxRecord = null;
      int minRtt = 65536;
      P2pPingRecord minRecord = null;
      int totalSum = 0;
      int clientToMsSum = 0;
      int msToMsSum = 0;
      int msToRelaySum = 0;
      int relayToMsSum = 0;
      int msToClientSum = 0;
      for (P2pPingRecord record : (Collection<P2pPingRecord>) best.values())
      {
        count++;
        if (record.totalRtt > maxRtt)
        {
          maxRtt = record.totalRtt;
          maxRecord = record;
        }
        if (record.totalRtt < minRtt)
        {
          minRtt = record.totalRtt;
          minRecord = record;
        }
        totalSum += record.totalRtt;
        
        // Legs a route type never sets keep the record's initial values and are averaged like the
        // rest.
        clientToMsSum += record.clientToMs;
        msToMsSum += record.msToMs;
        msToRelaySum += record.msToRelay;
        relayToMsSum += record.relayToMs;
        msToClientSum += record.msToClient;
      }
      // The chosen map is non-empty, so count is positive here.
      if (count > 0)
      {
        summary.avgRtt = (totalSum / count);
        summary.avgRttClientToMs = clientToMsSum / count;
        summary.avgRttMsToMs = msToMsSum / count;
        summary.avgRttMsToRelay = msToRelaySum / count;
        summary.avgRttRelayToMs = relayToMsSum / count;
        summary.avgRttMsToClient = msToClientSum / count;
      }
      if (maxRecord != null)
      {
        summary.maxRtt = maxRecord.totalRtt;
        summary.maxRttClientToMs = maxRecord.clientToMs;
        summary.maxRttMsToMs = maxRecord.msToMs;
        summary.maxRttMsToRelay = maxRecord.msToRelay;
        summary.maxRttRelayToMs = maxRecord.relayToMs;
        summary.maxRttMsToClient = maxRecord.msToClient;
      }
      if (minRecord != null)
      {
        summary.minRtt = minRecord.totalRtt;
        summary.minRttClientToMs = minRecord.clientToMs;
        summary.minRttMsToMs = minRecord.msToMs;
        summary.minRttMsToRelay = minRecord.msToRelay;
        summary.minRttRelayToMs = minRecord.relayToMs;
        summary.minRttMsToClient = minRecord.msToClient;
      }
      Logger.debug("yy-stat", "---------- dump p2p ping stat ----------");
      Logger.debug("yy-stat", "max rtt:" + summary.maxRtt);
      Logger.debug("yy-stat", "max rtt client to Ms:" + summary.maxRttClientToMs);
      Logger.debug("yy-stat", "max rtt Ms to MS:" + summary.maxRttMsToMs);
      Logger.debug("yy-stat", "max rtt Ms to Relay:" + summary.maxRttMsToRelay);
      Logger.debug("yy-stat", "max rtt Relay to MS:" + summary.maxRttRelayToMs);
      Logger.debug("yy-stat", "max rtt Ms to Client:" + summary.maxRttMsToClient);
      Logger.debug("yy-stat", "min rtt:" + summary.minRtt);
      Logger.debug("yy-stat", "min rtt client to Ms:" + summary.minRttClientToMs);
      Logger.debug("yy-stat", "min rtt Ms to Ms:" + summary.minRttMsToMs);
      Logger.debug("yy-stat", "min rtt Ms to Relay:" + summary.minRttMsToRelay);
      Logger.debug("yy-stat", "min rtt Relay to Ms:" + summary.minRttRelayToMs);
      Logger.debug("yy-stat", "min rtt Ms to Client:" + summary.minRttMsToClient);
      Logger.debug("yy-stat", "avg rtt:" + summary.avgRtt);
      Logger.debug("yy-stat", "avg rtt client to Ms:" + summary.avgRttClientToMs);
      Logger.debug("yy-stat", "avg rtt Ms to Ms:" + summary.avgRttMsToMs);
      Logger.debug("yy-stat", "avg rtt Ms to Relay:" + summary.avgRttMsToRelay);
      Logger.debug("yy-stat", "avg rtt Relay to Ms:" + summary.avgRttRelayToMs);
      Logger.debug("yy-stat", "avg rtt Ms to client:" + summary.avgRttMsToClient);
      Logger.debug("yy-stat", "-------- dump p2p ping stat done --------");
      
      // Clears all three maps, including those not chosen, so each dump covers only probes since
      // the last successful dump.
      clearAll();
    }
  }
}
