/*
 * One transmission of a FrameEntry under a 16-bit link sequence; each resend gets a new
 * SentPacket.
 */
package com.lorlator.mobile.video.network.congestion;

final class SentPacket {
	
	final SendWindowTcpFriendly	owner;
	
	FrameEntry frame;
	long sentTime;	// the time when the packet is sent 
	short seq;
	boolean resending;
	boolean lossDetected;
	
	SentPacket(SendWindowTcpFriendly c) {
		super();
		owner = c;
		
		frame= null;
		sentTime = -1;
		seq = -1;
		resending = false;
		lossDetected = false;
	}
	
}
