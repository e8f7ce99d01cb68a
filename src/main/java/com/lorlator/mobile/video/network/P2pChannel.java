/*
 * Runs one UDP peer-to-peer link over a DatagramChannel tied to a fixed remote address. In
 * non-blocking mode it is registered with the NetworkController, whose loop calls close() to read
 * one datagram. That datagram is answered if it is a keep-alive, punch or pair message, passed to
 * the receive buffer if it is one of two control types, or otherwise handed to handleIncoming or
 * the request registry. In blocking mode receive() does the reading instead. onBeat sends a
 * keep-alive or punch packet when at least 1000 ms have passed since the last one, and calls
 * reportBreak when replies stop or the P2P round trip compares badly with the server path.
 */
package com.lorlator.mobile.video.network;

import android.os.SystemClock;

import com.lorlator.mobile.connection.RouteListener;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.p2p.KeepAliveAckPacket;
import com.lorlator.mobile.video.p2p.KeepAlivePacket;
import com.lorlator.mobile.video.p2p.PairPacket;
import com.lorlator.mobile.video.p2p.PunchPacketV2;
import com.lorlator.mobile.video.p2p.TryPunchAckPacket;
import com.lorlator.mobile.video.p2p.TryPunchPacket;
import com.lorlator.mobile.video.packet.PacketUtil;
import com.lorlator.mobile.video.stat.MovingAverage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;

public final class P2pChannel extends HeartbeatChannel {
	private static final String LOG_TAG = "yy-p2p";

	private RouteListener listener;
	/**
	 * Averages the peer's reported server RTT plus our own server RTT, both taken from keep-alive
	 * acks, as the yardstick for the direct path.
	 */
	private MovingAverage bothMsRtt = new MovingAverage(10);
	/**
	 * Direct peer RTTs, measured from keep-alive acks and pair replies.
	 */
	private MovingAverage p2pRtt = new MovingAverage(10);
	private int recvCount = 0;
	private long recvBytes = 0;
	private int sendCount = 0;
	private long sendBytes = 0;
	/**
	 * One 1400-byte buffer reused for every read, so data returned by receive() is overwritten by
	 * the next read.
	 */
	private ByteBuffer recvBuffer = ByteBuffer.allocateDirect(1400);
	private byte[] keepAliveBuf = new byte[18], keepAliveAckBuf = new byte[22],
			punchBuf = new byte[22], pairBuf = new byte[18];
	private DatagramChannel channel;
	private int beatCount;
	private InetSocketAddress remoteAddress;
	/**
	 * Starts true; it controls both whether receive() reads and what isConnected reports.
	 */
	private boolean blocking;
	private boolean closed;
	private boolean connected;
	private long lastSendTime;
	private long lastRecvTime;
	/**
	 * Raised once per beat sent and lowered once per datagram received, so it counts beats the
	 * peer has not yet matched.
	 */
	private int missedBeats;

	public P2pChannel(DatagramChannel ch, InetSocketAddress addr) {
		channel = ch;
		remoteAddress = addr;
		beatCount = 0;
		blocking = true;
		closed = false;
		connected = false;
		// Both times start at construction, so the 5000 ms silence check counts from creation
		// until the first keep-alive or punch arrives.
		lastSendTime = lastRecvTime = SystemClock.uptimeMillis();
		missedBeats = 0;
	}

	public final void setListener(RouteListener listener) {
		this.listener = listener;
	}

	public final SelectableChannel getChannel() {
		return channel;
	}

	public final InetSocketAddress getAddress() {
		return remoteAddress;
	}

	/**
	 * Returns the blocking flag. NetworkController registers only channels for which this is
	 * false.
	 */
	public final boolean isConnected() {
		return blocking;
	}

