/*
 * Holds voice link and playback counters plus two loss distributions in public mutable fields, and
 * toString renders them as one labelled line per value.
 */
package com.lorlator.mobile.audio.stat.data;

public final class VoiceStat
{
  /**
   * These counters start at zero until a caller fills them; StatProvider.fillVoiceStat and
   * PlayerStatSource.getVoiceStat take an instance to fill.
   */
  public int linkVoiceTotal;
  public int linkVoiceDup;
  public int linkVoiceNormal;
  public int voicePlay;
  public int voiceLoss;
  public int voiceDiscard;
  public int voiceSilenceDiscard;
  /**
   * Both distributions have exactly seven buckets; toString reads indexes 0 to 6, so a shorter
   * array would throw.
   */
  public int[] voicePlayLossDist = new int[7];
  public int[] voiceLinkLossDist = new int[7];
  public int jitterLen;
  
  @Override
  public final String toString()
  {
    StringBuilder builder = new StringBuilder("---- voiceStat ----\n");
    
    builder.append("link voice total:").append(this.linkVoiceTotal).append("\n");
    builder.append("link voice dup:").append(this.linkVoiceDup).append("\n");
    builder.append("link voice normal:").append(this.linkVoiceNormal).append("\n");
    builder.append("voice play:").append(this.voicePlay).append("\n");
    builder.append("voice loss:").append(this.voiceLoss).append("\n");
    builder.append("voice discard:").append(this.voiceDiscard).append("\n");
    builder.append("voice silence discard:").append(this.voiceSilenceDiscard).append("\n");
    // Both distribution lines have no line break between values, so the seven buckets show on one
    // line.
    builder.append("voice play loss dist:");
    // Every bucket is followed by a comma and a space, including the last one.
    for (int i = 0; i < 7; i++) {
      builder.append(this.voicePlayLossDist[i]).append(", ");
    }
    builder.append("\n");
    builder.append("voice link loss dist:");
    for (int i = 0; i < 7; i++) {
      builder.append(this.voiceLinkLossDist[i]).append(", ");
    }
    builder.append("\n");
    // Every line, this last one included, ends with a newline, so the returned text ends with one.
    builder.append("jitter len:").append(this.jitterLen).append("\n");
    
    return builder.toString();
  }
}
