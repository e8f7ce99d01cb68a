/*
 * Parses replies to user-state queries. UserStateQuerier registers it with linkd for pcode 513316.
 * It skips the first 10 bytes, unmarshals a TokenInfo and maps its version field to a UserStatus
 * code, which it passes to the querier's callback.
 */
package com.yy.sdk.service;

import com.yy.sdk.UserStatus;
import com.yy.sdk.proto.PacketListener;
import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.linkd.TokenInfo;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;

final class UserQueryListener
  implements PacketListener
{
  final UserStateQuerier owner;

  UserQueryListener(UserStateQuerier owner) {
    this.owner = owner;
  }

  @Override
  public final void onMessage(int pcode, ByteBuffer buffer, boolean response) {
    // The position is set before the pcode check, so packets with other pcodes are left at offset
    // 10 and otherwise ignored.
    buffer.position(10);
    if (pcode == 513316) {
      TokenInfo result = new TokenInfo();
      try {
        result.unmarshal(buffer);
        Logger.info("lorlator-svc", "user query result, user:" + result.token + ",state:" + result.version);
        // Version 4 maps to accessible and 0 maps to offline. Any other value, such as 1, maps to
        // unregistered.
        if (result.version == 4)
          this.owner.callback.onUserStateChanged(result.token, UserStatus.USER_ACCESSIBLE.getCode());
        else if (result.version == 0)
          this.owner.callback.onUserStateChanged(result.token, UserStatus.USER_OFFLINE.getCode());
        else
          this.owner.callback.onUserStateChanged(result.token, UserStatus.USER_UN_REGISTERED.getCode());
      }
      catch (ProtocolException e)
      {
        e.printStackTrace();
        return;
      }
      // The position returns to 0 only after a successful parse. A ProtocolException leaves the
      // buffer wherever unmarshal stopped.
      buffer.rewind();
    }
  }
}
