/*
 * Forwards each speaker-level callback from the audio layer to YYMediaService.dispatchPcmData for
 * the service it was built with, passing the level array and count through unchanged.
 */
package com.lorlator.mobile.mediasdk;

import com.lorlator.mobile.audio.SpeakerChangeListener;

final class AudioDataForwarder
  implements SpeakerChangeListener
{
  final YYMediaService service;

  private AudioDataForwarder(YYMediaService service)
  {
    this.service = service;
  }

  AudioDataForwarder(YYMediaService service, byte unused)
  {
    this(service);
  }

  @Override
  public final void onSpeakerLevels(int[] levels, int count)
  {
    YYMediaService.dispatchPcmData(this.service, levels, count);
  }
}
