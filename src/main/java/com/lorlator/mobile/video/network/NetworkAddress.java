/*
 * Declares what a network link exposes to its users: connecting and closing, sending and receiving
 * ByteBuffers, byte and packet counters, round-trip-time figures, and switches for blocking, ping,
 * check, P2P and link-state modes.
 */
package com.lorlator.mobile.video.network;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public interface NetworkAddress {

	boolean isOpen();
	
	boolean connect();

	void disconnect();

	boolean send(ByteBuffer buffer);
	
	ByteBuffer receive();

	public void setFlag(boolean flag);

	public long getRecvBytes();

	public long getSendBytes();

	public int getRecvCount();

	public int getSendCount();

	void setBlocking(boolean flag);

	void setPingEnabled(boolean enabled);

	void setCheckEnabled(boolean enabled);

	public int getP2pRecvCount();

	public int getMaxMissed();

	public long getLastActivity();

	/**
	 * P2pChannel reads this from VideoEngine's network address to fill its keep-alive acks and to
	 * judge its own P2P round trip against.
	 */
	public int getRtt();

	public int getAvgRtt();
	
	public int getRto();

	public InetSocketAddress getAddress();

	public void setP2pEnabled(boolean enabled);

	// state of the link, set by ConnectChooser
	void setChoosing(boolean choosing);

	void setLoggedIn(boolean loggedIn);

	void setProbing(boolean probing);

	void setModifiedMode(boolean modified);

	boolean isConnected();

	boolean sendCheck();

	void close();

	int getPacketLimit();

	int getBasicPacketLimit();

	int getLostCount();

	int getRetransCount();

	long getBytesSent();

	long getBytesReceived();
}
