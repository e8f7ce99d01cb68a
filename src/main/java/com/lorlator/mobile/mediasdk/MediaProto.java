/*
 * Java side of a native packet codec. Static to* methods pass field values to native code and get
 * a byte array back, and each nested class exposes public fields plus a native instance parse that
 * returns a boolean. No Java state is kept, so every call needs the native library loaded, as
 * YYMediaService.onCreate attempts through MediaApi.loadLibraries(); otherwise the JVM throws
 * UnsatisfiedLinkError. Many encoders use the same names as a nested class's fields, such as
 * toResendVoiceExPacket and ResendVoiceEx.
 */
package com.lorlator.mobile.mediasdk;

/**
 * Java entry points to native packet code. Each to* method returns the encoded packet bytes for
 * the given fields. Each MediaProto. class does the reverse through its native parse.
 */
public class MediaProto {
	/**
	 * toLoginMediaProxy2 and toLoginUdp2Packet take identical parameter lists; only the native
	 * function behind each differs.
	 */
	public static native byte[] toLoginMediaProxy2(int uid, int sid, byte[] cookie, int timestamp, int flags);

	public static native byte[] toLoginUdp2Packet(int uid, int sid, byte[] cookie, int timestamp, int flags);

	public static native byte[] toCheckPacket(int uid, int sid, int stamp, int rtt);

	public static native byte[] toPingPacket(int uid, int sid, int stamp, int upLinkSend, int upLinkRecv);

	/**
	 * toLeaveUdpPacket and toLeaveTcpPacket share one signature: uid, sid and reason.
	 */
	public static native byte[] toLeaveUdpPacket(int uid, int sid, int reason);

	/**
	 * The parameters match ResendVoice's fields, uid and seq.
	 */
	public static native byte[] toResendVoicePacket(int uid, int seq);

	public static native byte[] toResendVoiceExPacket(int uid, int from, int seq, int num);

	public static native byte[] toNotifyVoicePkgLoss(int uid, int sid, int lossCount, int sendCount);

	public static native byte[] toMediaSwitch(int from, int allmode, int[] uIds, int[] usersmode);

	/**
	 * hopIds is the only long[] argument and values stays int[], the same types that P2pPing3
	 * declares.
	 */
	public static native byte[] toP2pPing3(int uid, int cursid, int serial, int measureType, long[] hopIds, int[] values);

	/**
	 * The payload comes with an offset and a length, and ChatQualityVoice has no fields for
	 * either; it holds rawPacket instead.
	 */
	public static native byte[] toChatQualityVoice(int type, int sid, byte[] payload, int seq, int fecId, int stamp,
			int from, int offset, int length);

	/**
	 * type, flag and fidx are char and fnum is short here, while ChatQualityVoiceEx stores them as
	 * int or byte, so callers must cast, and an int cast to char or short keeps only its low 16
	 * bits.
	 */
	public static native byte[] toChatQualityVoiceEx(boolean rs, char type, char flag, short fnum, int sid, char fidx,
			byte[] payload1, int foff1, char payload2Type, byte[] payload2, int foff2, int from, int seq, int ssrc,
			int stamp, boolean isFec, boolean isRaw, boolean isResend);

	public static native byte[] toLeaveTcpPacket(int uid, int sid, int reason);

	/**
	 * The parameters mirror VoiceFecData's fields, including the isCompact and resetFlag booleans.
	 */
	public static native byte[] toVoiceFecDataPacket(boolean isCompact, int type, int seq, int sid, int fromUid,
			int rowCount, int colCount, boolean resetFlag, byte[] payload);

	public static native byte[] toGetCallConfig(int uid, int sid, byte[] cookie);

	public static native byte[] toMediaProxyRealRtt2(int sid, int uid, int rtt, int rtt2);

	/**
	 * Keys and values arrive as two separate int arrays; MediaParams repeats them and adds two
	 * plain ints.
	 */
	public static class CallConfig {
	    public int[] configKeys;
	    public int[] configValues;
	    public native boolean parse(byte[] data);
	}

