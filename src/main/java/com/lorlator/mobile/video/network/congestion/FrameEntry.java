/*
 * Holds one encoded frame while it is queued or in flight, along with its timing, resend count,
 * byte size and the GopState that decides whether it gets dropped.
 */
package com.lorlator.mobile.video.network.congestion;

import com.lorlator.mobile.video.packet.ProtoPacket;

final class FrameEntry {
	
	final SendWindowTcpFriendly	owner;
	
	ProtoPacket videoFrame;
	boolean dropped;	//表示该帧被释放，videoFrame已经为null
	long lastSendTime;
	long enqueueTime;
	int sendCount;
	int frameSize;	// 帧大小，单位字节
	GopState gop;
	
	FrameEntry(SendWindowTcpFriendly c) {
		super();
		owner = c;
		
		videoFrame = null;
		dropped = false;
		lastSendTime = -1;
		enqueueTime = -1;
		sendCount = 0;
		frameSize = 0;
		gop = null;
	}
	
}
