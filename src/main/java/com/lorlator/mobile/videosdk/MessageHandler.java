package com.lorlator.mobile.videosdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the service's events through the Messenger and passes each event code to the preview
 * callback.
 */
final class MessageHandler extends Handler {
  final VideoSdk owner;

  MessageHandler(VideoSdk owner, Looper looper) {
    super(looper);
    this.owner = owner;
  }

  @Override
  public final void handleMessage(Message msg) {
    if(owner.previewCallback != null) {
      owner.previewCallback.onValueChanged(msg.what);
    }
  }
}
