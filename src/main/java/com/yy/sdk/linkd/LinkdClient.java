/*
 * Runs one linkd session over a BaseConnection. login opens the socket, and onConnected sends a
 * prepare request. A successful prepare reply is answered with a login packet, and a successful
 * login reply posts SessionReadyTask. Incoming packets go by uri first to the handlers table,
 * which login and startPing fill with this object, and otherwise to the manager. The login
 * timeout, the ping loop and a repeating alarm all run off the shared daemon handler, and
 * disconnect stops every one of them. Failures before login reach the ResultListener through
 * SessionFailTask, and disconnects after login reach the listener through ListenerNotifyTask.
 */
package com.yy.sdk.linkd;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.yy.sdk.callfacade.NetworkTimeouts;
import com.yy.sdk.config.LoginInfo;
import com.yy.sdk.power.ScreenMonitor;
import com.yy.sdk.network.BaseConnection;
import com.yy.sdk.proto.LoginResCode;
import com.yy.sdk.proto.PacketListener;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.linkd.EmptyPacket;
import com.yy.sdk.proto.linkd.LoginLinkdRes;
import com.yy.sdk.proto.linkd.PrepareLoginLinkd;
import com.yy.sdk.proto.linkd.PrepareLoginLinkdRes;
import com.yy.sdk.service.ResultListener;
import com.yy.sdk.service.LorlaTorService;
import com.yy.sdk.util.DaemonThreads;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.DeviceIdProvider;
import com.yy.sdk.util.Logger;
import com.yy.sdk.util.NetworkHelper;
import com.yy.sdk.util.ProtocolUtil;

