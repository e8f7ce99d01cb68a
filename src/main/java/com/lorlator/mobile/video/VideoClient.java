/*
 * Drives one video call. start() creates the FEC stream and asks the connection manager to reget;
 * onVSConnected then registers sinks 5 and 6, starts the player and the status retry loop, and
 * removeHandlers undoes this on disconnect or stop(). Status delivery is shared with RetryTask and
 * ReconnectListener through statusPacket, retryCount, retryStopped and handler. The packet is sent
 * every 3 s, five times per loop, and handleStatus or a statusReady change can start a new loop.
 * stop() runs the connection reset on the handler thread and waits at most 500 ms for it.
 */
package com.lorlator.mobile.video;

import android.os.Handler;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Log;

import com.lorlator.mobile.connection.ConnectStateListener;
import com.lorlator.mobile.connection.ConnectionManager;
import com.lorlator.mobile.connection.RouteListener;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.util.SharedState;
import com.lorlator.mobile.video.engine.SharedThreads;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.fec.FecBuffer;
import com.lorlator.mobile.video.packet.CommandSender;
import com.lorlator.mobile.video.packet.VoicePkgNumHandler;
import com.lorlator.mobile.video.packet.ProtoPacket;
import com.lorlator.mobile.video.send.packet.ProbePacket;
import com.lorlator.mobile.video.send.packet.StatusPacket;
import com.lorlator.mobile.video.sender.VideoSender;
import com.lorlator.mobile.video.stat.VideoStatRunner;
import com.lorlator.mobile.videosdk.ByteBufferPool;

