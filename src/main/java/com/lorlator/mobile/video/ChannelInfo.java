package com.lorlator.mobile.video;

/**
 * Identity of the prepared video session, filled by VideoClient.prepare and read by the links,
 * packet builders and punchers through VideoEngine.getChannel().
 */
public final class ChannelInfo {
	public int uid;
	public int sid;
	public int currentSid;
	public int loginStamp;
	public byte[] extra;
	public int localMid;
	public long localStreamId;
	public long remoteStreamId;
	public byte[] cookie;
	public int token;
	public int channelId;
	public int sessionId;
	public int sequence;
	public int selfId;
	public int localId;
	public int remoteId;
	public int id;

	public int peerId;
}
