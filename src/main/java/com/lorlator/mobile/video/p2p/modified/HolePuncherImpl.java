/*
 * Runs UDP hole punching between two peers over one DatagramChannel. start opens the channel and
 * starts the reader; the caller begins sending punch requests to the server at once.
 * onPunchRequest takes the peer's local and public addresses and starts try-punches to both. A
 * try-punch ack stops the punch tasks and starts heartbeats. Periodic sends run as
 * self-rescheduling tasks on one write thread while the reader thread calls the on* methods, so
 * the package-private fields are shared by both threads.
 */
package com.lorlator.mobile.video.p2p.modified;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.util.NetworkUtil;
import com.lorlator.mobile.video.ChannelInfo;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.network.P2pChannel;
import com.lorlator.mobile.video.p2p.KeepAliveAckPacket;
import com.lorlator.mobile.video.p2p.KeepAlivePacket;
import com.lorlator.mobile.video.p2p.PunchAddressInfo;
import com.lorlator.mobile.video.p2p.TryPunchAckPacket;
import com.lorlator.mobile.video.p2p.TryPunchPacket;
import com.lorlator.mobile.video.stat.MovingAverage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.concurrent.TimeUnit;

// A utility class that perform NAT punch for p2p communication.

public final class HolePuncherImpl implements HolePuncher {
    private static final int SOCKET_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(1);
    	
    /**
     * Handler of the p2p-write thread; every punch and heartbeat task is posted here, so these
     * tasks run one at a time.
     */
    Handler writeHandler;
    private ReadLoop receiver;    
	
	private HandlerThread writeThread;
	
    DatagramChannel channel;
    
    SocketAddress serverAddr;
    ChannelInfo session;
    PunchListener listener;

    /**
     * The peer's local, public and back addresses are punch targets; peerAddr is where heartbeats
     * go and what the final channel connects to.
     */
    SocketAddress localAddr;
    SocketAddress publicAddr;
    SocketAddress peerAddr;
    SocketAddress backAddr;

    /**
     * Guards that make the address punch tasks and the punch request each get scheduled only once,
     * until stop resets them.
     */
    private boolean started = false;
    private boolean punchRequested = false;
    // 已发送但尚未收到回应的心跳数
	int heartbeatCount = 0;
    // 记录最后一个收到KeepAlive 的时刻,可用来判断是否过时
	long lastKeepAliveTime = 0;
    // 是否连接通畅
	boolean connected =  false;
	// 收到的KeepAlivePacket包总数
	int keepAliveCount = 0;
	// 收到的KeepAliveAckPacket包总数
	int ackCount = 0;
	// keepAlive PKT消耗的RTT时间
    MovingAverage rttSamples = new MovingAverage(10);
    MovingAverage peerRttSamples = new MovingAverage(10);
    
    Runnable requestPunchTask = new RequestPunchTask(this);
    Runnable publicPunchTask = new PublicPunchTask(this);
    Runnable localPunchTask = new LocalPunchTask(this);
    Runnable backPunchTask = new BackPunchTask(this);
    Runnable heartbeatTask = new HeartbeatTask(this);
    Runnable punchAckTask = new ConnCheckTask(this);
    
    private byte[] heartbeatBytes = new byte[18];
    private byte[] keepAliveAckBytes = new byte[22];
    private boolean isCaller = false;
    
    volatile boolean running = false;
    /**
     * Set by onTryPunch; stops RequestPunchTask from repeating.
     */
    boolean punchReceived = false;
    /**
     * Set by onTryPunchAck; stops the public, local and back punch tasks from reposting.
     */
    boolean punchAckReceived = false;
    
    @Override
    public final void setListener(PunchListener l) {
    	listener = l;
    }
    
    @Override
    public final void start(boolean callFlag, SocketAddress svr, ChannelInfo session) {
        Logger.debug("yy-p2p", "##puncher start,caller:" + callFlag + ", svr:" + svr);
    	Logger.debug("yy-video-p2p", "P2pHolePuncher:start");
    	// The write thread and its handler are created first, so scheduleRequestPunch below has a
    	// looper to post to.
    	writeThread = new HandlerThread("p2p-write");
    	writeThread.start();
    	writeHandler = new Handler(writeThread.getLooper());
    	
    	isCaller = callFlag;
    	serverAddr = svr;
    	this.session = session;
    			
		try {
			channel = DatagramChannel.open();
			// Binding to null picks an ephemeral port on any local address; RequestPunchTask later
			// reports that port to the server.
			channel.socket().bind(null);
			channel.configureBlocking(true);
			channel.socket().setSoTimeout(SOCKET_TIMEOUT_MS);
		} catch (IOException ex) {
			ex.printStackTrace();
			return;
		}
		
		receiver = new ReadLoop(this);
		receiver.start();
		
		// Only the caller requests punching at once; the callee waits for the server's notice in
		// onPunchRequest.
		if (isCaller) {
    		Logger.debug("yy-video-p2p", "isCaller=" + isCaller + ",requestPunch");
    		scheduleRequestPunch();
    		punchRequested = true;
    	}
    }
    
