/*
 * Forwards each received protocol packet's uri and data to ServiceCallManager.onLinkdMsgRecv; the
 * compressed flag is ignored.
 */
package com.yy.sdk.call;

import com.yy.sdk.proto.PacketListener;

import java.nio.ByteBuffer;

final class ProtoCallbackBridge implements PacketListener {
   final ServiceCallManager client;

   ProtoCallbackBridge(ServiceCallManager client) {
      this.client = client;
   }

   @Override
   public final void onMessage(int uri, ByteBuffer data, boolean compressed) {
      this.client.onLinkdMsgRecv(uri, data);
   }
}