	/**
	 * Reads one datagram from the selector loop and either answers it here or forwards it. A
	 * negative read length, or an I/O error on an open channel, reports the link as broken.
	 */
	public final void close() {
		if (channel == null) {
			Logger.error(LOG_TAG, "trying to read null channel " + remoteAddress);
			return;
		}

		boolean handled = false;
		try {
			this.recvBuffer.clear();
			int readLen = channel.read(recvBuffer);
			if (readLen < 0) {
				Logger.warn(
						LOG_TAG,
						"readLen : "
								+ readLen
								+ ", genally it mean server has closed the connection" + remoteAddress);
				// when server close the
				// connection,we have to
				// reconnect
				reportBreak();
			} else if (readLen == 0) {
				Logger.warn(LOG_TAG, "UDP read 0 byte : " + remoteAddress);
			} else {
				recvBuffer.flip();
				// Each datagram is counted with 28 extra bytes, so a 100-byte read adds 128.
				recvBytes += readLen + 20 + 8;
				recvCount++;
				
				if (missedBeats > 0) {
					missedBeats--;
				}
				
				ByteBuffer bb = recvBuffer;
				// Control packets skip the switch and go straight to the forwarding step below.
				if (!PacketUtil.isControlPacket(bb)) {
					int uriType = PacketUtil.readUri(bb);

					switch (uriType) {
					case 5377538: { // keep-alive
						KeepAlivePacket keepAlivePacket = KeepAlivePacket
								.parse(bb);
						lastRecvTime = SystemClock.uptimeMillis();

						KeepAliveAckPacket keepAliveAckPacket = new KeepAliveAckPacket();
						keepAliveAckPacket.sessionId = keepAlivePacket.sessionId;
						// The peer's own timestamp is echoed back so the peer can compute RTT, and
						// our server RTT travels with it for the peer's comparison.
						keepAliveAckPacket.echoTimestamp = keepAlivePacket.timestamp;
						NetworkAddress netadd = VideoEngine
								.getNetworkAddress();
						int rtt = netadd.getRtt();
						keepAliveAckPacket.rtt = rtt;

						ByteBuffer tmp = ByteBuffer.wrap(keepAliveAckBuf);
						keepAliveAckPacket.encode(tmp);
						sendPacket(tmp);

						handled = true;
					}
						break;
					case 5377794: { // keep-alive ack
						KeepAliveAckPacket keepAliveAckPacket = KeepAliveAckPacket
								.parse(bb);
						// Both timestamps are uptime truncated to int in the same way. For
						// example, a keep-alive sent at 50000 and acked at 50120 gives 120.
						int rtt = (int) SystemClock.uptimeMillis() - (keepAliveAckPacket.echoTimestamp);
						p2pRtt.add(rtt);
						int msRtt = keepAliveAckPacket.rtt;
						NetworkAddress addr = VideoEngine.getNetworkAddress();
						int uuRtt = addr.getRtt();
						// A pair is added only when both RTTs are positive, so missing server
						// figures never lower the average.
						if (msRtt > 0 && uuRtt > 0)
							bothMsRtt.add(msRtt + uuRtt);
						Logger.debug("yy-video-p2p", "p2p keep-alive ack. RTT="
								+ rtt);
						handled = true;
						break;
					}
					
					case 5377026: { // try punch
						Logger.info(LOG_TAG, "##TryPunch received:"
								+ remoteAddress);
						TryPunchPacket req = TryPunchPacket.parse(bb);
						TryPunchAckPacket ack = new TryPunchAckPacket();
						ack.sessionId = req.sessionId;
						ack.seq = req.seq;
						ack.rtt = VideoEngine.getChannel().sessionId;
						ByteBuffer tmp = ByteBuffer.allocate(22);
						ack.encode(tmp);
						sendPacket(tmp);
						handled = true;
						break;
					}

					case 5378050: { // punch
						lastRecvTime = SystemClock.uptimeMillis();
						PunchPacketV2 p = new PunchPacketV2();
						bb.order(ByteOrder.LITTLE_ENDIAN);
						p.decode(bb);
						// The quality value the peer computed in its own onBeat is handed to
						// rxBuffer.
						rxBuffer.onSeq(p.value);
						PairPacket q = new PairPacket();
						q.sessionId = p.sessionId;
						// The peer's timestamp is echoed in seq, so the peer's pair case can
						// compute the RTT.
						q.seq = p.timestamp;
						ByteBuffer tmp = ByteBuffer.wrap(pairBuf);
						tmp.clear();
						tmp.order(ByteOrder.LITTLE_ENDIAN);
						q.encode(tmp);
						tmp.flip();
						sendPacket(tmp);
						handled = true;
						break;
					}
						
					case 5378306: { // pair, answer to a punch
						PairPacket p = new PairPacket();
						bb.order(ByteOrder.LITTLE_ENDIAN);
						p.decode(bb);
						// With a punch sent at 70000 and this pair arriving at 70080, rtt is 80.
						// That value feeds both p2pRtt and rxBuffer.
						int rtt = (int) SystemClock.uptimeMillis() - p.seq;
						p2pRtt.add(rtt);
						rxBuffer.onRtt(rtt);
						Logger.debug("yy-video-p2p",
								"PeerChannel:keepAliveAck2. RTT=" + rtt);
						handled = true;
						break;
					}
					
					case 5378562:
					case 5378818: {
						VideoEngine.getController().getRecvBuffer().handleControl(uriType, bb);
						handled = true;
						break;
					}
					
					default:
						break;
					}
				}

				// Unhandled datagrams try handleIncoming first. The request registry gets them
				// only when it returns false.
				if (!handled) {
					if (handleIncoming(recvBuffer) == false) {
						VideoEngine.getRequestRegistry().dispatch(recvBuffer);
					}
				}
			}
		} catch (IOException e) {
			Logger.error(LOG_TAG, "onRead exception, " + remoteAddress, e);
			// After disconnect has set closed, read errors are only logged.
			if (!closed) {
				reportBreak();
			}
		}
	}

