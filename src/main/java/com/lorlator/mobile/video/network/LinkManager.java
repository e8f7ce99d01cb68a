/*
 * Runs one selector thread that watches NetChannel registrations and fires TimeoutTask callbacks
 * once they fall due. start opens the selector and launches the thread, register adds a channel
 * with its interest flags, and run loops on a 100 ms select. In that loop, readable keys reset
 * their channel and connectable keys whose channel reports a timeout are re-registered for
 * reading. Due tasks from the delay queue are then run. register and run share a lock so that a
 * registration never waits behind a blocked select.
 */
package com.lorlator.mobile.video.network;

import com.lorlator.mobile.util.Logger;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.locks.ReentrantLock;

public final class LinkManager implements Runnable {
	private volatile Thread thread;
	private volatile boolean running;
	private volatile Selector selector;
	private final String threadName;

	/**
	 * Held by register while it wakes the selector and registers. The loop must pass through it
	 * before each select, so registration completes first.
	 */
	private ReentrantLock lock;

	/**
	 * Holds TimeoutTask entries; poll hands back only those whose delay has expired, or null.
	 */
	private DelayQueue taskQueue;

	public LinkManager(String threadName) {
		this.threadName = threadName;
		lock = new ReentrantLock();
		taskQueue = new DelayQueue();
	}

	/**
	 * The selector is opened before the thread exists, so a failed open leaves thread null and a
	 * later start can try again.
	 */
	public final synchronized void start() {
		if (thread == null) {
			try {
				selector = Selector.open();
			} catch (Exception e) {
				Logger.error(LOG_TAG, "NIO selector.open", e);
				running = false;
				return;
			}

			thread = new Thread(this);
			thread.setName(threadName);
			Logger.info(LOG_TAG, "NIO selector thread starting...");
			running = true;

			thread.start();
		}
	}

	public final synchronized void stop() {
		if (thread != null) {
			running = false;
			// Cleared first, so pending timeouts are dropped rather than run during shutdown.
			taskQueue.clear();

			// The interrupt ends a blocked select at once instead of waiting out its 100 ms.
			thread.interrupt();

			try {
				thread.join();
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			thread = null;

			try {
				selector.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public final void add(TimeoutTask t) {
		taskQueue.add(t);
	}

	public final void remove(TimeoutTask t) {
		taskQueue.remove(t);
	}

	public final void register(NetChannel r, int flag) {
		if (r == null) {
			Logger.error(LOG_TAG, "null NIORunnable");
			return;
		}

		// The selector is set only by start, so calls made before start are logged and ignored.
		if (selector == null) {
			Logger.error(LOG_TAG, "mSelector is not started yet");
			return;
		}

		lock.lock();
		// Channel.register blocks while a select is in progress on the same selector. The wakeup
		// ends that select, and the held lock keeps the loop from starting another one.
		selector.wakeup();

		try {
			SelectableChannel ch = r.getChannel();
			ch.register(selector, flag, r);
		} catch (ClosedChannelException e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}

	}

	private static final String LOG_TAG = "yy-network";

	public final void run() {
		Logger.info(LOG_TAG, "NIO selector thread started");

		while (running) {
			// This empty lock and unlock pair only waits for a register call in progress to
			// finish.
			lock.lock();
			lock.unlock();

			try {
				try {
					// The 100 ms bound means due tasks and the running flag are checked at least
					// that often, even with no traffic.
					selector.select(100);
				} catch (CancelledKeyException e) {
					continue;
				}

				Iterator iter = selector.selectedKeys().iterator();
				while (iter.hasNext()) {
					SelectionKey key = (SelectionKey) iter.next();
					NetChannel ch = (NetChannel) key.attachment();
					if (ch == null) {
						iter.remove();
						continue;
					}
					if (!key.isValid()) {
						iter.remove();
						continue;
					}
					if (key.isReadable()) {
						ch.reset();
					}

					if (!key.isValid()) {
						iter.remove();
						continue;
					}

					// A connectable channel that reports a timeout is re-registered with only
					// OP_READ and the same attachment.
					if (key.isConnectable()) {
						if (ch.isTimeout()) {
							ch.getChannel().register(selector,
									SelectionKey.OP_READ, ch);
						}
					}
					// The selector never removes keys from the selected set itself, so each one
					// must be removed here.
					iter.remove();
				}

				// Drains every expired task; tasks that are not yet due stay queued for a later
				// pass.
				while (true) {
					TimeoutTask task = (TimeoutTask) taskQueue.poll();
					if (task == null)
						break;

					task.onTimeout();
				}

			} catch (Exception e) {
				Logger.error(LOG_TAG, "NIO selector thread exception", e);
			}
		}

		running = false;
		Logger.info(LOG_TAG, "NIO selector thread stopped");
	}
}
