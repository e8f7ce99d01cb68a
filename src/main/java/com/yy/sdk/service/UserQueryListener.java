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

  UserQueryListener(UserStateQuerier paramUserStateQuerier) {
    this.owner = paramUserStateQuerier;
  }

  @Override
  public final void onMessage(int paramInt, ByteBuffer paramByteBuffer, boolean paramBoolean) {
    // Skips the 10-byte header before unmarshalling.
    paramByteBuffer.position(10);
    if (paramInt == 513316) {
      TokenInfo localTokenInfo = new TokenInfo();
      try {
        localTokenInfo.unmarshal(paramByteBuffer);
        Logger.info("lorlator-svc", "user query result, user:" + localTokenInfo.token + ",state:" + (int) localTokenInfo.version);
        // version 4 maps to accessible, 0 to offline, and any other value to unregistered.
        if (localTokenInfo.version == 4)
          this.owner.callback.onUserStateChanged(localTokenInfo.token, UserStatus.USER_ACCESSIBLE.getCode());
        else if (localTokenInfo.version == 0)
          this.owner.callback.onUserStateChanged(localTokenInfo.token, UserStatus.USER_OFFLINE.getCode());
        else
          this.owner.callback.onUserStateChanged(localTokenInfo.token, UserStatus.USER_UN_REGISTERED.getCode());
      }
      catch (ProtocolException localProtocolException)
      {
        // A reply that fails to parse is only logged. No callback fires, and the buffer position
        // stays where parsing stopped.
        localProtocolException.printStackTrace();
        return;
      }
      // Resets the position to 0, but only after a successful parse.
      paramByteBuffer.rewind();
    }
  }
}