	/**
	 * Fixes the peer for later read and write calls without a handshake. The return is false only
	 * when connect throws.
	 */
	public final boolean connect() {
		boolean ret = true;

		try {
			this.resetRtt();
			// this connect does not block, it will return immediately but
			// the udp connection is setup
			channel.connect(remoteAddress);
			connected = true;

			Logger.info(LOG_TAG, "[PeerChannel]open=" + channel.isOpen()
					+ ",connected=" + channel.isConnected() + ",blocking="
					+ channel.isBlocking() + ",peer=" + remoteAddress);
		} catch (IOException e) {
			ret = false;
			Logger.error(LOG_TAG, "prepare exception", e);
		}

		return ret;
	}

	/**
	 * Synchronized with setBlocking, so a send never overlaps a mode switch.
	 */
	public final synchronized boolean send(ByteBuffer buffer) {
		int ret = sendPacket(buffer);
		return ret > 0;
	}

	public final ByteBuffer receive() {
		if (channel == null) {
			Logger.error(LOG_TAG, "trying to read null channel " + remoteAddress);
			return null;
		}

		// In non-blocking mode the selector loop does all reading, so this returns null to avoid
		// taking its datagrams.
		if (blocking == false) {
			return null;
		}

		ByteBuffer ret = null;

		try {
			this.recvBuffer.clear();
			int readLen = channel.read(recvBuffer);
			if (readLen < 0) {
				Logger.error(
						LOG_TAG,
						"readLen : "
								+ readLen
								+ ", genally it mean server has closed the connection");
			} else if (readLen == 0) {
				Logger.error(LOG_TAG, "UDP read 0 byte : " + remoteAddress);
			} else {
				recvBuffer.flip();
				recvBytes += readLen + 20 + 8;
				recvCount++;
				// The shared buffer itself is returned, flipped for reading.
				ret = recvBuffer;
				return ret;
			}
		} catch (IOException e) {
			Logger.error(LOG_TAG, "read exception, " + remoteAddress, e);
		}

		return null;
	}

