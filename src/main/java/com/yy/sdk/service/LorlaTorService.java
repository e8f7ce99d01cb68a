/*
 * Android Service that hosts the SDK core. onCreate requests foreground status, then builds and
 * connects an SdkService, and onBind hands that core out as the binder. onStartCommand handles
 * keep-alive, clock-tick and screen-timeout actions, then decides whether to reconnect and whether
 * to stop. The service keeps running only while the network is up, the account is logged in and
 * keep-background is set; both onStartCommand and onUnbind call stopSelf otherwise. bindCount
 * gates whether the link sender is enabled and whether an earlier connection justifies a
 * reconnect, and onDestroy releases the core and stops shared threads and the network loop.
 */
package com.yy.sdk.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.yy.sdk.callfacade.NetworkTimeouts;
import com.yy.sdk.network.NetLoop;
import com.yy.sdk.util.DaemonThreads;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.FileLogger;
import com.yy.sdk.util.Logger;
import com.yy.sdk.util.NetworkHelper;
import com.yy.sdk.power.WakeLockHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

public class LorlaTorService extends Service {

	/**
	 * Parameter signatures used to look up startForeground(int, Notification),
	 * stopForeground(boolean) and setForeground(boolean) by reflection.
	 */
	private static final Class[] startParamTypes = { int.class, Notification.class };
	private static final Class[] stopParamTypes = { boolean.class };
	private static final Class[] boolParamTypes = { boolean.class };
	/**
	 * Number of currently bound clients, raised in onBind and lowered in onUnbind.
	 */
	private AtomicInteger bindCount = new AtomicInteger();
	private Method setForegroundMethod;
	private Method startForegroundMethod;
	private Method stopForegroundMethod;
	private SdkService core;
	/**
	 * Argument arrays reused across reflective invocations.
	 */
	private Object[] boolArgs = new Object[1];
	private Object[] startArgs = new Object[2];
	private Object[] stopArgs = new Object[1];