	public static class ChatQualityVoice {
	    public int type;
	    public int sid;
	    public int seq;
	    public int fec_id;
	    public int stamp;
	    public byte[] payload;
	    public int from;
	    public byte[] rawPacket;
	    public native boolean parse(byte[] data);
	}

	public static class ChatQualityVoiceEx {
	    public boolean rs;
	    public int type;
	    public byte flag;
	    public int sid;
	    public int fnum;
	    public int fidx;
	    public byte[] payload1;
	    public byte[] payload2;
	    public int from;
	    public int seq;
	    public int ssrc;
	    public int stamp;
	    public int foff1;
	    public int foff2;
	    public byte[] rawPacket;
	    /**
	     * The isRaw flag given to parse matches the isRaw argument of toChatQualityVoiceEx.
	     */
	    public native boolean parse(byte[] data, boolean isRaw);
	}

	public static class ChatQualityVoiceExRes {
	    public boolean rs;
	    public int type;
	    public byte flag;
	    public int sid;
	    public int fnum;
	    public int fidx;
	    public byte[] payload1;
	    public byte[] payload2;
	    public int from;
	    public int seq;
	    public int ssrc;
	    public int stamp;
	    public int foff1;
	    public int foff2;
	    public byte[] rawPacket;

	    /**
	     * isFec is the only field this class adds to ChatQualityVoiceEx's set, and it starts false
	     * on every new instance.
	     */
	    public boolean isFec = false;
	    public native boolean parse(byte[] data, boolean isRaw);
	}

	/**
	 * Same fields and parse as ChatQualityVoice; ChatQualityVoiceReply extends this class without
	 * changes.
	 */
	public static class ChatQualityVoiceRes {
	    public int type;
	    public int sid;
	    public int seq;
	    public int fec_id;
	    public int stamp;
	    public byte[] payload;
	    public int from;
	    public byte[] rawPacket;
	    public native boolean parse(byte[] data);
	}

	public static class CheckRes {
	    public int stamps;
	    public int stampc;
	    public int proxy_rtt;
	    public native boolean parse(byte[] data);
	}

	public static class LoginMediaProxyRes {
	    public int uid;
	    public int sid;
	    public native boolean parse(byte[] data);
	}

	public static class MediaParams {
	    public int[] configKeys;
	    public int[] configValues;
	    public int reserved1;
	    public int reserved2;
	    public native boolean parse(byte[] data);
	}

	public static class NotifyVoicePkgNum {
	    public int uid;
	    public int sendCount;
	    public native boolean parse(byte[] data);
	}

	public static class P2pPing3 {
	    public int uid;
	    public int cursid;
	    public int serial;
	    public long[] hopIds;
	    public int[] values;
	    public int measureType;
	    public native boolean parse(byte[] data);
	}

	public static class PMediaSwitchRes {
	    public int from;
	    public int allmode;
	    public int[] uIds;
	    public int[] usersmode;
	    public native boolean parse(byte[] data);
	}

	/**
	 * Shares stamps, stampc and proxy_rtt with CheckRes and adds the two uplink counters that
	 * toPingPacket also takes.
	 */
	public static class PingRes {
	    public int stamps;
	    public int stampc;
	    public int proxy_rtt;
	    public int upLinkSend;
	    public int upLinkRecv;
	    public native boolean parse(byte[] data);
	}

	public static class ResendVoice {
	    public int uid;
	    public int seq;
	    public native boolean parse(byte[] data);
	}

	public static class ResendVoiceEx {
	    public int uid;
	    public int from;
	    public int seq;
	    public int num;
	    public native boolean parse(byte[] data);
	}

	public static class VoiceFecData {
	    public int type;
	    public int seq;
	    public int sid;
	    public int fromUid;
	    public boolean isCompact;
	    public int rowCount;
	    public int colCount;
	    public boolean resetFlag;
	    public byte[] payload;
	    public native boolean parse(byte[] data);
	}

	/**
	 * Answer to a login; resCode is the result the server gives.
	 */
	public static class LoginMediaProxyResNew {
	    public byte resCode;
	    public native boolean parse(byte[] data);
	}
}