	public final void disconnect() {
		Logger.info(LOG_TAG, "p2p channel closing...");
		// Unregisters before closing, so the controller loop stops selecting this channel; closed
		// then silences reportBreak.
		VideoEngine.getNetworkController().unregister(this);

		if (channel == null) {
			Logger.warn(LOG_TAG, "trying to close null channel");
			return;
		}

		closed = true;
		connected = false;

		try {
			channel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaving non-blocking mode unregisters first, because a channel still registered with a
	 * selector cannot be switched to blocking. Entering non-blocking mode registers it so the
	 * controller loop reads it.
	 */
	public final synchronized void setBlocking(boolean enabled) {
		try {
			blocking = enabled;
			if (blocking) {
				VideoEngine.getNetworkController().unregister(this);
			}
			channel.configureBlocking(enabled);
			if (!enabled) {
				Logger.info(LOG_TAG, "p2p enter non-blocking " + remoteAddress);
				VideoEngine.getNetworkController().register(this);
			} else {
				Logger.info(LOG_TAG, "p2p enter blocking " + remoteAddress);
			}
		} catch (IOException e) {
			Logger.error(LOG_TAG, "setBlockingMode exception, addr=" + remoteAddress, e);
		}
	}

	protected final long getPingInterval() {
		// The ping and check intervals are 4294967295 ms, far beyond any session.
		return 0xFFFFFFFFL;
	}

	protected final long getCheckInterval() {
		return 0xFFFFFFFFL;
	}

	/**
	 * Returns bytes written, -2 for a null buffer, -1 for a null channel, or 0 after an I/O error
	 * that has been reported as a break.
	 */
	protected final int sendPacket(ByteBuffer buffer) {
		if (buffer == null) {
			return -2;
		}

		if (channel == null) {
			Logger.error(LOG_TAG, "trying to write null channel " + remoteAddress);
			return -1;
		}

		try {
			int ret = channel.write(buffer);
			sendCount++;
			// Counted the same way as received bytes: a 50-byte write adds 78.
			sendBytes += ret + 20 + 8;
			return ret;
		} catch (IOException e) {
			Logger.error(LOG_TAG, "doSend exception, " + remoteAddress, e);
			reportBreak();
		}

		return 0;
	}

	public void setFlag(boolean flag) {
	}

	public long getRecvBytes() {
		return recvBytes;
	}

	public long getSendBytes() {
		return sendBytes;
	}

	public final long getBytesSent() {
		return getSendBytes();
	}

	public final long getBytesReceived() {
		return getRecvBytes();
	}

	public int getRecvCount() {
		return recvCount;
	}

	public int getSendCount() {
		return sendCount;
	}

	/**
	 * Does nothing once closed. Otherwise it marks the link down and notifies the config, then the
	 * listener if one is set.
	 */
	public void reportBreak() {
		if (!closed) {
			Logger.error("yy-video-p2p", "PeerChannel reportBreak");
			connected = false;
			VideoEngine.getConfig().onConnBreak(this);
			if (this.listener != null) {
				listener.onConnBreak(this);
			}
		}
	}

	/**
	 * Skips the beat if less than 1000 ms has passed since the last send; for example, time 10900
	 * after a send at 10000 returns at once.
	 */
	protected final void onBeat(long time) {
		if (time - lastSendTime < 1000)
			return;

		long now = SystemClock.uptimeMillis();

		// send regular keep-alive
		if (VideoEngine.getController().isP2pModify()) {
			// In modify mode a punch carries rxBuffer's quality figure and then resets it, so each
			// report covers one beat interval.
			PunchPacketV2 packet = new PunchPacketV2();
			packet.sessionId = VideoEngine.getChannel().sessionId;
			packet.timestamp = (int) now;
			packet.value = this.rxBuffer.computeQuality();
			this.rxBuffer.reset();
			ByteBuffer tmp = ByteBuffer.wrap(punchBuf);
			tmp.clear();
			tmp.order(ByteOrder.LITTLE_ENDIAN);
			packet.encode(tmp);
			tmp.flip();
			
			this.sendPacket(tmp);			
		} else {
			KeepAlivePacket p = new KeepAlivePacket();
			p.sessionId = VideoEngine.getChannel().sessionId;
			p.timestamp = (int) now;
			ByteBuffer tmp = ByteBuffer.wrap(keepAliveBuf);
			p.encode(tmp);
			this.sendPacket(tmp);
		}

		lastSendTime = now;

		missedBeats++;
		// Six beats sent with no datagram received in between push the count to 6 and break the
		// link.
		if (missedBeats > 5) {
			Logger.error(LOG_TAG, "peer heartbeat not balanced!");
			this.reportBreak();
			return;
		}
		
		// last recv > 5000, then break p2p
		if (time - lastRecvTime > 5000) {
			Logger.error(LOG_TAG, "peer heartbeat last recv time>5000!");
			this.reportBreak();
			return;
		}

		// test rtt
		if (!VideoEngine.getController().isP2pModify()) {
			beatCount++;
			// Every 20 beats the averages are compared and the counter restarts.
			if (beatCount >= 20) {
				int rtt = p2pRtt.getAverage();
				Logger.debug(LOG_TAG, "p2p avg RTT=" + rtt);
				beatCount = 0;
				
				int msRtt = bothMsRtt.getAverage();
				// A P2P average of 300 against a server-path average of 250 breaks the link, as
				// does any P2P average above 1000.
				if (rtt > msRtt || rtt > 1000) {
					Logger.error(
							"yy-video-p2p",
							"close p2p due to quality, p2p RTT:" + rtt + ", bothMsRtt:" + msRtt);
					this.reportBreak();
				}
			}
		}
	}

	/**
	 * Reports connected, which connect sets and reportBreak and disconnect clear, unlike
	 * isConnected, which reports blocking.
	 */
	public boolean isLinked() {
		return connected;
	}

	public int getAvgRtt() {
		return p2pRtt.getAverage();
	}

}
