/*
 * Implements the public client. login stores the credentials and, if the service is not yet bound,
 * binds it and leaves ServiceBoundCallback to send the login once binding completes. Service
 * events come back through LinkdStateCallback, which updates started and posts notifier Runnables
 * to mainHandler; those Runnables read listener, so every ClientListener call made by them runs on
 * the main thread. Group joining is refused while CallManager reports an active call, and the
 * attempt is tracked by the joiningGroup flag.
 */
package com.yy.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.yy.sdk.call.CallManager;
import com.yy.sdk.callfacade.CallSession;
import com.yy.sdk.callfacade.ServiceBindListener;
import com.yy.sdk.callfacade.ServiceLocator;
import com.yy.sdk.group.GroupCall;
import com.yy.sdk.linkd.StatusInfo;
import com.yy.sdk.service.SdkClientListener;
import com.yy.sdk.util.Logger;
import com.yy.sdk.util.NetworkHelper;

public final class SdkClientImpl implements SdkClient {
	Context context;
	/**
	 * Package-visible so the notifier Runnables can read it when they run; while it is null, their
	 * events are dropped.
	 */
	ClientListener listener;
	Handler mainHandler;
	/**
	 * Set when the service reports a connection, and cleared on a kick, a state change or a failed
	 * login call; isConnected checks it before asking the service.
	 */
	boolean started;

	private LoginType loginType;
	private String account;
	private String password;
	private String sessionToken;
	private ClientType clientType;

	private boolean joiningGroup = false;

	public SdkClientImpl(Context ctx) {
		this.context = ctx;
		mainHandler = new Handler(Looper.getMainLooper());
		started = false;
		clientType = ClientType.TYPE_PUSHLISHED;
	}

	void postError(final ErrorCode err) {
		mainHandler.post(new ErrorNotifier(this, err));
	}

	/**
	 * Requires login to have run first, since loginType is dereferenced. A RemoteException clears
	 * started and reports E_UNKNOWN through the main handler.
	 */
	final void sendLogin() {
		int appType;
		if (clientType == ClientType.TYPE_TEST) {
			appType = 1;
		} else {
			appType = 2;
		}
		try {
			ServiceLocator.getService().login(account, password, appType,
					loginType.getValue(), loginKey, sessionToken, linkdListener);
		} catch (RemoteException e) {
			e.printStackTrace();
			started = false;
			postError(ErrorCode.E_UNKNOWN);
		}
	}

	private String loginKey;

	@Override
	public final void login(String accountName, String accountPasswd,
			LoginType type, String userData) {
		account = accountName;
		password = accountPasswd;
		loginType = type;
		loginKey = userData;
		// Each login drops any earlier session token.
		sessionToken = null;
		if (ServiceLocator.isBound()) {
			sendLogin();
			Logger.info("lorlator-client", "[client]login:" + userData
					+ ",already bound.");
		} else {
			// login is sent once the service is bound
			ServiceLocator.setBindCallback(bindCallback);
			// The callback is registered before binding so the bound event reaches it.
			ServiceLocator.bindService(context);
			Logger.info("lorlator-client", "[client]login:" + userData
					+ ",start bind...");
		}
	}

	/**
	 * Returns true only when getConnState returns 2; a null session or a RemoteException leaves
	 * status at 0, which gives false.
	 */
	private static boolean isLinkdConnected() {
		StatusInfo sessionInfo = ServiceLocator.getSession();
		int status = 0;
		if (sessionInfo != null) {
			try {
				status = sessionInfo.getConnState();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		boolean connected = ((status == 2) ? true : false);
		return connected;
	}

	@Override
	public final void setListener(ClientListener l) {
		this.listener = l;
	}

	@Override
	public final boolean isConnected() {
		boolean connected = false;
		if (!started) {
			Logger.info("lorlator-client", "[client]SDK is not started.");
		} else {
			connected = isLinkdConnected();
			Logger.info("lorlator-client",
					"[client]linkd is connected:" + connected);
		}
		return connected;
	}

	@Override
	public final void stop() {
		if (listener != null) {
			listener.onStopped();
		}
	}

	/**
	 * Field initializers run before the constructor body, so both callbacks exist from
	 * construction, and the same instances serve every login.
	 */
	private final ServiceBindListener bindCallback = new ServiceBoundCallback(
			this);
	private SdkClientListener linkdListener = new LinkdStateCallback(this);

	@Override
	public final CallSession joinGroupChat(String groupId) {
		GroupCall call = null;
		if (CallManager.getInstance(context).isCallActive()) {
			Logger.error("lorlator-client",
					"[yymobilesdk]join groupchat failed due to 1v1 calling.");
		} else {
			// The flag is raised before start and lowered again if start fails, so a failed join
			// returns null and isJoiningGroup reads false.
			joiningGroup = true;
			call = new GroupCall(context, mainHandler, groupId);
			if (!call.start()) {
				call = null;
				joiningGroup = false;
			}
		}
		return call;
	}

	@Override
	public final void setClientType(ClientType internal) {
		this.clientType = internal;
	}

	@Override
	public final void cancelGroupChat() {
		joiningGroup = false;
	}

	@Override
	public final boolean isJoiningGroup() {
		return joiningGroup;
	}

	@Override
	public final void refreshListener() {
		if (this.listener != null) {
			ClientListener l = this.listener;
		}
	}

	/**
	 * The application hears of an incoming call through onStopped.
	 */
	@Override
	public final void onIncomingCall() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onStopped();
				}
			}
		});
	}

	@Override
	public final void notifyMissedCall() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					// A missed call reaches the listener as onNotify with a null user id.
					listener.onNotify(null, "missed call");
				}
			}
		});
	}

	@Override
	public final boolean isOutsideBusy() {
		// True whenever NetworkHelper reports that the phone is not idle.
		return !NetworkHelper.isPhoneIdle(context);
	}
}
