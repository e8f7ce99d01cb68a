package com.lorlator.mobile.mediasdk;

/**
 * Java entry points to native packet code. Each to* method returns the encoded packet bytes for
 * the given fields. Each MediaProto$ class does the reverse through its native parse.
 */
public class MediaProto {
	public static native byte[] toLoginMediaProxy2(int uid, int sid, byte[] cookie, int timestamp, int flags);

	public static native byte[] toLoginUdp2Packet(int uid, int sid, byte[] cookie, int timestamp, int flags);

	public static native byte[] toCheckPacket(int uid, int sid, int stamp, int rtt);

	public static native byte[] toPingPacket(int uid, int sid, int stamp, int upLinkSend, int upLinkRecv);

	public static native byte[] toLeaveUdpPacket(int uid, int sid, int reason);

	public static native byte[] toResendVoicePacket(int uid, int seq);

	public static native byte[] toResendVoiceExPacket(int uid, int from, int seq, int num);

	public static native byte[] toNotifyVoicePkgLoss(int uid, int sid, int lossCount, int sendCount);

	public static native byte[] toMediaSwitch(int from, int allmode, int[] uIds, int[] usersmode);

	/**
	 * hopIds and values are passed as separate arrays; the matching P2pPing3 parse fills them back
	 * as two arrays.
	 */
	public static native byte[] toP2pPing3(int uid, int cursid, int serial, int measureType, long[] hopIds, int[] values);

	public static native byte[] toChatQualityVoice(int type, int sid, byte[] payload, int seq, int fecId, int stamp,
			int from, int offset, int length);

	/**
	 * Same fields as the ChatQualityVoiceEx parse classes, plus the isFec, isRaw and isResend
	 * flags chosen by the sender.
	 */
	public static native byte[] toChatQualityVoiceEx(boolean rs, char type, char flag, short fnum, int sid, char fidx,
			byte[] payload1, int foff1, char payload2Type, byte[] payload2, int foff2, int from, int seq, int ssrc,
			int stamp, boolean isFec, boolean isRaw, boolean isResend);

	public static native byte[] toLeaveTcpPacket(int uid, int sid, int reason);

	public static native byte[] toVoiceFecDataPacket(boolean isCompact, int type, int seq, int sid, int fromUid,
			int rowCount, int colCount, boolean resetFlag, byte[] payload);

	public static native byte[] toGetCallConfig(int uid, int sid, byte[] cookie);
}
