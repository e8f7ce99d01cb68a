/*
 * Sends user-state queries over linkd and routes the replies to a UserStateCallback. The
 * constructor registers a UserQueryListener for pcode 513316. queryUser then builds a 513060
 * packet tagged with that pcode, so the reply reaches the listener, which reports back through
 * callback.
 */
package com.yy.sdk.service;

import com.yy.sdk.config.ClientInfo;
import com.yy.sdk.linkd.LinkdManager;
import com.yy.sdk.proto.PacketListener;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.Sized;
import com.yy.sdk.proto.linkd.NameRecord;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;

public final class UserStateQuerier
{
  private ClientInfo accountInfo;
  /**
   * Package-private because UserQueryListener reads it directly to report each result.
   */
  UserStateCallback callback;
  private LinkdManager sender;
  private Sized protocol;
  private PacketListener listener = new UserQueryListener(this);

  public UserStateQuerier(ClientInfo accountInfo, LinkdManager sender, Sized protocol, UserStateCallback callback)
  {
    this.accountInfo = accountInfo;
    this.sender = sender;
    this.protocol = protocol;
    this.callback = callback;
    // Registration happens in the constructor, so replies can be handled as soon as the object
    // exists.
    this.sender.dispatch(513316, this.listener);
  }

  public final void queryUser(String user) {
    NameRecord request = new NameRecord();
    request.uid = this.accountInfo.getUid();
    request.nickName = user;
    request.rank = this.accountInfo.getServerRegion();
    // The NameRecord fields carry the caller's uid, the queried user in nickName, the server
    // region in rank and the protocol object's size in score.
    request.score = this.protocol.size();
    ByteBuffer packet = ProtoHelper.buildPacket(513060, request);
    // No result is returned here. The answer arrives later through UserQueryListener and callback.
    this.sender.transmitWithTag(packet, 513316);
    Logger.info("lorlator-svc", "querying user:" + user);
  }
}
