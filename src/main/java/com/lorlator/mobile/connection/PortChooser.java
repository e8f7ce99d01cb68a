/*
 * Finds a reachable UDP port on one server address by probing every configured port on a thread of
 * its own. start builds and starts the probe threads and arms a 20-second ChooseTimeoutTask. The
 * first PortProbeRunnable to succeed sets connected under lock and reports its port. If none
 * succeeds in time, the timeout reports failure. stop cancels the timeout and interrupts and joins
 * every thread.
 */
package com.lorlator.mobile.connection;

import com.lorlator.mobile.support.NetworkUtils;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.SharedThreads;
import com.lorlator.mobile.video.network.TileUtil;
import com.lorlator.mobile.videosdk.CodecConfig;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimerTask;

public class PortChooser {
	CodecConfig config;
	int port;
	boolean connected;
	// probe threads
	private ArrayList<Thread> threads = new ArrayList<Thread>();
	private Object timerLock = new Object();
	private TimerTask timeoutTask;
	// lock for the connected flag.
	Object lock = new Object();
	PortChooserCallback callback;

	public PortChooser(CodecConfig config, int port, PortChooserCallback callback) {
		this.config = config;
		this.port = port;
		this.callback = callback;
	}

	/**
	 * Builds an address from the mode value and makes one unstarted thread per formats entry,
	 * treating each entry as a port. If the address can't be built, it returns 0 and makes no
	 * threads.
	 */
	private int createProbeThreads() {
		InetAddress address;
		try {
			address = InetAddress.getByAddress(NetworkUtils.intToBytes(config.getMode()));
		} catch (UnknownHostException e) {
			Logger.warn("yy-connect", "convert IP " + config.getMode() + " to netAddr fail", e);
			return 0;
		}
		Logger.info("yy-connect", "prepare UDP for IP: " + address);

		Iterator<Integer> it = config.getFormats().iterator();
		while (it.hasNext()) {
			int port = ((Integer)it.next()).intValue();
			Logger.info("yy-connect", "port: " + port);

			InetSocketAddress socketAddress = new InetSocketAddress(address, port);
			PortProbeRunnable runnable = new PortProbeRunnable(this, new TileUtil(socketAddress));
			Thread t = new Thread(runnable);
			t.setName(socketAddress.toString());
			threads.add(t);
		}

		return threads.size();
	}

	public final void start() {
		// Clearing threads and the timer from any earlier run first means the old probes are
		// finished before connected is reset.
		stop();

		connected = false;

		synchronized (threads) {
			// With no ports or a bad address, it returns here without arming the timeout, so no
			// failure callback is ever made.
			if (createProbeThreads() <= 0) {
				Logger.error("yy-connect", "prepare return empty");
				return;
			}
			for (Thread t : threads) {
				t.start();
			}
		}
		synchronized (timerLock) {
			// The null check keeps only one timeout pending. stop has just cleared it, so a new
			// one is normally scheduled.
			if (timeoutTask == null) {
				timeoutTask = new ChooseTimeoutTask(this);
				SharedThreads.getTimer().schedule(timeoutTask, 20000L);
			}
		}
	}

	/**
	 * Blocks until every interrupted probe thread has returned. An interrupt during join is only
	 * printed, and the loop goes on to the next thread.
	 */
	public final void stop() {
		cancelTimeout();
		synchronized (threads) {
			for (Thread t : threads) {
				t.interrupt();
			}
			for (Thread t : threads) {
				try {
					t.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			threads.clear();
		}
	}

	final void cancelTimeout() {
		synchronized (timerLock) {
			if (timeoutTask != null) {
				timeoutTask.cancel();
				timeoutTask = null;
			}
		}
	}
}
