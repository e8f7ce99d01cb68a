package com.yy.sdk.service;

import com.yy.sdk.config.ClientInfo;
import com.yy.sdk.linkd.LinkdManager;
import com.yy.sdk.proto.PacketListener;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.Sized;
import com.yy.sdk.proto.linkd.NameRecord;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;

/**
 * Sends user state queries over linkd and passes each reply to a UserStateCallback.
 */
public final class UserStateQuerier
{
  private ClientInfo accountInfo;
  UserStateCallback callback;
  private LinkdManager sender;
  private Sized protocol;
  private PacketListener listener = new UserQueryListener(this);

  public UserStateQuerier(ClientInfo paramAccountInfo, LinkdManager paramLinkdManager, Sized paramSized, UserStateCallback paramUserStateCallback)
  {
    this.accountInfo = paramAccountInfo;
    this.sender = paramLinkdManager;
    this.protocol = paramSized;
    this.callback = paramUserStateCallback;
    // The reply listener is registered in the constructor, so it already receives 513316 replies
    // before the first queryUser call.
    this.sender.dispatch(513316, this.listener);
  }

  public final void queryUser(String paramString) {
    NameRecord localNameRecord = new NameRecord();
    localNameRecord.uid = this.accountInfo.getUid();
    localNameRecord.nickName = paramString;
    localNameRecord.rank = this.accountInfo.getServerRegion();
    localNameRecord.score = this.protocol.size();
    ByteBuffer localByteBuffer = ProtoHelper.buildPacket(513060, localNameRecord);
    // The request is built as 513060 but tagged 513316, the URI the listener above was registered
    // for.
    this.sender.transmitWithTag(localByteBuffer, 513316);
    Logger.info("lorlator-svc", "querying user:" + paramString);
  }
}