    @Override
    public final void stop(boolean sync) {
    	synchronized (this) {
        	Logger.debug("yy-p2p", "##puncher stop..peer=" + peerAddr);
       		started = false;
    		punchRequested = false;
		    		
    		if (writeThread != null) {
        	    // Quitting the looper drops pending delayed tasks, which ends all the
        	    // self-rescheduling punch and heartbeat cycles.
        	    writeThread.quit();
        		if (sync)
        		{
	        	    try {
						writeThread.join();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
        		}
        	    
        	    writeThread = null;
        	}
    		
			if (receiver != null) {
				// The reader is always joined; sync adds only an interrupt here and the wait for
				// the write thread above.
				receiver.stopReading();
				if (sync) {
					receiver.interrupt();
				}
				
				try {
					receiver.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				receiver = null;
			}
			
			if (channel != null) {
				try {
					Logger.error("yy-p2p", "[hole-puncher]close current UdpChannel.");
					channel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				channel = null;
			}
			
            // The role and punch flags are reset for a later start; addresses and counters are
            // kept.
            isCaller = false;
            running = false;
            punchReceived = false;
            punchAckReceived = false;
            
            Logger.debug("yy-video-p2p", "P2pHolePuncher:stop");
           
    	}
    }
    
    private void scheduleRequestPunch() {
    	writeHandler.post(requestPunchTask);
    }
    
    @Override
    public final void onPunchRequest(ByteBuffer buf) {
    	final PunchAddressInfo request = PunchAddressInfo.parse(buf);
		
		localAddr = NetworkUtil.toSocketAddress(request.localIp , request.localPort);
		publicAddr = NetworkUtil.toSocketAddress(request.publicIp , request.publicPort);
		Logger.debug("yy-p2p", "peer local addr:" + localAddr);
		Logger.debug("yy-p2p", "peer public addr:" + publicAddr);
		
    	Logger.debug("yy-video-p2p", "P2pHolePuncher:onPunchRequest()");

    	// A repeated notice updates the addresses, and the running tasks use them on their next
    	// send; the tasks are not posted a second time.
    	if (!started) {
            writeHandler.post(publicPunchTask);
            writeHandler.post(localPunchTask);
	        started = true;
    	}
    	
		if (!isCaller && !punchRequested) {
    		scheduleRequestPunch();
    		punchRequested = true;
    	}
    }
    
    public final void onTryPunch(SocketAddress addr, TryPunchPacket pkt) {
    	punchReceived = true;
		TryPunchAckPacket ack = new TryPunchAckPacket();
		ack.sessionId = pkt.sessionId;
		ack.seq = pkt.seq;
		// The ack's rtt slot carries this side's selfId, not a measured time.
		ack.rtt = session.selfId;
		ByteBuffer buf = ByteBuffer.allocate(22);
		ack.encode(buf);

		try {
			channel.send(buf, addr);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
    }
    
    public final void onTryPunchAck() {
    	Logger.debug("yy-video-p2p", "P2pHolePuncher:onTryPunchAck");
    	punchAckReceived = true;
    	// Heartbeats start and the connection check task is posted; the address punch tasks see
    	// punchAckReceived and stop.
    	writeHandler.post(heartbeatTask);
    	writeHandler.post(punchAckTask);
    }
    
    public final void sendHeartbeat() {
        KeepAlivePacket keepAlive = new KeepAlivePacket();
    	keepAlive.sessionId = session.selfId;
		// Truncated uptime; the peer echoes it back in a keep-alive ack, so RTT can be computed
		// from the difference.
		keepAlive.timestamp = (int) SystemClock.uptimeMillis();        	
       ByteBuffer buf = ByteBuffer.wrap(heartbeatBytes);
       keepAlive.encode(buf);
       Logger.info("yy-video-p2p", "P2pHolePuncher:heartBeat()");

       int port = channel.socket().getLocalPort();
       Logger.debug("yy-p2p","send heartbeat:" + NetworkUtil.getLocalIpAddress() + ":" + port  + "-->" +
                peerAddr);
            try {
				channel.send(buf, peerAddr);
				++heartbeatCount;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
    }
    
	public final void onKeepAlive(SocketAddress addr, KeepAlivePacket pkt) {
        Logger.verbose("yy-p2p", "p2p keep-alive:" + pkt.sessionId +
                " @ " + pkt.timestamp);
        ++keepAliveCount;
        lastKeepAliveTime = SystemClock.uptimeMillis();
        
        KeepAliveAckPacket ack = new KeepAliveAckPacket();
        ack.sessionId = pkt.sessionId;
        ack.echoTimestamp = pkt.timestamp;
        // The reply echoes the peer's timestamp and adds this side's RTT, which the peer adds to
        // its own.
        ack.rtt = VideoEngine.getNetworkAddress().getRtt();
        ByteBuffer buf = ByteBuffer.wrap(keepAliveAckBytes);
        ack.encode(buf);
        
		try {
			Logger.debug("yy-p2p", "p2p keep-alive ack to:" + addr);
			if (null != channel) {
				channel.send(buf, addr);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
    }
	
	public final void onPunchDone() {
		DatagramChannel localChannel;
		// The channel is detached under the lock, so stop below no longer closes it.
		synchronized (this) {
			localChannel = channel;
			channel = null;
		}
		
		Logger.debug("yy-video-p2p", "onBothConnected()");
		P2pChannel p2pChan = new P2pChannel(localChannel, (InetSocketAddress)peerAddr);
		
		// On success the channel's extra features are switched off, the listener receives the
		// channel, and the puncher stops without closing it.
		if (p2pChan.connect()) {
			p2pChan.setCheckEnabled(false);
			p2pChan.setFlag(false);
			p2pChan.setPingEnabled(false);
			p2pChan.setP2pEnabled(false);
			p2pChan.setBlocking(false);

			listener.onChannelReady(p2pChan);
			stop(false);
			localChannel = null;//p2pChan ok, do not close.
		} else {
			Logger.debug("yy-video-p2p", "p2pChan.prepare() fail");
		}
		
		if (localChannel != null) {
			try {
				localChannel.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

	}
}
