/*
 * Contract for NAT hole punching: start with a role, a server address and a session, feed in the
 * server's punch notice, and stop.
 */
package com.lorlator.mobile.video.p2p.modified;

import com.lorlator.mobile.video.ChannelInfo;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

public interface HolePuncher {

	void start(boolean isCaller, SocketAddress addr, ChannelInfo session);

	void stop(boolean flag);

	void setListener(PunchListener listener);
	
	public void onPunchRequest(ByteBuffer buf);
}
