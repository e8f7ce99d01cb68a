package com.lorlator.mobile.video.network;

import com.lorlator.mobile.util.Logger;

import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Runs one selector loop: every round re-registers each endpoint in infoMap, waits at most
 * selectTimeout ms, then hands readable keys to their endpoint on this thread.
 */
public final class NetworkController implements Runnable {

	// ///////////////////////////////////////////////////////////////
	//
	//                           Members
	//
	// ///////////////////////////////////////////////////////////////

	// if this variable is non-null, then it is used both to
	// unblocking selector and also to know if the loop is running
	private volatile Thread thread;

	private volatile boolean running;

	private volatile Selector selector;

	// this is an optional endpoint
	private Endpoint endpoint = null;

	// All the endpoints connected to me.
	private HashMap infoMap = new HashMap();

	// From selectionKey to KeyInfo, just to speed things up
	private HashMap keyMap = new HashMap();

	// used to pass KeyInfo to "run"
	private LinkedList readyList = new LinkedList();

	// the maximum timeout value before reentering select
	private int selectTimeout = 5;

	// ///////////////////////////////////////////////////////////////
	//
	//                     Control Interface
	//
	// ///////////////////////////////////////////////////////////////

	public final synchronized void start() {
		if (thread == null) {
			thread = new Thread(this);
			thread.setName("NetLoop");
			Logger.info(LOG_TAG, "NIO selector thread starting...");
			// Set before thread.start() so that the loop condition in run() is already true when
			// the thread begins.
			running = true;

			thread.start();
		}
	}

	public final synchronized void stop() {
		if (thread != null) {
			// Clearing running first makes the loop exit at its next check, and the interrupt
			// makes a blocked select() return.
			running = false;
			try {
				thread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// The join ensures that run() has finished and cleared selector before thread is
				// reset to null.
				thread.join();
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			thread = null;
		}
	}

	// ///////////////////////////////////////////////////////////////
	//
	//                     Endpoint Management
	//
	// ///////////////////////////////////////////////////////////////

	public final void setEndpoint(Endpoint e) {
		endpoint = e;
	}

	public final void register(Endpoint r) {
		if (r == null) {
			Logger.error(LOG_TAG, "setEvent get null NIORunnable");
			return;
		}

		KeyInfo ki = null;
		synchronized (infoMap) {
			ki = (KeyInfo) infoMap.get(r);
		}

		if (ki == null) {
			ki = new KeyInfo();
			synchronized (infoMap) {
				infoMap.put(r, ki);
			}

			Logger.debug(LOG_TAG, "setEvent addr=" + r.getAddress() + ", info=" + ki);
		}

		// registered into the selector by the worker thread
		ki.endpoint = r;
		ki.interestOps |= SelectionKey.OP_READ;

		if (selector != null) {
			// Wakes the selector so the new endpoint is registered without waiting out the current
			// timeout.
			selector.wakeup();
		}

		// The loop starts on the first register() call.
		if (!running) {
			start();
		}
	}

	public final void unregister(Endpoint r) {
		if (r == null) {
			Logger.error(LOG_TAG, "remove get null NIORunnable");
			return;
		}

		KeyInfo ki = null;
		synchronized (infoMap) {
			// Removing the endpoint from infoMap stops re-registration; cancelling the key stops
			// the selector from reporting it.
			ki = (KeyInfo) infoMap.remove(r);
		}

		Logger.debug(LOG_TAG, "remove addr=" + r.getAddress() + ", info=" + ki);

		if (ki != null && ki.selectionKey != null) {
			ki.selectionKey.cancel();
		}
	}

	// ///////////////////////////////////////////////////////////////
	//
	//                     Worker thread
	//
	// ///////////////////////////////////////////////////////////////

	private static final String LOG_TAG = "yy-network";

	public final void run() {
		Logger.info(LOG_TAG, "NIO selector thread started");

		try {
			selector = Selector.open();
		} catch (Exception e) {
			Logger.error(LOG_TAG, "NIO selector.open", e);
			running = false;
			return;
		}

		while (running) {
			try {
				// 1. clear readyList. then add all KeyInfo to the
				// readyList.
				readyList.clear();

				// ok, this is just for thread safety...
				synchronized (infoMap) {
					Iterator iter = infoMap.values().iterator();
					while (iter.hasNext()) {
						KeyInfo ki = (KeyInfo) iter.next();
						// The copy is taken under the lock so that registering runs without
						// holding infoMap.
						readyList.add(ki);
					}
				}

				// 2. register every non-blocking channel with the selector.
				keyMap.clear();

				Iterator iter = readyList.iterator();
				while (iter.hasNext()) {
					KeyInfo ki = (KeyInfo) iter.next();

					// every one in the readyList should be linked
					// to an endpoint
					if (ki.endpoint == null) {
						Logger.warn(LOG_TAG, "info.runnable == null");
						continue;
					}

					// register time, ignore blocking mode channel
					if (ki.endpoint.isConnected() == false) {
						try {
							// A channel that is already registered gets its existing key back with
							// the interest set replaced.
							ki.selectionKey = ki.endpoint.getChannel().register(selector, ki.interestOps);
							keyMap.put(ki.selectionKey, ki);
						} catch (CancelledKeyException e) {
							// CancelledKeyException is a subclass of IllegalStateException
							synchronized (infoMap) {
								// it's already cancelled, just remove the binding
								infoMap.remove(ki.endpoint);
							}

							continue;
						} catch (ClosedChannelException e) {
							Logger.warn(LOG_TAG, "channel is closed but not removed from the map, addr=" + ki.endpoint.getAddress());
							synchronized (infoMap) {
								infoMap.remove(ki.endpoint);
							}

							continue;
						}
					} else {
						Logger.warn(LOG_TAG, "ignore blocking mode channel, addr=" + ki.endpoint.getAddress());
						continue;
					}

					// the endpoint's beat gives the select timeout
					selectTimeout = ki.endpoint.beat();
				}

				// upper layer beating
				if (endpoint != null) {
					endpoint.beat();
				}

				// 3. ask selector to do the work
				try {
					// A timeout of 0 blocks until wakeup().
					selector.select(selectTimeout);
				} catch (CancelledKeyException e) {
					// some key was cancelled meanwhile, see you in the
					// next round.
					continue;
				}

				// 4. dispatch the selected keys. reads are handled
				// in this thread.
				Iterator iter2 = selector.selectedKeys().iterator();
				while (iter2.hasNext()) {
					SelectionKey key = (SelectionKey) iter2.next();
					KeyInfo ki = (KeyInfo) keyMap.get(key);

					// just to be safe
					if (ki != null) {
						if (key.isReadable()) {
							// let the endpoint consume the incoming data
							ki.endpoint.close();
							// Keys that are not removed stay in the selected-key set in later
							// rounds.
							iter2.remove();
						}

						ki.interestOps |= SelectionKey.OP_READ;
					}
				}
			} catch (Exception e) {
				// Errors in one round are logged, and the loop continues.
				Logger.error(LOG_TAG, "NIO selector thread exception", e);
			}
		}

		running = false;
		try {
			selector.close();
		} catch (Exception e) {
			Logger.error(LOG_TAG, "NIO selector.close", e);
		}
		// Nulling selector stops register() from waking a selector whose loop has ended.
		selector = null;

		Logger.info(LOG_TAG, "NIO selector thread stopped");
	}

}
