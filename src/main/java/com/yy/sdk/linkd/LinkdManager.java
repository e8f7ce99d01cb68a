/*
 * Owns the single linkd connection and routes messages over it. Connecting starts from
 * connectWithCallback or connectWithLbs, which queue a one-shot result callback and ask LbsManager
 * when no address is known. connectNow then takes the next address, creates the pending
 * loggingInClient, and posts a LinkdConnectTask plus a delayed ReconnectTask to the daemon
 * handler. LinkdConnectCallback later promotes or drops that client, and notifyConnResult drains
 * the callbacks. Incoming messages fan out from onMessage to per-uri listeners and handlers. Sends
 * are queued onto the daemon thread, and state changes are posted to listeners on the main looper.
 */
package com.yy.sdk.linkd;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.yy.sdk.callfacade.NetworkTimeouts;
import com.yy.sdk.config.ClientInfo;
import com.yy.sdk.config.LoginInfo;
import com.yy.sdk.lbs.LbsManager;
import com.yy.sdk.proto.PacketListener;
import com.yy.sdk.proto.ProtoMarker;
import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.ResendManager;
import com.yy.sdk.proto.ServerPorts;
import com.yy.sdk.proto.Transport;
import com.yy.sdk.proto.linkd.VectorPacket;
import com.yy.sdk.proto.login.LoginAuthType;
import com.yy.sdk.power.Marker;
import com.yy.sdk.power.ScreenListener;
import com.yy.sdk.power.ScreenMonitor;
import com.yy.sdk.power.WakeLockHolder;
import com.yy.sdk.service.ResultListener;
import com.yy.sdk.util.DaemonThreads;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.Logger;
import com.yy.sdk.util.NetworkHelper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public final class LinkdManager extends BaseLinkdManager implements ConnectionListener, ScreenListener, Transport, PacketListener {
    private Context context;
    private LinkdStateListener stateListener;
    private ScreenMonitor screenMonitor;
    private LbsManager lbsManager;
    private boolean enabled;
    /**
     * Holds 0 when idle or disconnected, 1 while connecting and 2 when logged in. It is atomic so
     * that getConnState, isConnected and isConnecting can read it without taking the manager
     * monitor.
     */
    private AtomicInteger connState;

    Marker connStateListener;
    ClientInfo appInfo;

    /**
     * The connection currently logging in. connectNow sets it, LinkdConnectTask logs it in, and
     * LinkdConnectCallback clears it under the manager lock.
     */
    LinkdClient loggingInClient;
    /**
     * The logged-in connection used for sending. Only handleLoginSuccess sets it, while
     * onDisconnected and disconnect clear it.
     */
    LinkdClient linkdClient;
    ResendManager resendManager;

    /**
     * One-shot listeners for the next connect result. Being a set, a listener added twice before a
     * result is called only once. notifyConnResult empties it.
     */
    private HashSet connCallbacks = new HashSet();

    /**
     * Guards only wakeLock and is separate from the manager monitor, so releaseWakeLock can be
     * called from the synchronized methods as well as from outside them.
     */
    private Object lock = new Object();
    HashSet connStatListeners = new HashSet(); // 外部回调，状态改变
    /**
     * Maps each uri to an ArrayList of PacketListeners, filled by dispatch and read by onMessage
     * for plain messages.
     */
    private HashMap protoListeners = new HashMap();
    /**
     * Keyed by the inner uri (vp.head) of wrapped messages.
     */
    private HashMap wrapProtoListeners = new HashMap();


    private volatile WakeLockHolder wakeLock = null;


    /**
     * Written by SleepTask on the daemon thread. Being volatile, isSleeping reads it without a
     * lock.
     */
    volatile boolean sleeping = false;
    private PacketListener protoListener = new LinkdProtoListener(this);
    LinkdSleepListener sleepListener;
    /**
     * Maps each uri to the UriDataHandlers registered with registerUriHandler. onMessage removes a
     * handler from it when the handler's call throws DeadObjectException.
     */
    private HashMap uriHandlers = new HashMap();
    private HashMap wrapUriHandlers = new HashMap();

    /**
     * Stays null until the first connectWithCallback or connectWithLbs. Its order comes from
     * updateAddrs, and connectNow removes one address from the front on each attempt, so repeated
     * attempts walk through the list.
     */
    private LinkedList addrs;
    /**
     * One instance is reused. Each connectNow points it at the new pending client and posts it
     * with a delay.
     */
    ReconnectTask reconnectTask;
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Registers protoListener for uri 12055, so onMessage hands those messages to it like any
     * other dispatched listener.
     */
    public LinkdManager(Context context, ClientInfo info, LbsManager lbsManager, ScreenMonitor screenMonitor) {
        this.reconnectTask = new ReconnectTask(this);
        this.connState = new AtomicInteger(0);
        this.context = context;
        this.appInfo = info;
        this.lbsManager = lbsManager;
        this.screenMonitor = screenMonitor;
        this.resendManager = new ResendManager(this);
        dispatch(12055, this.protoListener);
    }

    /**
     * The previous holder is released before being replaced, so at most one holder is kept at a
     * time.
     */
    public final void setWakeLock(WakeLockHolder holder) {
        synchronized (this.lock) {
            if (this.wakeLock != null) {
                this.wakeLock.release();
            }
            this.wakeLock = holder;
        }
    }

    private void releaseWakeLock() {
        synchronized (this.lock) {
            if (this.wakeLock != null) {
                this.wakeLock.release();
                this.wakeLock = null;
            }
        }
    }

    public final LoginInfo getLoginInfo() {
        return this.appInfo.getLoginInfo();
    }

    /**
     * The manager monitor is held (callers also synchronize on the manager). A null conn does
     * nothing except release the wake lock. Otherwise the old linkdClient is disconnected with
     * code 9, and the state moves to 2.
     */
    synchronized void handleLoginSuccess(LinkdClient conn) {
        releaseWakeLock();
        if (conn != null) {
            if (this.linkdClient != null) {
                this.linkdClient.disconnect(9);
            }

            // linkdClient is replaced only when conn reports ready. Otherwise the previous client,
            // now disconnected, stays in the field.
            if (conn.isReady()) {
                this.linkdClient = conn;
            }

            setConnState(2);
            Logger.info("lorlator-linkd", "##linkd onLoginSuccess(),state=" + this.connState);
            DebugLog.log("lorlator-linkd", "## linkd onLoginSuccess:" + conn);
            // Picks keepAlive while the screen is in sleep mode and ping otherwise. SleepTask
            // flips the flag under the same monitor, so the choice cannot interleave with it.
            if (isSleeping()) {
                conn.startKeepAlive();
            } else {
                conn.startPing();
            }
        }
    }

    @Override
    public final synchronized void onDisconnected(LinkdClient conn, int error) {
        Logger.error("lorlator-linkd", "##linkd onDisconnected(), conn=" + conn);
        DebugLog.log("lorlator-linkd", "## linkd onDisconnected, conn=" + conn);
        // A conn that is not the current client is ignored while a current client exists. For
        // example, a failed pending login does not reset the state of a live connection, but it
        // does reset it when no connection is live.
        if (this.linkdClient == null || conn == this.linkdClient) {
            this.linkdClient = null;
            setConnState(0);
            releaseWakeLock();
            // Error 18 is the only code that triggers onKicked.
            if (error == 18 && this.stateListener != null) {
                this.stateListener.onKicked();
            }

        }
    }

    /**
     * Precondition: addrs must already exist. connectWithCallback and connectWithLbs create it
     * before any path reaches this method. A null ipList leaves the current list unchanged.
     */
    void updateAddrs(List ipList) {
        if (ipList != null) {
            this.addrs.clear();
            ArrayList randomList = new ArrayList();
            Iterator ipListIterator = ipList.iterator();
            while (ipListIterator.hasNext()) {
                ServerPorts ip = (ServerPorts) ipListIterator.next();
                ArrayList ports = new ArrayList();
                randomList.add(ports);
                int tmpIp = ip.getIp();
                Vector<Short> portsVector = ip.getTcpPorts();
                // Each server's ports go into their own list, so the loop below can interleave
                // servers.
                for (Short port : portsVector) {
                    try {
                        // The mask reads the short as unsigned: port 40000, stored as short
                        // -25536, becomes 40000 again, while 8080 is unchanged.
                        int port2 = port.shortValue() & 65535;
                        // The int IP is turned into address bytes by
                        // NetworkHelper.toLittleEndianBytes. A port whose address fails to parse
                        // is logged and skipped.
                        ports.add(new InetSocketAddress(InetAddress.getByAddress(NetworkHelper.toLittleEndianBytes(tmpIp)), port2));
                    } catch (UnknownHostException e) {
                        Logger.errorWithThrowable("lorlator-linkd", "parse tcp addr", e);
                    }
                }
            }
            // take one address from each server in turn
            while (!randomList.isEmpty()) {
                // Example: server A has ports [a1, a2] and server B has [b1]. Pass one takes a1,
                // then takes b1 and drops B. Pass two takes a2 and drops A. The result is a1, b1,
                // a2. Servers with no parsed ports are dropped on the first pass.
                Iterator portsIterator = randomList.iterator();
                while (portsIterator.hasNext()) {
                    ArrayList innerPorts = (ArrayList) portsIterator.next();
                    if (innerPorts.isEmpty()) {
                        portsIterator.remove();
                    } else {
                        InetSocketAddress tmpAddr = (InetSocketAddress) innerPorts.remove(0);
                        Logger.verbose("lorlator-linkd", "tcp addr: " + tmpAddr);
                        this.addrs.add(tmpAddr);
                        if (innerPorts.isEmpty()) {
                            portsIterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reached from connectWithCallback and from both LBS callbacks. It only starts an attempt when
     * the state is 0. In state 2 it reports success at once, and in state 1 it only logs, leaving
     * the queued callback for the attempt already running.
     */
    final synchronized void connectNow() {
        if (this.connState.get() == 2) {
            Logger.error("lorlator-linkd", "already connected.");
            notifyConnResult(true, 0);
        } else if (this.connState.get() == 1) {
            Logger.error("lorlator-linkd", "duplicated linkd connect request while connecting/connected: " + this.connState.get());
            DebugLog.log("lorlator-linkd", "error: duplicate linkd conn request!");
        } else {
            byte[] cookie = this.appInfo.getLoginInfo().cookie;
            // This check repeats connectWithCallback's because the LBS callbacks also come here. A
            // missing or empty cookie fails the callbacks with 8 and leaves the state at 0.
            if (cookie == null || cookie.length <= 0) {
                Logger.error("lorlator-linkd", "cannot connect without cookie.");
                DebugLog.log("lorlator-linkd", "error: cannot connect without cookie!");
                notifyConnResult(false, 8);
                return;
            }
            setConnState(1);
            Logger.info("lorlator-linkd", "## linkd start connecting, state=" + this.connState);
            // The state was already set to 1, so it must go back to 0 here. Otherwise later calls
            // would be treated as duplicates forever.
            if (this.addrs.isEmpty()) {
                Logger.error("lorlator-linkd", "start connecting but no addr");
                DebugLog.log("lorlator-linkd", "start connecting but no addr");
                setConnState(0);
                notifyConnResult(false, 20);
            } else {
                // The address is consumed, so the next attempt uses the following one. When the
                // list runs out, connectWithCallback asks the LBS again.
                InetSocketAddress addr = (InetSocketAddress) this.addrs.removeFirst();
                // An earlier pending client is closed with code 19 before being replaced, so at
                // most one login is in flight.
                if (this.loggingInClient != null) {
                    this.loggingInClient.disconnect(19);
                }
                this.loggingInClient = new LinkdClient(this.context, addr, this, this.screenMonitor);
                DebugLog.log("lorlator-linkd", "## linkd start connecting, conn=" + this.loggingInClient + " ->" + addr);
                this.reconnectTask.setClient(this.loggingInClient);
                // The fallback timer fires after callTimeout plus three ping timeouts unless
                // LinkdConnectCallback removes it first. The login itself runs later on the daemon
                // thread.
                DaemonThreads.getDaemonHandler().postDelayed(this.reconnectTask, NetworkTimeouts.callTimeout + (NetworkTimeouts.pingTimeout * 3));
                DaemonThreads.getDaemonHandler().post(new LinkdConnectTask(this));
            }
        }
    }

    /**
     * Each queued callback is called exactly once per result and then forgotten. A callback added
     * while this runs waits for the next result.
     */
    void notifyConnResult(boolean success, int error) {
        LinkedList tmpCallbacks = new LinkedList();
        // The set is copied and cleared under its own lock so that callbacks run without holding
        // it.
        synchronized (connCallbacks) {
            tmpCallbacks.addAll(connCallbacks);
            connCallbacks.clear();
        }
        Iterator it = tmpCallbacks.iterator();
        while (it.hasNext()) {
            ResultListener callback = (ResultListener) it.next();
            // A RemoteException from one callback is printed and does not stop the remaining
            // callbacks.
            try {
                if (success) {
                    callback.onDone();
                } else {
                    callback.onCode(error);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void connectWithCallback(ResultListener callback) {
        // The callback is queued before the cookie check, so even the no-cookie failure reaches it
        // through notifyConnResult with code 8.
        synchronized (this.connCallbacks) {
            this.connCallbacks.add(callback);
        }
        byte[] cookie = this.appInfo.getLoginInfo().cookie;
        if (cookie == null || cookie.length <= 0) {
            Logger.error("lorlator-linkd", "cannot connect without cookie.");
            DebugLog.log("lorlator-linkd", "error: cannot connect without cookie!");
            notifyConnResult(false, 8);
            return;
        }
        // On the first call the list is built from the login info's stored linkAddresses. Later
        // calls keep whatever remains of it.
        if (this.addrs == null) {
            this.addrs = new LinkedList();
            updateAddrs(this.appInfo.getLoginInfo().linkAddresses);
        }
        // An empty list, either because nothing was stored or because every address was used up,
        // triggers an LBS lookup that ends in LinkdIpCallback.
        if (this.addrs.isEmpty()) {
            this.lbsManager.requestLinkdIp(new LinkdIpCallback(this));
        } else {
            connectNow();
        }
    }

    /**
     * Unlike connectWithCallback, this always empties the address list and runs an LBS login.
     * LoginLbsCallback then rebuilds the list and connects.
     */
    public final void connectWithLbs(LoginAuthType authType, ResultListener listener) {
        synchronized (this.connCallbacks) {
            this.connCallbacks.add(listener);
        }
        if (this.addrs == null) {
            this.addrs = new LinkedList();
        }
        this.addrs.clear();
        this.lbsManager.login(authType, new LoginLbsCallback(this));
    }

    /**
     * After this, the next connectWithCallback finds the list empty and goes to the LBS for new
     * addresses.
     */
    public final synchronized void clearAddrs() {
        Logger.debug("lorlator-linkd", "clearAddrs");
        if (this.addrs != null) {
            this.addrs.clear();
        }
    }

    public final void addConnStatListener(ConnStatListener l) {
        Logger.debug("lorlator-linkd", "linkdMgr->addConnStatListener:" + l);
        synchronized (this.connStatListeners) {
            this.connStatListeners.add(l);
        }
    }

    @Override
    public final int getConnState() {
        return this.connState.get();
    }

    @Override
    public final boolean isConnected() {
        return this.connState.get() == 2;
    }

    public final boolean isConnecting() {
        return this.connState.get() == 1;
    }


    /**
     * The listeners are notified only on a real change. Each posted task carries its own value, so
     * two quick changes deliver both values in order on the main looper.
     */
    void setConnState(int state) {
        if (this.connState.get() != state) {
            Logger.verbose("lorlator-linkd", "updateConnectStat:" + state);
            this.connState.set(state);
            this.mainHandler.post(new ConnStateNotifyTask(this, state));
        }
    }

    public final void setStateListener(LinkdStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public final synchronized void disconnect() {
        Logger.info("lorlator-linkd", "##linkd disconnect(). state:" + this.connState + "->0");
        setConnState(0);
        DebugLog.log("lorlator-linkd", "## linkd disconnecting. tcp-conn=" + this.linkdClient);
        if (this.loggingInClient != null) {
            this.loggingInClient.disconnect(19);
            this.loggingInClient = null;
        }
        if (this.linkdClient != null) {
            this.linkdClient.disconnect(19);
            this.linkdClient = null;
        }
    }

    @Override
    public final boolean transmit(ByteBuffer buffer) {
        boolean result = false;
        if (this.linkdClient != null) {
            DaemonThreads.getDaemonHandler().post(new SendBufferTask(this, buffer));
            result = true;
        }
        return result;
    }

    @Override
    public final boolean transmitWithTag(ByteBuffer buffer, int flag) {
        boolean result = false;
        if (this.linkdClient != null) {
            DaemonThreads.getDaemonHandler().post(new SendBufferTaggedTask(this, buffer, flag));
            result = true;
        }
        return result;
    }

    @Override
    public final void onMessage(int uri, ByteBuffer buffer, boolean compress) {
        if (uri == 68119) {
            // For uri 68119 the first 10 bytes are skipped and the rest is read as a VectorPacket,
            // whose head is the inner uri and whose data is the inner payload.
            buffer.position(10);
            VectorPacket vp = new VectorPacket();
            try {
                vp.unmarshal(buffer);
            } catch (ProtocolException e3) {
                e3.printStackTrace();
                return;
            }
            Logger.verbose("lorlator-linkd", "[linkdconn]recv wrapped: uri=" + vp.head + ",size=" + vp.data.length);
            // resendManager sees the inner uri, not 68119, as the response.
            this.resendManager.onResponse(vp.head);
            ArrayList wrapProtoListenerList = (ArrayList) this.wrapProtoListeners.get(vp.head);
            if (wrapProtoListenerList != null) {
                ArrayList tmpWrapProtoListenerList = new ArrayList();
                tmpWrapProtoListenerList.addAll(wrapProtoListenerList);
                Iterator it = tmpWrapProtoListenerList.iterator();
                while (it.hasNext()) {
                    ProtoMarker listener = (ProtoMarker) it.next();
                    if (wrapProtoListenerList.contains(listener)) {
                        // the wrapped listeners are not invoked here
                        int wrappedUri = vp.head;
                        ByteBuffer.wrap(vp.data);
                    }
                }
            }
            ArrayList wrapUriHandlerList = (ArrayList) this.wrapUriHandlers.get(vp.head);
            if (wrapUriHandlerList != null) {
                ArrayList tmpWrapUriHandlerList = new ArrayList();
                tmpWrapUriHandlerList.addAll(wrapUriHandlerList);
                Iterator it2 = tmpWrapUriHandlerList.iterator();
                while (it2.hasNext()) {
                    WrapUriDataHandler handler = (WrapUriDataHandler) it2.next();
                    if (wrapUriHandlerList.contains(handler)) {
                        try {
                            handler.sendData(vp.head, vp.data);
                        } catch (DeadObjectException e) {
                            // A handler whose remote side is gone is removed from the live list.
                            // The copy being iterated is unaffected.
                            wrapUriHandlerList.remove(handler);
                        } catch (RemoteException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
        } else {
            // Plain messages report their own uri to resendManager before delivery.
            this.resendManager.onResponse(uri);
            ArrayList protoListenerList = (ArrayList) this.protoListeners.get(uri);
            if (protoListenerList != null) {
                ArrayList tmpList = new ArrayList();
                tmpList.addAll(protoListenerList);
                Iterator it = tmpList.iterator();
                while (it.hasNext()) {
                    PacketListener listener = (PacketListener) it.next();
                    if (protoListenerList.contains(listener)) {
                        listener.onMessage(uri, buffer, compress);
                        // The position is rewound after each listener so that the next one reads
                        // the message from the start.
                        buffer.position(0);
                    }
                }
            }
            ArrayList uriHandlerList = (ArrayList) this.uriHandlers.get(uri);
            if (uriHandlerList != null) {
                ArrayList tmpUriHandlerList = new ArrayList();
                tmpUriHandlerList.addAll(uriHandlerList);
                Iterator it2 = tmpUriHandlerList.iterator();
                while (it2.hasNext()) {
                    UriDataHandler handler = (UriDataHandler) it2.next();
                    if (uriHandlerList.contains(handler)) {
                        try {
                            // Each handler gets a fresh byte array of the remaining bytes. The
                            // position is then reset in every branch, including failures, so the
                            // next handler sees the whole message.
                            handler.sendUriData(uri, NetworkHelper.readRemainingBytes(buffer), compress);
                            buffer.position(0);
                        } catch (DeadObjectException e4) {
                            uriHandlerList.remove(handler);
                            buffer.position(0);
                        } catch (RemoteException e5) {
                            e5.printStackTrace();
                            buffer.position(0);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void dispatch(int uri, PacketListener listener) {
        ArrayList listeners = (ArrayList) this.protoListeners.get(uri);
        if (listeners == null) {
            listeners = new ArrayList();
            this.protoListeners.put(uri, listeners);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void setConnectListener(WakeLockHolder listener) {
        DaemonThreads.getDaemonHandler().post(new PushPingTask(this, listener));
    }

    @Override
    public final void onScreenOn() {
        DaemonThreads.getDaemonHandler().post(new WakeupTask(this));
    }

    @Override
    public final void onScreenTimeout() {
        DaemonThreads.getDaemonHandler().post(new SleepTask(this));
    }

    @Override
    public final boolean isSleeping() {
        return this.sleeping;
    }

    @Override
    public final boolean sendBytes(byte[] bytes) {
        return transmit(ByteBuffer.wrap(bytes));
    }

    @Override
    public final boolean sendBytesTagged(byte[] bytes, int marker) {
        return transmitWithTag(ByteBuffer.wrap(bytes), marker);
    }

    @Override
    public final void registerUriHandler(int uri, UriDataHandler handler) {
        Logger.verbose("lorlator-linkd", "regUriHandler uri=" + uri + ", ih=" + handler);
        ArrayList handlerList = (ArrayList) this.uriHandlers.get(uri);
        if (handlerList == null) {
            handlerList = new ArrayList();
            this.uriHandlers.put(uri, handlerList);
        }
        if (!handlerList.contains(handler)) {
            handlerList.add(handler);
        }
    }

    @Override
    public final void unregisterUriHandler(int uri, UriDataHandler handler) {
        Logger.verbose("lorlator-linkd", "unregUriHandler uri=" + uri + ", ih=" + handler);
        ArrayList handlerList = (ArrayList) this.uriHandlers.get(uri);
        if (handlerList != null && handlerList.contains(handler)) {
            handlerList.remove(handler);
        }
    }

    @Override
    public final void registerWrapUriHandler(int uri, WrapUriDataHandler handler) {
        Logger.verbose("lorlator-linkd", "regWrapUriHandler uri=" + uri + ", ih=" + handler);
        ArrayList handlerList = (ArrayList) this.wrapUriHandlers.get(uri);
        if (handlerList == null) {
            handlerList = new ArrayList();
            this.wrapUriHandlers.put(uri, handlerList);
        }
        if (!handlerList.contains(handler)) {
            handlerList.add(handler);
        }
    }

    @Override
    public final void unregisterWrapUriHandler(int uri, WrapUriDataHandler handler) {
        Logger.verbose("lorlator-linkd", "unregWrapUriHandler uri=" + uri + ", ih=" + handler);
        ArrayList handlerList = (ArrayList) this.wrapUriHandlers.get(uri);
        if (handlerList != null && handlerList.contains(handler)) {
            handlerList.remove(handler);
        }
    }

    /**
     * The flag is only stored and returned by isEnabled. No other method of this class reads it.
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
}
