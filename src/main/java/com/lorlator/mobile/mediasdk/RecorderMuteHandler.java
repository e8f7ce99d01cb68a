/*
 * Listener for AudioTapeManager's group-call detector: it stores the reported mute flag on the
 * manager and turns silence encoding on the current encoder off while muted and back on otherwise.
 */
package com.lorlator.mobile.mediasdk;

import com.lorlator.mobile.util.Logger;

final class RecorderMuteHandler
  implements VoiceActivityListener
{
  final AudioTapeManager manager;

  RecorderMuteHandler(AudioTapeManager manager)
  {
    this.manager = manager;
  }

  @Override
  public final void onVoiceStateChanged(int value, boolean mute)
  {
    Logger.debug("yy-media", "recorder onMute mute=" + mute);
    this.manager.muted = mute;
    this.manager.currentEncoder.enableEncodeSilence(!mute);
  }
}
