/*
 * Picks a primary and a secondary link from a list of addresses by racing one PortChooser per
 * address. startChoose copies the list and posts work to a Handler on the SharedThreads looper.
 * doStartChoose starts the choosers and schedules a 20-second RetryCheckTask, and each chooser
 * reports back through onPortSelected or onPortFailed. The first address to succeed becomes
 * primary, the next becomes secondary, and any later one is disconnected. When a link fails,
 * onLinkFailed either promotes the secondary or drops it, and listeners hear of changes through
 * runnables posted to the same handler. linkLock guards the links and their port indexes, the
 * chooser list is locked on itself, and timerLock guards the retry task.
 */
package com.lorlator.mobile.connection;

import android.os.Handler;

import com.lorlator.mobile.support.NetworkUtils;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.SharedThreads;
import com.lorlator.mobile.video.network.NetworkAddress;
import com.lorlator.mobile.videosdk.CodecConfig;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class ConnectChooser implements PortChooserCallback {
    /**
     * getPrimaryLink returns this shared NullTransport while no primary is held, so that getter
     * never returns null.
     */
    private static final NetworkAddress dummyLink = new NullTransport();
    private Handler handler;
    LinkListener listener;
    ArrayList<PortChooser> chooseTasks;
    NetworkAddress primaryLink;
    private NetworkAddress secondaryLink;
    MsAddrList msAddrs;
    /**
     * Number of choosers that have not reported yet. doStartChoose sets it to the task count, each
     * onPortSelected or onPortFailed call decrements it, and stopChoose sets it to zero. While it
     * is positive, doStartChoose returns without starting a new round.
     */
    AtomicInteger chooserCount;
    private Object linkLock;
    TimerTask reconnectTask;
    /**
     * Index into msAddrs of the address behind primaryLink, or -1 when there is none;
     * doStartChoose skips this index.
     */
    private int primaryPort;
    private int secondaryPort;
    Object timerLock;
    private Object portLock;

    public ConnectChooser(LinkListener linkListener) {
        super();
        // Every notification runnable is posted to this handler, so listener work runs on the
        // SharedThreads looper thread, whatever thread reports a result.
        this.handler = new Handler(SharedThreads.getLooper());
        this.chooseTasks = new ArrayList();
        this.msAddrs = new MsAddrList();
        this.chooserCount = new AtomicInteger();
        this.linkLock = new Object();
        this.primaryPort = -1;
        this.secondaryPort = -1;
        this.timerLock = new Object();
        this.portLock = new Object();
        // The assert runs only when assertions are enabled; otherwise a null listener is stored
        // without a check.
        assert linkListener != null;
        this.listener = linkListener;
    }

    final void doStartChoose(boolean releaseLinks) {
        Logger.info("yy-connect", "#### startChoose: " + releaseLinks);
        // A positive count means a round is still running, so the call only logs and returns.
        if (this.chooserCount.intValue() > 0) {
            Logger.verbose("yy-connect", "startChoose: mChoosingCount = " + this.chooserCount.intValue());
        } else {
            // With releaseLinks true, both links are released before choosing again.
            stopChoose(releaseLinks);
            synchronized (this.chooseTasks) {
                // Example: with three addresses and primaryPort 1, choosers are made for indexes 0
                // and 2, and chooserCount becomes 2. With releaseLinks true the primary was
                // released just above, so primaryPort is -1 and all three addresses are probed.
                for (int index = 0; index < this.msAddrs.getAddrs().size(); index++) {
                    if (this.primaryPort != index) {
                        CodecConfig addr = this.msAddrs.getAddrs().get(index);
                        PortChooser chooser = new PortChooser(addr, index, this);
                        this.chooseTasks.add(chooser);
                    }
                }
                // The count is set before any chooser starts. Setting it afterwards could
                // overwrite a decrement from a chooser that reports at once, which would leave the
                // count stuck above zero.
                this.chooserCount.set(this.chooseTasks.size());
                for (PortChooser chooser : this.chooseTasks) {
                    chooser.start();
                }
            }
            synchronized (this.timerLock) {
                // Only one retry task is pending at a time: an existing one is kept, and
                // stopChoose cancels it.
                if (this.reconnectTask == null) {
                    this.reconnectTask = new RetryCheckTask(this);
                    SharedThreads.getTimer().schedule(this.reconnectTask, 20000L);
                }
            }
        }
    }

    public final boolean startChoose(MsAddrList msAddrList) {
        boolean result = false;
        // A null input, a null list or an empty list returns false and leaves msAddrs and any
        // running round untouched.
        if (msAddrList != null && msAddrList.getAddrs() != null && msAddrList.getAddrs().isEmpty() == false) {
            synchronized (this.chooseTasks) {
                // The copy is made under the chooseTasks lock, the same lock doStartChoose holds
                // while it reads msAddrs by index.
                msAddrList.copyTo(this.msAddrs);
            }
            // A true result only means the request was queued; the work runs later on the handler
            // thread.
            this.handler.post(new ConnectedRunnable(this));
            result = true;
        } else {
            Logger.error("yy-connect", "invalid argument: empry MSAddrs");
        }
        return result;
    }

    /**
     * Disconnects the link, clears its choosing, logged-in and probing flags, and resets the port
     * index to -1. It does nothing when there is no primary.
     */
    private void releasePrimary() {
        synchronized (this.linkLock) {
            if (this.primaryLink != null) {
                this.primaryLink.disconnect();
                this.primaryLink.setChoosing(false);
                this.primaryLink.setLoggedIn(false);
                this.primaryLink.setProbing(false);
                this.primaryLink = null;
                this.primaryPort = -1;
            }
        }
    }

    private void releaseSecondary() {
        synchronized (this.linkLock) {
            if (this.secondaryLink != null) {
                this.secondaryLink.disconnect();
                this.secondaryLink.setChoosing(false);
                this.secondaryLink.setLoggedIn(false);
                this.secondaryLink.setProbing(false);
                this.secondaryLink = null;
                this.secondaryPort = -1;
            }
        }
    }

    /**
     * Releases both links only when releaseLinks is true. It always cancels the retry task, then
     * stops and discards every chooser.
     */
    public final void stopChoose(boolean releaseLinks) {
        if (releaseLinks) {
            releasePrimary();
            releaseSecondary();
        }
        synchronized (this.timerLock) {
            if (this.reconnectTask != null) {
                this.reconnectTask.cancel();
                this.reconnectTask = null;
            }
        }
        synchronized (this.chooseTasks) {
            for (PortChooser chooser : this.chooseTasks) {
                chooser.stop();
            }
            this.chooseTasks.clear();
            // Setting the count to zero lets the next doStartChoose call start a new round.
            this.chooserCount.set(0);
        }
    }

    private void notifyConnected() {
        this.handler.post(new StartRunnable(this));
    }

    final void notifyFailed() {
        this.handler.post(new PauseRunnable(this));
    }

    /**
     * Synchronized on this, so a promotion cannot interleave with onLinkFailed. The old primary is
     * released first. A held secondary then becomes primary with its port index, check disabled
     * and ping enabled, and notifyConnected posts StartRunnable. With no secondary, notifyFailed
     * posts PauseRunnable instead.
     */
    public final synchronized void promoteSecondary() {
        releasePrimary();
        if (this.secondaryLink != null) {
            synchronized (this.linkLock) {
                this.primaryLink = this.secondaryLink;
                this.primaryPort = this.secondaryPort;
                this.primaryLink.setChoosing(false);
                this.primaryLink.setLoggedIn(false);
                this.primaryLink.setProbing(false);
                this.primaryLink.setCheckEnabled(false);
                this.primaryLink.setPingEnabled(true);
                this.secondaryLink = null;
                this.secondaryPort = -1;
            }
            notifyConnected();
        } else {
            notifyFailed();
        }
    }

    /**
     * A failing primary triggers promotion, a failing secondary is released, and any other
     * non-null link is just disconnected. FailedRunnable is posted whenever either slot ends up
     * empty.
     */
    public final synchronized void onLinkFailed(NetworkAddress networkAddress) {
        synchronized (this.linkLock) {
            if (networkAddress == this.primaryLink) {
                promoteSecondary();
            } else if (networkAddress == this.secondaryLink) {
                releaseSecondary();
            } else if (networkAddress != null) {
                Logger.warn("yy-connect", "non-primary-secondary sender, addr=" + networkAddress.getAddress());
                networkAddress.disconnect();
            }
            // Example: when the primary fails and a secondary exists, promotion leaves
            // secondaryLink null, so FailedRunnable is posted as well as StartRunnable.
            if (this.primaryLink == null || this.secondaryLink == null) {
                this.handler.post(new FailedRunnable(this));
            }
        }
    }

    public final NetworkAddress getPrimaryLink() {
        return this.primaryLink != null ? this.primaryLink : dummyLink;
    }

    public final NetworkAddress getSecondaryLink() {
        return this.secondaryLink;
    }

    @Override
    public final void onPortSelected(NetworkAddress networkAddress, int port) {
        Logger.info("yy-connect", "onPortChosen, addr = udp " + (networkAddress != null ? networkAddress.getAddress() : null));
        // The count is decremented first, so a null address still counts as a finished chooser.
        this.chooserCount.decrementAndGet();
        if (networkAddress != null) {
            synchronized (this.linkLock) {
                // The first success becomes primary and posts StartRunnable, and the second
                // becomes secondary and posts StopRunnable. Any later success is disconnected
                // because both slots are full.
                if (this.primaryLink == null) {
                    this.primaryLink = networkAddress;
                    this.primaryPort = port;
                    notifyConnected();
                } else {
                    NetworkAddress networkAddress2 = this.primaryLink;
                    if (this.secondaryLink == null) {
                        this.secondaryLink = networkAddress;
                        this.secondaryPort = port;
                        this.handler.post(new StopRunnable(this));
                    } else {
                        NetworkAddress networkAddress3 = this.secondaryLink;
                        networkAddress.disconnect();
                    }
                }
            }
        }
    }

    @Override
    public final void onPortFailed(int i) {
        Logger.error("yy-connect", "onPortChooseFail: " + NetworkUtils.intToIp(i));
        // A failure only lowers the outstanding count; no link state changes.
        this.chooserCount.decrementAndGet();
    }
}