import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public final class LinkdClient implements com.yy.sdk.network.ConnectionListener, PacketListener {
    private Context context;
    /**
     * Told at most once of the login outcome, because the posted task sets it to null after a call
     * that does not throw.
     */
    ResultListener callback;
    LinkdManager manager;
    /**
     * Set to the manager by the constructor, and told only of disconnects that happen while
     * loggedIn is true.
     */
    ConnectionListener listener;
    /**
     * True only from a successful login reply until the next disconnect or notifyDisconnect.
     * PingTask stops rescheduling itself when it is false, and disconnect uses it to choose which
     * party to notify.
     */
    boolean loggedIn;
    // unanswered pings allowed before the connection is closed
    int maxPingCount = 4;
    /**
     * onConnected only checks that this is non-empty, while the prepare request takes its fields
     * from the manager's LoginInfo.
     */
    private byte[] loginToken;
    private Runnable loginTimeoutTask = new LoginTimeoutTask(this);
    /**
     * onData resets this to 0 on any received packet, and PingTask raises it before each ping.
     */
    AtomicInteger pingCount = new AtomicInteger();
    Runnable pingTask = new PingTask(this);
    /**
     * Set true in the constructor and never changed in this class.
     */
    private boolean ready;
    ScreenMonitor screenStateProvider;
    private BaseConnection connection;
    /**
     * Maps uri to PacketListener. Uris not registered here go to manager.onMessage. It is emptied
     * on every disconnect, so login must register again.
     */
    private SparseArray handlers = new SparseArray();

    /**
     * The connection is created here but not opened; login calls connect.
     */
    public LinkdClient(Context context, InetSocketAddress address, LinkdManager manager, ScreenMonitor monitor) {
        Logger.verbose("lorlator-linkd", "new LinkdClient(" + address + ", true)");
        this.context = context;
        this.manager = manager;
        this.listener = manager;
        this.screenStateProvider = monitor;
        this.ready = true;
        this.connection = BaseConnection.create(address, this);
    }

    public final boolean isReady() {
        return this.ready;
    }

    @Override
    public final void onConnected() {
        boolean sent = false;
        Logger.verbose("lorlator-linkd", "onConnected");
        // With no token nothing is sent, so sent stays false and the block below closes with code
        // 11.
        if (this.loginToken == null || this.loginToken.length <= 0) {
            Logger.error("lorlator-linkd", "cannot prepareLogin with empty login");
        } else {
            LoginInfo info = this.manager.getLoginInfo();
            PrepareLoginLinkd req = new PrepareLoginLinkd();
            req.uid = info.uid;
            req.cookie = info.cookie;
            req.secret = info.appSecret;
            req.userName = info.name;
            req.deviceId = DeviceIdProvider.getDeviceId(this.context);
            // userFlag packs the client version together with a network type mapped from the
            // current network level.
            req.userFlag = ProtocolUtil.buildClientVersion(ProtocolUtil.mapNetworkType(NetworkHelper.getNetworkLevel(this.context)));
            // The status follows the manager's sleep state: 7 while sleeping, 0 otherwise.
            if (this.manager.isSleeping()) {
                req.status = 7;
            } else {
                req.status = 0;
            }
            Logger.debug("lorlator-linkd", req.toString());
            // The reply comes back as uri 512535, which login registered, so it reaches onMessage
            // here.
            sent = send(ProtoHelper.buildPacket(512279, req));
        }
        if (!sent) {
            Logger.error("lorlator-linkd", "linkd conn login failed.");
            disconnect(11);
        }
    }

    @Override
    public final void onClosed() {
        Logger.verbose("lorlator-linkd", "onError");
        disconnect(11);
    }

    @Override
    public final void onData(ByteBuffer byteBuf) {
        // Any packet, not only a ping reply, shows the link is alive, so PingTask's miss count
        // starts over.
        this.pingCount.set(0);
        int uri = ProtoHelper.readUri(byteBuf);
        Logger.verbose("lorlator-linkd", "onData uri=" + uri + ", len=" + byteBuf.limit());
        // Registered uris win, and every other uri goes to the manager.
        PacketListener p = (PacketListener) this.handlers.get(uri);
        if (p != null) {
            p.onMessage(uri, byteBuf, true);
        } else {
            this.manager.onMessage(uri, byteBuf, true);
        }
    }

    /**
     * Reports code to the login callback without closing the connection. It also cancels the login
     * timeout, so that timeout cannot later disconnect with code 13.
     */
    private void notifyDisconnect(int code) {
        this.loggedIn = false;
        stopLoginTimeout();
        DaemonThreads.getDaemonHandler().post(new SessionFailTask(this, code));
    }

    /**
     * Handlers are registered before connect, so the prepare and login replies and the two uris
     * that end the session reach onMessage and not the manager. The deadline is callTimeout plus
     * two ping timeouts; for example, 10000 and 5000 give 20000 ms. A successful login reply or
     * any disconnect cancels it. The method returns whatever connect returns.
     */
    public final boolean login(byte[] loginToken, ResultListener cb) {
        this.loginToken = loginToken;
        this.callback = cb;
        registerHandler(512535, this);
        registerHandler(513047, this);
        registerHandler(34839, this);
        registerHandler(1047, this);
        DaemonThreads.getDaemonHandler().postDelayed(this.loginTimeoutTask, NetworkTimeouts.callTimeout + (NetworkTimeouts.pingTimeout * 2));
        return this.connection.connect();
    }

    private void stopLoginTimeout() {
        DaemonThreads.getDaemonHandler().removeCallbacks(this.loginTimeoutTask);
    }

    /**
     * Registers the ping uri again, because disconnect empties the table, then runs PingTask at
     * once; PingTask reschedules itself while loggedIn is true.
     */
    public final void startPing() {
        registerHandler(791, this);
        DaemonThreads.getDaemonHandler().post(this.pingTask);
    }

    private void stopPing() {
        DaemonThreads.getDaemonHandler().removeCallbacks(this.pingTask);
    }

    /**
     * Calling cancel before setRepeating keeps a single alarm. Type 0 is a wall-clock wakeup
     * alarm; it first fires 300000 ms (5 minutes) from now and then every 5 minutes, each time
     * starting LorlaTorService with the KEEPALIVE action. startService also sends one right away.
     */
    public final void startKeepAlive() {
        Intent i = new Intent(this.context, LorlaTorService.class);
        i.setAction("com.yy.sdk.service.KEEPALIVE");
        PendingIntent pi = PendingIntent.getService(this.context, 0, i, 0);
        AlarmManager alarm = (AlarmManager) this.context.getSystemService("alarm");
        alarm.cancel(pi);
        alarm.setRepeating(0, System.currentTimeMillis() + 300000, 300000, pi);
        Logger.info("lorlator-svc", "[push-mgr]start keep alives...interv=300000");
        this.context.startService(i);
    }

    /**
     * Builds a PendingIntent equal to the one in startKeepAlive (same component, action and
     * request code 0), which lets cancel match that alarm.
     */
    private void stopKeepAlive() {
        Intent i = new Intent(this.context, LorlaTorService.class);
        i.setAction("com.yy.sdk.service.KEEPALIVE");
        PendingIntent pi = PendingIntent.getService(this.context, 0, i, 0);
        ((AlarmManager) this.context.getSystemService("alarm")).cancel(pi);
        Logger.info("lorlator-svc", "[push-mgr]stop keep alives.");
    }

    @Override
    public final void onMessage(int uri, ByteBuffer byteBuf, boolean isEnc) {
        // Prepare reply: on SUCCESS the login packet 512791 is sent. A bad result, a
        // ProtocolException or a failed send reports code 16 through notifyDisconnect.
        if (uri == 512535) {
            // For encrypted packets reading starts at byte 10; the cast binds the call to
            // Buffer.position(int).
            if (isEnc) {
                ((Buffer) byteBuf).position(10);
            }
            PrepareLoginLinkdRes res = new PrepareLoginLinkdRes();
            boolean unmarshal = false;
            try {
                res.unmarshal(byteBuf);
                Logger.debug("lorlator-linkd", res.toString());
                if (res.res == LoginResCode.SUCCESS) {
                    Logger.debug("lorlator-linkd", "logining send PCS_LoginLinkd");
                    if (send(ProtoHelper.buildPacket(512791, new EmptyPacket()))) {
                        unmarshal = true;
                    }
                }
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
            if (!unmarshal) {
                notifyDisconnect(16);
            }
        } else if (uri == 513047) {
            LoginLinkdRes res = new LoginLinkdRes();
            if (isEnc) {
                ((Buffer) byteBuf).position(10);
            }
            res.unmarshal(byteBuf);
            Logger.debug("lorlator-linkd", res.toString());
            if (res.res == LoginResCode.SUCCESS.getValue()) {
                this.loggedIn = true;
                stopLoginTimeout();
                DaemonThreads.getDaemonHandler().post(new SessionReadyTask(this));
                return;
            }
            disconnect(16);
        } else if (uri != 791) {
            if (uri == 1047) {
                disconnect(17);
            } else if (uri == 34839) {
                disconnect(18);
            }
        }
    }

    /**
     * Stops the ping loop, the keepalive alarm and the login timeout before closing, then empties
     * the handler table. A logged-in session reports to the listener, and otherwise the login
     * callback gets the code. loggedIn is cleared last so the branch above sees the state at
     * entry, which sends a second call down the callback path.
     */
    public final void disconnect(int code) {
        stopPing();
        stopKeepAlive();
        stopLoginTimeout();
        this.connection.close();
        this.handlers.clear();
        if (this.loggedIn) {
            DebugLog.dumpStack("lorlator-linkd", this);
            DaemonThreads.getDaemonHandler().post(new ListenerNotifyTask(this, code));
        } else {
            notifyDisconnect(code);
        }
        this.loggedIn = false;
    }

    public final boolean send(ByteBuffer data) {
        return this.connection.send(data);
    }

    private void registerHandler(int uri, PacketListener handler) {
        this.handlers.put(uri, handler);
    }

    /**
     * While the manager sleeps, the alarm-driven keepalive replaces the ping loop; when it is
     * awake, the alarm is cancelled and pinging restarts.
     */
    public final void onNetworkChanged() {
        if (this.manager.isSleeping()) {
            stopPing();
            startKeepAlive();
            return;
        }
        stopKeepAlive();
        startPing();
    }
}