	/**
	 * startService creates the service if it is not running. The CHECK action matches none of
	 * onStartCommand's action branches, so it only triggers the reconnect and stop checks.
	 */
	public static void checkService(Context context) {
		Intent intent = new Intent(context, LorlaTorService.class);
		intent.setAction("com.yy.sdk.service.CHECK");
		context.startService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug("lorlator-svc", "### lorlator service created.");

		if (DebugLog.enabled) {
			Logger.setLevel(2);

			FileLogger.init(this);
			DebugLog.log("lorlator-svc", "### lorlator service init.");
		} else {
			Logger.setLevel(7);
		}

		// Look up startForeground/stopForeground reflectively, falling back to setForeground.
		try {
			// If either lookup fails, both methods are cleared, so the foreground step below takes
			// the setForeground path.
			this.startForegroundMethod = getClass().getMethod("startForeground", startParamTypes);
			this.stopForegroundMethod = getClass().getMethod("stopForeground", stopParamTypes);
		} catch (NoSuchMethodException e) {
			this.stopForegroundMethod = null;
			this.startForegroundMethod = null;
			Logger.errorWithThrowable("lorlator-svc", "", e);
			try {
				this.setForegroundMethod = getClass().getMethod("setForeground", boolParamTypes);
			} catch (NoSuchMethodException e1) {
				Logger.errorWithThrowable("lorlator-svc", "", e1);
			}

		}

		// Uses startForeground with id 1024 and an empty Notification when it was found, otherwise
		// setForeground(true). Invocation failures are logged by invokeQuietly rather than thrown.
		if (this.startForegroundMethod != null) {
			this.startArgs[0] = Integer.valueOf(1024);
			this.startArgs[1] = new Notification();
			invokeQuietly(this.startForegroundMethod, this.startArgs);
		} else {
			this.boolArgs[0] = Boolean.valueOf(Boolean.TRUE.booleanValue());
			invokeQuietly(this.setForegroundMethod, this.boolArgs);
		}

		// The core is created only after the foreground request, and every other lifecycle method
		// here dereferences it.
		this.core = new SdkService(this);
		this.core.initAndConnect();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		NetworkTimeouts.applyNetworkConfig(this);

		// A null intent leaves the action empty. A non-null intent without an action gives null,
		// which the constant-first equals calls below tolerate.
		String action = "";
		if (intent != null) {
			action = intent.getAction();
		}

		if ("com.yy.sdk.service.KEEPALIVE".equals(action)) {
			Logger.debug("lorlator-svc", "[yyservice]keep-alive action!");

			// Holds a partial wake lock (type 1), which is not released in this method; it is
			// passed to the link sender as its connect listener.
			PowerManager pm = (PowerManager)getSystemService("power");
			String logUtag = "[lorlator.keepalive@" + System.currentTimeMillis() + "]";
			WakeLockHolder wakeLock = new WakeLockHolder(pm.newWakeLock(1, "lorlator.keepalive"), logUtag);
			wakeLock.acquire();
			this.core.getLinkdSender().setConnectListener(wakeLock);
		} else if ("com.yy.sdk.service.CLOCKTICK".equals(action)) {
			this.core.getSleepDetector().checkClock();
		} else if ("com.yy.sdk.service.SCREENTIMEOUT".equals(action)) {
			this.core.getScreenMonitor().onEvent(102);
		}

		boolean hasNetwork = NetworkHelper.isNetworkAvailable(this);
		boolean isConn = this.core.getLinkdSender().isConnected();
		boolean isConning = this.core.getLinkdSender().isConnecting();
		boolean hasCookie = this.core.getAccount().isLoggedIn();
		boolean keepBackup = this.core.getAccount().isKeepBackground();
		// Counts as logged in once only while at least one client is bound and the core reports a
		// connection.
		boolean loggedOnce = (this.bindCount.get() > 0) && (this.core.isConnected());
		Logger.info("lorlator-svc",
				"[yyservice]onStartCommand:" + action + ",net:" + hasNetwork + ",cookie:" + hasCookie + ",keepBg:" + keepBackup + ",bindCount:" + this.bindCount.get() + ",connected:"
						+ isConn + ",connecting:" + isConning + ",logined once:" + loggedOnce);

		// Example: network and cookie are true, keepBg is false, one client is bound, the core is
		// connected, and the link sender is neither connected nor connecting. Then doLogin is true
		// and a reconnect starts, yet the check below still stops the service because keepBg is
		// false.
		boolean doLogin = (hasNetwork) && (hasCookie) && ((keepBackup) || (loggedOnce));
		if ((doLogin) && (!isConn) && (!isConning)) {
			// Known addresses are cleared first. The wake lock covers the reconnect call and is
			// released after a delay.
			this.core.getLinkdSender().clearAddrs();
			Logger.info("lorlator-svc", "[yyservice]reconnect action start!");

			PowerManager pm = (PowerManager)getSystemService("power");
			String logUtag = "[lorlator.reconnect@" + System.currentTimeMillis() + "]";
			WakeLockHolder wakeLock = new WakeLockHolder(pm.newWakeLock(1, "lorlator.keepalive"), logUtag);
			wakeLock.acquire();
			this.core.getKeepAliveManager().reconnect(wakeLock);
			wakeLock.releaseDelayed();
		}

		// Any missing condition stops the service and returns 2 (START_NOT_STICKY), so the system
		// does not recreate it. Otherwise it returns 1 (START_STICKY).
		if ((!hasNetwork) || (!hasCookie) || (!keepBackup)) {
			Logger.info("lorlator-svc", "onStartCommand stopSelf bindCount:" + this.bindCount.get());
			stopSelf();

			return 2;
		}

		return 1;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.info("lorlator-svc", "[yyservice]onBind");

		// The link sender is enabled while at least one client is bound.
		this.bindCount.incrementAndGet();
		this.core.getLinkdSender().setEnabled(this.bindCount.get() > 0);

		return this.core;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Mirrors onBind, then applies the same three stop conditions as onStartCommand.
		this.bindCount.decrementAndGet();
		this.core.getLinkdSender().setEnabled(this.bindCount.get() > 0);

		boolean hasNetwork = NetworkHelper.isNetworkAvailable(this);
		boolean hasCookie = this.core.getAccount().isLoggedIn();
		boolean keepBackup = this.core.getAccount().isKeepBackground();
		Logger.info("lorlator-svc", "[yyservice]onUnbind,network:" + hasNetwork + ",cookie:" + hasCookie + ",keepBg:" + keepBackup);
		if ((!hasNetwork) || (!hasCookie) || (!keepBackup)) {
			Logger.info("lorlator-svc", "[yyservice]onUnbind stopSelf bindCount:" + this.bindCount.get());
			stopSelf();
		}
		// Returns the Service default, so onRebind is not requested.
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		// Releases the core before shutting down the process-wide daemon threads and the NetLoop
		// singleton.
		this.core.release();

		DaemonThreads.shutdown();
		NetLoop.getInstance().stop();

		Logger.info("lorlator-svc", "[yyservice]onDestroy.");
		super.onDestroy();
	}

	/**
	 * Invokes a reflected method on this service, logging invocation and access failures instead
	 * of propagating them.
	 */
	private void invokeQuietly(Method method, Object[] args) {
		try {
			method.invoke(this, args);
		} catch (InvocationTargetException e) {
			Logger.errorWithThrowable("lorlator-svc", "invokeMethod", e);
		} catch (IllegalAccessException e) {
			Logger.errorWithThrowable("lorlator-svc", "invokeMethod", e);
		}
	}

}
