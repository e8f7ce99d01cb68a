/*
 * Keeps one server connection alive. A ConnectChooser, built with this manager as its listener,
 * picks links from the peer list held in peerStore. The listener methods here set up the chosen
 * primary or secondary link, try to join the channel over the primary, and track the connected
 * flag. State changes go out as callback objects through workQueue to registered
 * ConnectStateListeners. Losing the primary starts a repeating reconnect timer under timerLock,
 * which a successful join, handleReget or resetConnection stops; peerStore also serves as the lock
 * around every read or replacement of the peer list.
 */
package com.lorlator.mobile.connection;

import android.util.Log;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.util.WeakCallbackDispatcher;
import com.lorlator.mobile.video.engine.SharedThreads;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.network.NetworkAddress;

import java.util.List;
import java.util.TimerTask;

public final class ConnectionManager implements RouteListener, LinkListener {
    /**
     * Non-null only while a reconnect schedule runs; onDisconnect and stopReConnectTimer read and
     * change it under timerLock.
     */
    TimerTask reconnectTimer;
    WeakCallbackDispatcher workQueue = new WeakCallbackDispatcher();
    /**
     * volatile because listener callbacks and public readers such as isConnected may run on
     * different threads.
     */
    private volatile boolean connected;
    private MsAddrList peerStore = new MsAddrList();
    private UdpLoginHelper primarySelector = new UdpLoginHelper();
    private ConnectChooser keepAliveLink = new ConnectChooser(this);
    private Object timerLock = new Object();
    /**
     * Milliseconds since the current reconnect schedule began; reset to 0 each time onDisconnect
     * creates a new timer.
     */
    int reconnectElapsed = 0;

    /**
     * Adds one timer period of 5000 ms, the same period onDisconnect schedules with, and returns
     * the new total; starting from 0, three calls give 15000.
     */
    static int addReconnectElapsed(ConnectionManager manager) {
        return manager.reconnectElapsed = (int) (manager.reconnectElapsed + 5000L);
    }

    /**
     * Drops the reference without cancelling the task, so the next onDisconnect may schedule a
     * fresh timer; it always returns null.
     */
    static TimerTask clearReconnectTimer(ConnectionManager manager) {
        manager.reconnectTimer = null;
        return null;
    }

    static void notifyReconnectRetry(ConnectionManager manager) {
        manager.workQueue.dispatch(new ResetCallback(manager));
    }

    static void notifyReconnectTimeout(ConnectionManager manager) {
        manager.workQueue.dispatch(new ReleaseCallback(manager));
    }

    public final void addListener(ConnectStateListener listener) {
        this.workQueue.register(listener);
    }

    public final boolean isConnected() {
        return this.connected;
    }

    /**
     * Replaces the stored list only; unlike handleReget it never restarts link selection.
     */
    public final void updatePeers(List peersFromServer) {
        synchronized (this.peerStore) {
            this.peerStore.setAddrs(peersFromServer);
        }
    }

    public final NetworkAddress getPrimaryLink() {
        return this.keepAliveLink.getPrimaryLink();
    }

    @Override
    public final void onConnect() {
        NetworkAddress primary = this.keepAliveLink.getPrimaryLink();
        Logger.info("yy-connect", "onPrimaryChange " + primary.getAddress());
        // A new primary while already connected means the old link is gone, so listeners get a
        // FinishCallback before the join is tried.
        if (this.connected) {
            Logger.info("yy-connect", "onPrimaryChange notify out to reconnect");
            Log.w("mark", "[connMgr]onPrimeChange, connected=false, notify reconnecting");
            this.connected = false;
            this.workQueue.dispatch(new FinishCallback(this));
        }
        // A null result means the join failed, and the chooser is then told to promote the
        // secondary.
        LoginResult result = this.primarySelector.login(VideoEngine.getChannel(), primary);
        if (result != null) {
            // The primary is set non-blocking with ping and p2p on and checking off, the reverse
            // of what onRetry sets on a secondary.
            primary.setBlocking(false);
            primary.setCheckEnabled(false);
            primary.setPingEnabled(true);
            primary.setP2pEnabled(true);
            stopReConnectTimer();
            if (!this.connected) {
                this.connected = true;
                this.workQueue.dispatch(new StopCallback(this));
                // The punch address from the result reaches the receive buffer only when the join
                // succeeded and the controller is running.
                if (result.success && VideoEngine.getController().isStarted()) {
                    VideoEngine.getController().getRecvBuffer().setPunchAddress(result.address);
                }
            } else {
                this.workQueue.dispatch(new StartCallback(this));
            }
            Logger.info("yy-connect", "Join Channel SUCCESSFUL, use " + result.costMillis + "ms, addr udp " + primary.getAddress().toString());
            return;
        }
        this.keepAliveLink.promoteSecondary();
        if (primary.getAddress() != null) {
            Logger.error("yy-connect", "Join Channel FAIL, addr udp " + primary.getAddress().toString());
        }
    }

    @Override
    public final void onDisconnect() {
        Logger.error("yy-connect", "onPrimaryEmpty");
        Logger.error("yy-connect", "#### startReConnectTimer");
        // Only the first loss starts a timer; repeated calls while one exists are ignored, so
        // selection is not restarted twice.
        synchronized (this.timerLock) {
            if (this.reconnectTimer == null) {
                this.reconnectElapsed = 0;
                this.reconnectTimer = new ReconnectTimerTask(this);
                Log.i("mark", "reconnect immediately.");
                // Selection restarts at once here, and the schedule's delay of 0 also runs the
                // timer task immediately, then every 5000 ms.
                sendReget();
                SharedThreads.getTimer().schedule(this.reconnectTimer, 0L, 5000L);
            }
        }
    }

    @Override
    public final void onRetry() {
        NetworkAddress secondary = this.keepAliveLink.getSecondaryLink();
        if (secondary != null) {
            Logger.info("yy-connect", "onSecondaryChange " + secondary.getAddress());
            secondary.setBlocking(false);
            // A secondary is checked but neither pinged nor used for p2p.
            secondary.setCheckEnabled(true);
            secondary.setPingEnabled(false);
            secondary.setP2pEnabled(false);
        }
    }

    @Override
    public final void onConnBreak(NetworkAddress addr) {
        Logger.error("yy-connect", "connBreak");
        // The chooser decides what follows; this manager only passes on the failed address.
        this.keepAliveLink.onLinkFailed(addr);
    }

    public final void sendReget() {
        synchronized (this.peerStore) {
            // Holding the peerStore lock keeps the list from being replaced while the chooser
            // starts from it.
            this.keepAliveLink.startChoose(this.peerStore);
        }
    }

    public final void resetConnection() {
        stopReConnectTimer();
        // Marks the manager disconnected without dispatching any callback, then stops selection.
        this.connected = false;
        this.keepAliveLink.stopChoose(true);
    }

    public final void handleReget(List peersFromServer) {
        synchronized (this.peerStore) {
            this.peerStore.setAddrs(peersFromServer);
        }
        Log.i("mark", "[connMgr]handleReget, connected:" + this.connected);
        // While connected the new list is only stored; when disconnected the reconnect timer is
        // dropped and selection restarts from the fresh list.
        if (!this.connected) {
            stopReConnectTimer();
            sendReget();
        }
    }

    public final void stopReConnectTimer() {
        Logger.info("yy-connect", "stopReConnectTimer");
        // Cancelling and clearing under timerLock lets a later onDisconnect create a new timer.
        synchronized (this.timerLock) {
            if (this.reconnectTimer != null) {
                this.reconnectTimer.cancel();
                this.reconnectTimer = null;
            }
        }
    }
}
