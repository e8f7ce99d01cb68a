/*
 * Runs one shared selector thread that drives every registered NioHandler. register starts the
 * thread on first use, then watches the handler's channel for connect readiness. Once
 * onConnectable reports the connect finished, the loop switches that channel to read readiness and
 * calls onReadable on later read events. A ReentrantLock lets register and stop work between
 * selects. stop shuts the thread down only when the selector has no keys left.
 */
package com.yy.sdk.network;

import com.yy.sdk.util.Logger;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

public final class NetLoop implements Runnable {
    private static NetLoop instance = null;
    private volatile boolean running;
    private volatile Selector selector;
    private volatile Thread thread;
    private ReentrantLock lock = new ReentrantLock();

    public static synchronized NetLoop getInstance() {
        if (instance == null) {
            instance = new NetLoop();
        }
        return instance;
    }

    /**
     * Synchronized so concurrent callers create one selector and thread; if the selector cannot be
     * opened no thread starts and selector stays null, which register then reports as an error.
     */
    private synchronized void startThread() {
        if (this.thread == null) {
            try {
                this.selector = Selector.open();
            } catch (Exception e) {
                Logger.errorWithThrowable("lorlator-network", "NIO selector.open", e);
                this.running = false;
                return;
            }
            this.thread = new Thread(this);
            this.thread.setName("yycall-NetLoop");
            Logger.info("lorlator-network", "NIO selector thread starting...");
            this.running = true;
            this.thread.start();
        }
    }

    public final synchronized void stop() {
        if (this.thread != null) {
            this.lock.lock();
            this.selector.wakeup();
            // Shutdown goes ahead only when the selector has no keys; otherwise the thread keeps
            // running and stop just logs a warning.
            if (this.selector.keys().isEmpty()) {
                this.lock.unlock();
                // Clearing running and interrupting ends the loop within its 1-second select
                // timeout, and join waits for it before the selector is closed.
                this.running = false;
                this.thread.interrupt();
                try {
                    this.thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                this.thread = null;
                try {
                    this.selector.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            } else {
                this.lock.unlock();
                Logger.warn("lorlator-network", "NIO selector still running");
            }
        }
    }

    public final void register(NioHandler runnable) {
        startThread();
        if (runnable == null) {
            Logger.error("lorlator-network", "null NIORunnable");
        } else if (this.selector == null) {
            Logger.error("lorlator-network", "mSelector is not started yet");
        } else {
            this.lock.lock();
            // The wakeup is needed because registering a channel can block while another thread is
            // inside select on the same selector; the lock keeps the loop from selecting again
            // until this registration is done.
            this.selector.wakeup();
            try {
                runnable.getChannel().register(this.selector, SelectionKey.OP_CONNECT, runnable);
            } catch (ClosedChannelException e) {
                e.printStackTrace();
            } finally {
                this.lock.unlock();
            }
        }
    }

    @Override
    public final void run() {
        Logger.info("lorlator-network", "NIO selector thread started");
        while (this.running) {
            // This empty lock/unlock pair blocks while register or stop holds the lock, giving
            // them a window between selects.
            this.lock.lock();
            this.lock.unlock();
            try {
                try {
                    // The 1000 ms timeout bounds how long a cleared running flag goes unnoticed.
                    this.selector.select(1000);
                } catch (CancelledKeyException e) {
                    continue;
                }
                Iterator<SelectionKey> it = this.selector.selectedKeys().iterator();
                while (it.hasNext()) {
                    SelectionKey k = it.next();
                    NioHandler r = (NioHandler) k.attachment();
                    if (r == null) {
                        it.remove();
                    } else if (!k.isValid()) {
                        it.remove();
                    } else {
                        // Reads are handled before connects, and validity is checked again because
                        // onReadable may close the channel and cancel the key.
                        if (k.isReadable()) {
                            r.onReadable();
                        }
                        if (!k.isValid()) {
                            it.remove();
                        } else {
                            if (k.isConnectable()) {
                                // A false result means the connect is still pending, so the key
                                // keeps its connect interest; true replaces the interest with read
                                // only.
                                if (r.onConnectable()) {
                                    r.getChannel().register(this.selector, SelectionKey.OP_READ, r);
                                }
                            }
                            it.remove();
                        }
                    }
                }
            } catch (Exception e2) {
                Logger.errorWithThrowable("lorlator-network", "NIO selector thread exception", e2);
            }
        }
        this.running = false;
        Logger.info("lorlator-network", "NIO selector thread stopped");
    }
}
