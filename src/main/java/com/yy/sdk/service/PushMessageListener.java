/*
 * Routes linkd packets to TransparentTransmitter. It skips the first 10 bytes, passes pcode 512804
 * to the forward-ack handler and 512292 to the forward handler, and ignores any other pcode and
 * the response flag.
 */
package com.yy.sdk.service;

import com.yy.sdk.proto.PacketListener;

import java.nio.ByteBuffer;

final class PushMessageListener
  implements PacketListener
{
  final TransparentTransmitter owner;

  PushMessageListener(TransparentTransmitter owner) {
    this.owner = owner;
  }

  @Override
  public final void onMessage(int pcode, ByteBuffer buffer, boolean response) {
    // The position is set before the pcode check, so even ignored packets are left at offset 10.
    buffer.position(10);
    if (pcode == 512804) {
      TransparentTransmitter.handleForwardToUserAck(this.owner, buffer);
      return;
    }
    if (pcode == 512292)
      TransparentTransmitter.handleForwardToUser(this.owner, buffer);
  }
}
