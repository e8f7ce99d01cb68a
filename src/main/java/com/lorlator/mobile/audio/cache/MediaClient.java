/*
 * Runs one client's media connection. connect2 starts a network looper (mediaThread) and a session
 * manager that logs in. StateListener callbacks then fill the primary, secondary and TCP fallback
 * link fields under lock and queue P2pStartTask to try hole punching. Outgoing buffers go through
 * sendToSessions, while incoming data from every link and from the P2P session reaches
 * PacketDispatcher through transmissionHandler. The helper objects made in the field initializers
 * read and write this class's package-private fields. Login info, the reget listener and front-end
 * listeners must be set before connect2, and disconnect tears everything down so that connect2 may
 * run again.
 */
package com.lorlator.mobile.audio.cache;

import com.lorlator.mobile.audio.CloseListener;
import com.lorlator.mobile.audio.FrameProcessor;
import com.lorlator.mobile.audio.LevelSource;
import com.lorlator.mobile.audio.LossRateSource;
import com.lorlator.mobile.audio.NetworkTaskRegistry;
import com.lorlator.mobile.audio.stat.data.P2pPingSummary;
import com.lorlator.mobile.audio.stat.data.PairStat;
import com.lorlator.mobile.audio.stat.data.PingListener;
import com.lorlator.mobile.audio.stat.data.PlaybackStat;
import com.lorlator.mobile.connection.DataListener;
import com.lorlator.mobile.connection.ErrorListener;
import com.lorlator.mobile.connection.MediaLink;
import com.lorlator.mobile.connection.MediaPacket;
import com.lorlator.mobile.connection.p2p.HolePuncher;
import com.lorlator.mobile.connection.p2p.PunchCallback;
import com.lorlator.mobile.connection.p2p.PunchStateListener;
import com.lorlator.mobile.video.network.TimeoutTask;
import com.lorlator.mobile.video.packet.PacketHeader;
import com.lorlator.mobile.video.packet.UriHandler;
import com.lorlator.mobile.video.send.packet.ReportPacket;
import com.lorlator.mobile.util.Logger;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Also acts as the hole puncher's callback, as the ping-statistics provider and as the frame sink
 * whose encode and decode methods send buffers out.
 */
