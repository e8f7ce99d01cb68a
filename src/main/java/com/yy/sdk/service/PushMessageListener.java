package com.yy.sdk.service;

import com.yy.sdk.proto.PacketListener;

import java.nio.ByteBuffer;

final class PushMessageListener
  implements PacketListener
{
  final TransparentTransmitter owner;

  PushMessageListener(TransparentTransmitter paramTransparentTransmitter) {
    this.owner = paramTransparentTransmitter;
  }

  @Override
  public final void onMessage(int paramInt, ByteBuffer paramByteBuffer, boolean paramBoolean) {
    // Skips the fixed 10-byte header so both handlers start reading at the body. Any other URI is
    // ignored.
    paramByteBuffer.position(10);
    if (paramInt == 512804) {
      TransparentTransmitter.handleForwardToUserAck(this.owner, paramByteBuffer);
      return;
    }
    if (paramInt == 512292)
      TransparentTransmitter.handleForwardToUser(this.owner, paramByteBuffer);
  }
}