import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class VideoClient implements ConnectStateListener {
	VideoMessenger messenger;
	private VideoStatRunner statsReporter;

	/**
	 * VideoSender that keeps the send window, takes acks from sink 6 and runs p2p punching and
	 * state.
	 */
	VideoSender recvBuffer;

	public VoicePkgNumHandler packetState;

	ConnectionManager connection;

	private boolean caller = false;

	private boolean p2pEnabled = false;
	private boolean p2pModify = false;

	private long startTime;
	/**
	 * Non-null from start() until the end of stop(); isStarted() tests this.
	 */
	private FecBuffer stream = null;
	/**
	 * Set by the first onVSConnected after start() so the stats start once per call; start() and
	 * stop() clear it.
	 */
	volatile boolean connected = false;

	private boolean p2pReady = false;
	private boolean p2pForced = false;
	/**
	 * Null until statusReady is seen. After that onVSConnected keeps the existing packet, while
	 * ReconnectListener replaces it on every ready change.
	 */
	StatusPacket statusPacket = null;
	/**
	 * Sends made in the current RetryTask loop; 5 means the loop has finished.
	 */
	int retryCount = 0;
	/**
	 * Set by stopRetry() to block loop restarts from onVSConnected and handleStatus.
	 */
	boolean retryStopped = false;

	RetryTask retryTask = new RetryTask(this);

	/**
	 * Bound to the shared daemon looper, so retries and the stop reset run one at a time on that
	 * thread.
	 */
	Handler handler;

	/**
	 * Added to SharedState.flags on every connect and removed in removeHandlers.
	 */
	private final ReconnectListener stateListener = new ReconnectListener(this);
	private ChannelInfo prepareInfo = new ChannelInfo();

	/**
	 * Registers both this client and the stats runner with the connection manager so both receive
	 * its connect events.
	 */
	public VideoClient() {
		messenger = new VideoMessenger();
		handler = new Handler(SharedThreads.getLooper());
		recvBuffer = new VideoSender();
		packetState = new VoicePkgNumHandler();
		connection = new ConnectionManager();
		connection.addListener(this);
		statsReporter = new VideoStatRunner(messenger);
		connection.addListener(statsReporter);
	}

	public final VideoSender getRecvBuffer() {
		return recvBuffer;
	}

	public final FecBuffer getStream() {
		return stream;
	}

	public final boolean isStarted() {
		return stream != null;
	}

	public final void setMessenger(Messenger messenger) {
		this.messenger.setMessenger(messenger);
	}

	public final VideoMessenger getMessenger() {
		return messenger;
	}

	public final VideoStatRunner getStatsReporter() {
		return statsReporter;
	}

	public final ConnectionManager getConnection() {
		return connection;
	}

	/**
	 * The ConnectionManager also serves as the route listener.
	 */
	public final RouteListener getRouteListener() {
		return connection;
	}

	@Override
	public void onServerChange() {
		Log.e("mark", "video client onServerChange!!!");
		Logger.debug("yy-biz", "onServerChange");
	}

	@Override
	public void onVSConnected() {
		Log.e("mark", "video client onVSConnected!!!");
		Logger.debug("yy-biz", "onVSConnected");
		messenger.sendSimpleCmd(5003);
		packetState.reset();
		// Reconnects reuse a player that is already running.
		if (!VideoEngine.player.isRunning())
			VideoEngine.player.start();
		retryCount = 0;
		SharedState.flags.addListener(stateListener);
		Logger.debug("yy-biz", "[PPackVideoStreamData]register proto handler.");
		// Sink 5 delivers video stream data to the player; sink 6 delivers acks to recvBuffer.
		VideoEngine.getRequestRegistry().addSink(5, new VideoDataReceiver(this));
		recvBuffer.initSendWindow();
		// Punching starts only after enableP2p() has been called.
		if (p2pEnabled)
			recvBuffer.startPunch();
		VideoEngine.getNetworkController().setEndpoint(recvBuffer);
		VideoEngine.getRequestRegistry().addSink(6, new LocalDataReceiver(this));
		// Example: start() at uptime 10000 ms and the first connect at 10350 ms reports 350 to the
		// stats runner; later reconnects report nothing.
		if (!connected) {
			connected = true;
			statsReporter.start(SystemClock.uptimeMillis() - startTime);
		}
		// Builds the status packet only once per client, and only when the flags are already
		// ready.
		if (statusPacket == null && SharedState.flags.statusReady) {
			StatusPacket statuspacket = new StatusPacket();
			statuspacket.setFlag();
			statusPacket = statuspacket;
			messenger.sendSimpleCmd(11001);
		}
		// A null statusPacket (flags not ready yet) starts no loop; ReconnectListener starts it
		// later.
		if (!retryStopped && statusPacket != null) {
			retryCount = 0;
			handler.post(retryTask);
		}
	}

	@Override
	public void onVSDisconnected() {
		Log.e("mark", "video client onVSDisconnected!!!");
		Logger.debug("yy-biz", "onVSDisconnected");
		messenger.sendSimpleCmd(5004);
		// The retry task is not removed here; it keeps running until five sends or until stop() or
		// stopRetry() removes it.
		removeHandlers();
	}

	@Override
	public void onRequestRegetVS() {
		Logger.debug("yy-biz", "onRequestRegetVS");
		messenger.sendSimpleCmd(5011);
	}

	@Override
	public void onVSReconnecting() {
		Log.e("mark", "video client onVSReconnecting!!!");
		Logger.debug("yy-biz", "onVSReconnecting");
		messenger.sendSimpleCmd(5010);
	}

	/**
	 * Undoes the registrations made in onVSConnected; runs on disconnect and again at the start of
	 * stop().
	 */
	private void removeHandlers() {
		Logger.debug("yy-biz", "[PPackVideoStreamData]remove proto handler.");
		VideoEngine.getRequestRegistry().removeSink(5);
		VideoEngine.getRequestRegistry().removeSink(6);
		if (VideoEngine.player.isRunning())
			VideoEngine.player.stop();
		SharedState.flags.removeListener(stateListener);
		VideoEngine.reset();
		ByteBufferPool.getInstance().reset();
	}

	public final ChannelInfo getPrepareInfo() {
		return prepareInfo;
	}

	public final void prepare(int uid, int sid, int localMid, int remoteMid, int loginStamp, byte[] extra) {
		Logger.info("yy-biz",
				(new StringBuilder()).append("prepare: uid=")
						.append(uid)
						.append(", sid=")
						.append(sid)
						.append(", localMid=")
						.append(localMid)
						.append(", remoteMid=")
						.append(remoteMid)
						.append(", loginStamp=")
						.append(loginStamp)
						.toString());
		ChannelInfo info = prepareInfo;
		info.uid = uid;
		info.sid = sid;
		info.currentSid = sid;
		info.loginStamp = loginStamp;
		info.extra = extra;
		info.localMid = localMid;
		// Each stream id packs two 32-bit mids. Example: localMid 1 and remoteMid 2 give
		// 0x0000000100000002 locally and 0x0000000200000001 remotely. A negative mid sign-extends
		// and sets the whole upper half.
		long localAddress = ((long) localMid) << 32;
		info.localStreamId = localAddress | (long) remoteMid;
		long remoteAddress = ((long) remoteMid) << 32;
		info.remoteStreamId = remoteAddress | (long) localMid;
	}

	public final void networkChanged(List peers) {
		Logger.info("yy-biz", "networkOP");
		connection.updatePeers(peers);
	}

	public final void start() {
		Logger.info("yy-biz", "video-client start");
		// A new FecBuffer for each call makes isStarted() true from here.
		stream = new FecBuffer();
		// Clearing connected lets the next connect start the stats from this startTime.
		connected = false;
		// Lifts a stopRetry() left over from the previous call.
		retryStopped = false;
		startTime = SystemClock.uptimeMillis();
		VideoEngine.getNetworkController().start();
		connection.sendReget();
	}

	public final void checkConnect() {
		boolean isconnnected = connection.isConnected();
		Logger.info("yy-biz",
				(new StringBuilder()).append("checkConnect: isConnected=")
						.append(isconnnected)
						.toString());
		Log.i("mark", (new StringBuilder()).append("video client checkConnect(), isConnected:")
				.append(isconnnected)
				.toString());
		// When not connected, stops the pending reconnect timer and begins a new reget.
		if (!isconnnected) {
			connection.stopReConnectTimer();
			connection.sendReget();
		}
	}

	public final void onNetworkRemoved(List list) {
		connection.handleReget(list);
	}

	public final void stop() {
		Logger.info("yy-biz", "Enter video-client stop");
		removeHandlers();
		connected = false;
		statsReporter.setListener(null);
		statsReporter.stop();
		// The tryAcquire result is ignored, so stop() goes on after 500 ms or on interrupt even if
		// the reset has not run.
		Semaphore semaphore = new Semaphore(0);
		handler.post(new StopTask(this, semaphore));
		try {
			semaphore.tryAcquire(500L, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// After the stop task, so a status send running on the handler thread has reposted by now.
		handler.removeCallbacks(retryTask);
		VideoEngine.getNetworkController().stop();
		recvBuffer.resetP2p();
		recvBuffer.stopPunch();
		VideoEngine.bufferPool.reset();
		// From here isStarted() reports false.
		stream = null;
		VideoEngine.muted = false;
		VideoEngine.dropFlag = false;
		Logger.info("yy-biz", "Leave video-client stop");
	}

	public final void sendImage(int first, int second) {
		messenger.sendImage(first, second);
	}

	public final void enableP2p() {
		Logger.info("yy-biz", "enableP2p = true");
		p2pEnabled = true;
	}

	public final boolean isP2pEnabled() {
		return p2pEnabled;
	}

	public final void setP2pModify(boolean modify) {
		Logger.debug("yy-video-p2p",
				(new StringBuilder()).append("[YYVideoClient]:enableP2pModify = ")
						.append(modify)
						.toString());
		p2pModify = modify;
	}

	public final boolean isP2pModify() {
		return p2pModify;
	}

	public final boolean getP2pReady() {
		return p2pReady;
	}

	public final void forceP2pReady() {
		p2pForced = true;
	}

	/**
	 * True while recvBuffer reports p2p active, or for good once forceP2pReady() has been called,
	 * because p2pForced is never cleared.
	 */
	public final boolean isP2pReady() {
		boolean p2pReady = recvBuffer.isP2pActive();
		if (p2pReady)
			p2pReady = true;
		else
			p2pReady = p2pForced;
		return p2pReady;
	}

	public final void setCaller(boolean flag) {
		Logger.info("yy-biz",
				(new StringBuilder()).append("setIsCaller = ")
						.append(flag)
						.toString());
		caller = flag;
	}

	public final boolean isCaller() {
		return caller;
	}

	public final void pushPacket(ProtoPacket protopacket) {
		recvBuffer.pushToSendWindow(protopacket);
	}

	public final void handleStatus(StatusPacket status) {
		// A flagged status is answered to the messenger with command 11000, and every status gets
		// a probe packet.
		if (status.hasFlag())
			messenger.sendSimpleCmd(11000);
		ProbePacket probe = new ProbePacket();
		VideoEngine.getPacketSink();
		CommandSender.sendCommand(probe, -1);
		// Restarts only a finished loop (five sends); a loop still running is left alone.
		if (!retryStopped && retryCount >= 5 && status != null) {
			retryCount = 0;
			handler.post(retryTask);
		}
	}

	/**
	 * Blocks restarts from onVSConnected and handleStatus; start() clears it for a new call, and
	 * ReconnectListener when statusReady changes while connected.
	 */
	public final void stopRetry() {
		// Removing the callback also drops a delayed repost that is already queued.
		retryStopped = true;
		handler.removeCallbacks(retryTask);
	}
}
