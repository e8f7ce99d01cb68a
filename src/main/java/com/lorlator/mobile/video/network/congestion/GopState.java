/*
 * Loss flags shared by the frames that follow one type-1 frame, whose timestamp frameSeq holds.
 */
package com.lorlator.mobile.video.network.congestion;

final class GopState {
	
	final SendWindowTcpFriendly	owner;
	
	int frameSeq;
	boolean iFrameLost;
	boolean pFrameLost;
	
	GopState(SendWindowTcpFriendly c) {
		super();
		owner = c;
		frameSeq = -1;
		iFrameLost = false;
		pFrameLost = false;
	}
	
}
