/*
 * Source of audio player stats: per-player list, voice stat filled in place, last codec and player
 * count.
 */
package com.lorlator.mobile.audio.stat.data;

import java.util.List;

public abstract interface PlayerStatSource
{
  public abstract List getAudioPlayerStat();
  
  public abstract void getVoiceStat(VoiceStat voiceStat);
  
  public abstract int getLastPlayerCodec();
  
  public abstract int getPlayerSize();
}