public final class MediaClient
implements PunchCallback, PingListener, FrameProcessor {
    /**
     * Supplies the login credentials to the session, and also the seq, type and length values used
     * for hole punching and for remote P2P error reports.
     */
    MediaPacket loginInfo;
    private List addresses;
    /**
     * Looper thread that runs the session and every TimeoutTask; it is null before connect2 and
     * after disconnect.
     */
    com.lorlator.mobile.video.network.LinkManager mediaThread;
    com.lorlator.mobile.connection.LinkManager mediaSession;
    private ReGetListener reGetListener;
    /**
     * Punch attempt created by P2pStartTask; p2pVideoSession below is set only once the punch
     * connects, and only that field is used for sending.
     */
    HolePuncher p2pSession;
    private PunchStateListener p2pListener;
    private LossRateSource lossRateProvider;
    /**
     * Passed to the session as its connection number.
     */
    private int mode = 1;
    boolean forceRelay = false;
    boolean p2pEnabled = false;
    /**
     * While false, a successful P2P send in sendToSessions skips the relay links; enableP2p resets
     * it to false.
     */
    private boolean p2pPending = false;
    private boolean connected = false;
    /**
     * Guards state, the link fields and the RTT bookkeeping that StateListener, RttUpdater and the
     * sending path share.
     */
    final Object lock = new Object();
    /**
     * -1 until the session reports a state; StateListener stores whatever code the session
     * reports, isReady treats 2 and 3 as usable, and disconnect sets it to 0.
     */
    int state = -1;
    volatile MediaLink primaryConn = null;
    volatile MediaLink secondaryConn = null;
    /**
     * TCP link, set only in state 3 and used for sending only when no UDP link accepted a packet.
     */
    volatile MediaLink fallbackConn = null;
    volatile HolePuncher p2pVideoSession = null;
    /**
     * Channel of the last primary link seen; a change triggers the front-end listeners in
     * StateListener, and disconnect resets it to 0.
     */
    int streamVersion = 0;
    final DataListener transmissionHandler = new PacketDispatcher(this);
    private final ErrorListener stateListener = new StateListener(this);
    ErrorListener stateCallback;
    TimeoutTask probeTask = null;
    private TimeoutTask p2pTask = null;
    private TimeoutTask extraTask = null;
    public final NetworkTaskRegistry taskScheduler = new TaskScheduler(this);
    public final LevelSource jitterProvider = new JitterProvider(this);
    public final MediaStatusListener statusListener = new MediaStatusAdapter(this);
    /**
     * Latest RTT for each relay link, written by RttUpdater and reset to 0 by StateListener when a
     * link is attached.
     */
    int primaryRtt = 0;
    int secondaryRtt = 0;
    /**
     * Holds the P2P session's RTT as RttUpdater last read it.
     */
    int mediaSwitchCount = 0;
    /**
     * Largest relevant RTT; JitterProvider reads it without the lock, which is why it is volatile.
     */
    volatile int jitter = 0;
    public final RttListener rttListener = new RttUpdater(this);
    UriHandler transmissionListener = new TransmissionHandler(this);
    /**
     * Maps a URI to its handler; PacketDispatcher checks it for top-level packets and
     * TransmissionHandler checks it for one inner URI.
     */
    final ConcurrentHashMap uriHandlers = new ConcurrentHashMap();
    ArrayList frontEndListeners = new ArrayList();

    public MediaClient(ErrorListener stateCallback) {
        this.stateCallback = stateCallback;
    }

    /**
     * Judges whether the P2P link is worth using by comparing the P2P RTT with the primary relay
     * RTT. No running P2P session, or an unknown P2P RTT, gives false. A known P2P RTT with an
     * unknown relay RTT gives true. Otherwise a P2P RTT of 120 or less, or one below two thirds of
     * the relay RTT, is good: P2P 150 against relay 300 gives 150 < 200, so true. P2P 150 against
     * relay 200 gives 150 >= 133, so the link counts as good only if the peer's punch was received
     * and the play loss rate is under 5%.
     */
    final boolean isLinkGood() {
        int myRtt = this.primaryConn != null ? this.primaryConn.getStats().getRtt() : -1;
        int p2pRttLocal = this.p2pSession != null && this.p2pSession.isRunning() ? this.p2pSession.getStats().getRtt() : -1;
        boolean result = false;
        if (p2pRttLocal == -1) {
            result = false;
        } else if (myRtt == -1) {
            result = true;
        } else {
            if (p2pRttLocal >= 0 && myRtt >= 0) {
                if (p2pRttLocal > 120 && p2pRttLocal >= myRtt * 2 / 3) {
                    if (this.p2pSession.isTryPunchReceived() && this.lossRateProvider != null) {
                        float realtimePlayLossRate = this.lossRateProvider.getLossRate();
                        Logger.info("acme-p2p", "playlossrate=" + realtimePlayLossRate);
                        result = realtimePlayLossRate < 0.05F;
                    }
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Queues a P2pStartTask that runs after 500 ms on the looper; TaskScheduler drops it if no
     * looper exists yet.
     */
    final void scheduleP2pTask() {
        this.p2pTask = new P2pStartTask(this);
        this.taskScheduler.addTask(this.p2pTask);
    }

    public final void setLoginInfo(MediaPacket loginInfo) {
        if (this.connected) {
            throw new IllegalStateException("can't set login info after connect().");
        }
        this.loginInfo = loginInfo;
    }

    public final void setForceRelay(boolean force) {
        this.forceRelay = force;
    }

    /**
     * Turns P2P on. Only the first call queues a start task, because later calls find p2pEnabled
     * already true. A task queued before connect2 is dropped, so in that case the task queued on
     * each state-2 report does the start.
     */
    public final void enableP2p() {
        boolean enable = true;
        Logger.error("acme-p2p", "enable p2p enable=" + true + ",mIsP2pEnabled=" + this.p2pEnabled);
        if (enable != this.p2pEnabled) {
            this.p2pEnabled = enable;
            this.scheduleP2pTask();
        }
        this.p2pPending = false;
    }

    public final void setP2pListener(PunchStateListener p2pListener) {
        this.p2pListener = p2pListener;
    }

    /**
     * Before connect the list is only stored for connect2; after connect it also replaces the live
     * session's addresses.
     */
    public final void setAddresses(List addresses) {
        if (!this.connected) {
            this.addresses = addresses;
        } else {
            this.addresses = addresses;
            if (this.mediaSession != null) {
                this.mediaSession.resetAddrs(addresses);
            }
        }
    }

    public final void setReGetListener(ReGetListener listener) {
        if (this.connected) {
            throw new IllegalStateException("can't set MS reget listener after connect().");
        }
        this.reGetListener = listener;
    }

    /**
     * Unlike setAddresses, this does nothing before connect2 and does not keep the list for later.
     */
    public final void updateReGetAddresses(List addresses) {
        if (this.mediaSession != null) {
            Logger.info("acme-audio", "[media-client]set ReGet media addrs:" + addresses);
            this.mediaSession.updateAddrs(addresses);
        }
    }

    public final void setLossRateProvider(LossRateSource lossRateProvider) {
        this.lossRateProvider = lossRateProvider;
    }

    public final boolean isConnected() {
        return this.connected;
    }

    /**
     * Reads state under the lock so that it sees StateListener's latest write; 2 and 3 are the
     * states with usable links.
     */
    @Override
    public final boolean isReady() {
        Object object = this.lock;
        synchronized (object) {
            return this.state == 2 || this.state == 3;
        }
    }

    /**
     * Duplicates are ignored. The list is cleared on disconnect, so listeners must be added again
     * before the next connect2.
     */
    public final void addFrontEndListener(CloseListener listener) {
        if (this.connected) {
            throw new IllegalStateException("front end svr listener MUST be registered before connect.");
        }
        if (!this.frontEndListeners.contains(listener)) {
            this.frontEndListeners.add(listener);
        }
    }

    /**
     * The looper must be started before the session is built on it. Login runs last, after the
     * listeners and the connection number are set, so that early state reports reach
     * StateListener.
     */
    public final synchronized void connect2() {
        if (this.connected) {
            throw new IllegalStateException("can't connect again after connect().");
        }
        this.state = -1;
        this.mediaThread = new com.lorlator.mobile.video.network.LinkManager("media-client");
        this.mediaThread.start();
        this.mediaSession = new com.lorlator.mobile.connection.LinkManager(this.mediaThread, this.loginInfo, this.addresses);
        this.mediaSession.setConnectionNumber(this.mode);
        this.mediaSession.setListener(this.stateListener);
        this.mediaSession.setAudioListener(this.reGetListener);
        this.mediaSession.login();
        this.connected = true;
    }

    /**
     * The links are nulled under the lock first, so concurrent senders stop using them before the
     * session logs out and the looper stops. A second call only logs a warning.
     */
    public final synchronized void disconnect() {
        if (!this.connected) {
            Logger.warn("acme-audio", "[media-client]duplicate disconnect triggered.");
        } else {
            Object object = this.lock;
            synchronized (object) {
                this.fallbackConn = null;
                this.secondaryConn = null;
                this.primaryConn = null;
                this.p2pVideoSession = null;
            }
            this.mediaSession.logout();
            this.mediaThread.stop();
            this.mediaThread = null;
            this.mediaSession.release();
            this.mediaSession = null;
            this.connected = false;
            this.state = 0;
            this.frontEndListeners.clear();
            this.streamVersion = 0;
            if (this.p2pSession != null) {
                this.p2pSession.stopPunch();
                this.p2pSession = null;
            }
            if (this.probeTask != null) {
                this.taskScheduler.removeTask(this.probeTask);
                this.probeTask = null;
            }
            if (this.p2pTask != null) {
                this.taskScheduler.removeTask(this.p2pTask);
                this.p2pTask = null;
            }
            if (this.extraTask != null) {
                this.taskScheduler.removeTask(this.extraTask);
                this.extraTask = null;
            }
        }
    }

    /**
     * Sends one buffer over the available links and reports whether any link accepted it. With
     * broadcast set and a connected P2P link, P2P is tried first, and a success ends the call
     * unless p2pPending is set. Each logged-in UDP relay link then gets its own copy. The buffer
     * position is rewound before every send because each send consumes it. The whole method runs
     * under the lock, so StateListener and disconnect cannot replace the links in the middle of a
     * send.
     */
    private boolean sendToSessions(ByteBuffer buffer, boolean broadcast) {
        boolean sent = false;
        Object object = this.lock;
        synchronized (object) {
            if (broadcast && this.p2pVideoSession != null) {
                buffer.position(0);
                sent = this.p2pVideoSession.sendToPunchSocket(buffer);
                if (sent && !this.p2pPending) {
                    return sent;
                }
            }
            if (this.primaryConn != null && this.primaryConn.isLoggedIn()) {
                buffer.position(0);
                sent |= this.primaryConn.send(buffer);
            }
            if (this.secondaryConn != null && this.secondaryConn.isLoggedIn()) {
                buffer.position(0);
                sent |= this.secondaryConn.send(buffer);
            }
            // the TCP link is used only when nothing else took the packet
            if (!sent && this.fallbackConn != null && this.fallbackConn.isLoggedIn()) {
                buffer.position(0);
                sent |= this.fallbackConn.send(buffer);
            }
        }
        return sent;
    }

    /**
     * Relay-only send that skips the P2P link.
     */
    @Override
    public final boolean encode(ByteBuffer buffer) {
        return this.sendToSessions(buffer, false);
    }

    /**
     * Send that prefers the P2P link when one is connected.
     */
    @Override
    public final boolean decode(ByteBuffer payload) {
        return this.sendToSessions(payload, true);
    }

    /**
     * A null handler removes the entry instead of storing it, because ConcurrentHashMap rejects
     * null values.
     */
    public final void setUriHandler(int uri, UriHandler handler) {
        if (handler != null) {
            this.uriHandlers.put(uri, handler);
        } else {
            this.uriHandlers.remove(uri);
        }
    }

    public final void clearUriHandlers() {
        this.uriHandlers.clear();
    }

    /**
     * Builds one PlaybackStat for each logged-in relay link, in primary, secondary, fallback
     * order, plus one for a connected P2P link; an empty list means no link is up.
     */
    @Override
    public final List getPingHistory() {
        ArrayList<PlaybackStat> info = new ArrayList<PlaybackStat>();
        Object object = this.lock;
        synchronized (object) {
            if (this.primaryConn != null && this.primaryConn.isLoggedIn()) {
                info.add(MediaClient.buildSessionInfo(this.primaryConn));
            }
            if (this.secondaryConn != null && this.secondaryConn.isLoggedIn()) {
                info.add(MediaClient.buildSessionInfo(this.secondaryConn));
            }
            if (this.fallbackConn != null && this.fallbackConn.isLoggedIn()) {
                info.add(MediaClient.buildSessionInfo(this.fallbackConn));
            }
            if (this.p2pVideoSession != null) {
                PlaybackStat ai = new PlaybackStat();
                SocketAddress address = this.p2pVideoSession.getPeerAddress();
                if (address instanceof InetSocketAddress) {
                    InetSocketAddress inetAddress = (InetSocketAddress)address;
                    // The peer's raw address bytes are read as a little-endian int, so only the
                    // first four bytes are used.
                    ByteBuffer ipBuf = ByteBuffer.wrap(inetAddress.getAddress().getAddress());
                    ipBuf.order(ByteOrder.LITTLE_ENDIAN);
                    ai.sendCount = ipBuf.getInt();
                    ai.codec = inetAddress.getPort();
                }
                ai.active = true;
                ai.totalBytes = this.p2pVideoSession.getRecvBytes();
                ai.lastTime = this.p2pVideoSession.getSentBytes();
                // -1 marks RTT and loss rate as unavailable for the P2P entry.
                ai.size = -1;
                ai.version = -1;
                info.add(ai);
            }
        }
        return info;
    }

    /**
     * TCP and UDP links fill different PlaybackStat fields. TCP puts the port and byte counts in
     * recvCount, startTime and endTime with active false. UDP puts them in codec, totalBytes and
     * lastTime with active true. For both, size carries the RTT and version the loss rate.
     */
    private static PlaybackStat buildSessionInfo(MediaLink link) {
        PlaybackStat ai = new PlaybackStat();
        ai.sendCount = link.ip;
        if (link.tcp) {
            ai.recvCount = link.port;
            ai.active = false;
            ai.startTime = link.getRecvBytes();
            ai.endTime = link.getSendBytes();
        } else {
            ai.codec = link.port;
            ai.active = true;
            ai.totalBytes = link.getRecvBytes();
            ai.lastTime = link.getSendBytes();
        }
        ai.size = link.getRtt();
        ai.version = link.getLossRate();
        Logger.verbose("acme-audio", "## media client get RTT MS:" + ai.size + ", RTT RS:" + ai.version);
        return ai;
    }

    /**
     * Reports the primary link's send and receive counts, or zeros when it is not logged in; the
     * secondary and fallback links are not counted.
     */
    @Override
    public final void onPairStat(PairStat stat) {
        Object object = this.lock;
        synchronized (object) {
            if (this.primaryConn != null && this.primaryConn.isLoggedIn()) {
                stat.sum = this.primaryConn.getSendCount();
                stat.count = this.primaryConn.getRecvCount();
            } else {
                stat.sum = 0;
                stat.count = 0;
            }
        }
    }

    /**
     * The summary goes to the primary link, or to the TCP link when the primary is not logged in;
     * it never goes to both.
     */
    @Override
    public final void onPingSummary(P2pPingSummary pingSummary) {
        Object object = this.lock;
        synchronized (object) {
            if (this.primaryConn != null && this.primaryConn.isLoggedIn()) {
                this.primaryConn.setAudioSink(pingSummary);
            } else if (this.fallbackConn != null && this.fallbackConn.isLoggedIn()) {
                this.fallbackConn.setAudioSink(pingSummary);
            }
        }
    }

    /**
     * Drops the P2P sending link but keeps p2pSession.
     */
    @Override
    public final void onPunchReset() {
        Object object = this.lock;
        synchronized (object) {
            this.p2pVideoSession = null;
        }
    }

    /**
     * Reports state 5 only if a P2P link was actually in use, then clears that link. When remote
     * is set, a 32-byte report packet addressed from the login info is sent three times over the
     * relay links only. If the punch session has stopped, it is detached from the dispatcher and
     * dropped, and a fresh start task is queued, so P2P is retried after 500 ms.
     */
    @Override
    public final void onPunchFinished(HolePuncher holePuncher, boolean remote) {
        if (this.p2pVideoSession != null && this.stateCallback != null) {
            this.stateCallback.onError(5);
        }
        if (this.p2pListener != null) {
            this.p2pListener.onStop();
        }
        Object object = this.lock;
        synchronized (object) {
            this.p2pVideoSession = null;
        }
        if (remote) {
            Logger.info("acme-p2p", "[video-client]p2p error, notify remote!");
            ReportPacket report = new ReportPacket();
            PacketHeader ph = new PacketHeader();
            ph.seqNo = -1;
            ph.dstId = this.loginInfo.seq;
            ph.srcId = this.loginInfo.length;
            ByteBuffer buffer = ByteBuffer.allocate(32);
            ph.encode(buffer, report);
            this.sendToSessions(buffer, false);
            this.sendToSessions(buffer, false);
            this.sendToSessions(buffer, false);
        }
        if (this.p2pSession != null && !this.p2pSession.isRunning()) {
            holePuncher.setDataListener(null);
            this.p2pSession = null;
            this.scheduleP2pTask();
        }
    }

    /**
     * Makes the punched link usable by sendToSessions and reports state 4 to the state callback.
     */
    @Override
    public final void onPunchConnected(HolePuncher holePuncher) {
        Object object = this.lock;
        synchronized (object) {
            this.p2pVideoSession = holePuncher;
        }
        if (this.p2pListener != null) {
            this.p2pListener.onStart();
        }
        if (this.stateCallback != null) {
            this.stateCallback.onError(4);
        }
    }

    /**
     * Keeps the punch session in line with isLinkGood. A good link whose peer punch has not been
     * received is marked succeeded. A bad link whose peer punch was received is stopped.
     */
    @Override
    public final boolean canUseP2pLink(HolePuncher punch) {
        boolean p2pLinkIsGood = this.isLinkGood();
        if (p2pLinkIsGood && !punch.isTryPunchReceived()) {
            punch.onPunchSucceeded();
        } else if (!p2pLinkIsGood && punch.isTryPunchReceived()) {
            punch.stopUsingP2pLink();
        }
        return p2pLinkIsGood;
    }

}
