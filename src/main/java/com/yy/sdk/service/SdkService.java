/*
 * Acts as the client-facing service object that builds the account, LBS, linkd, call, reconnect,
 * fetch, stats, transparent-message and user-query components and wires their listeners together.
 * login() chooses between a cookie reconnect and a full LBS login. Results return through
 * LinkConnectCallback, CookieConnectCallback and onConnStatChanged. These share the
 * package-private connected, retryCount, loginType and callback fields and report to the
 * SdkClientListener set by login. release() and onKicked() tear everything down in the same order:
 * reconnect off, daemon threads, LBS, linkd, then the net loop.
 */
package com.yy.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.yy.sdk.config.AccountInfo;
import com.yy.sdk.config.ClientInfo;
import com.yy.sdk.config.LoginInfo;
import com.yy.sdk.call.ServiceCallManager;
import com.yy.sdk.call.ICallManager;
import com.yy.sdk.callfacade.NetworkTimeouts;
import com.yy.sdk.lbs.ILbs;
import com.yy.sdk.lbs.LbsManager;
import com.yy.sdk.linkd.ConnStatListener;
import com.yy.sdk.linkd.LinkdManager;
import com.yy.sdk.linkd.LinkdStateListener;
import com.yy.sdk.linkd.StatusInfo;
import com.yy.sdk.power.ScreenMonitor;
import com.yy.sdk.power.SleepDetector;
import com.yy.sdk.network.NetLoop;
import com.yy.sdk.proto.fetch.FetchManager;
import com.yy.sdk.proto.login.LoginAuthType;
import com.yy.sdk.stat.IStatManager;
import com.yy.sdk.stat.StatManager;
import com.yy.sdk.util.CallStateListener;
import com.yy.sdk.util.DaemonThreads;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.FileLogger;
import com.yy.sdk.util.Logger;
import com.yy.sdk.util.NetworkHelper;

import java.io.File;
import java.io.IOException;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SdkService extends YYClientStub
  implements LinkdStateListener, ConnStatListener, UserStateCallback
{
  Context context;
  /**
   * Holds the login settings read throughout: credentials, cookie, keepBackground and
   * broadcastAction.
   */
  ClientInfo account;
  private LbsManager lbsManager;
  private ScreenMonitor screenMonitor;
  private SleepDetector sleepDetector;
  /**
   * The package-private linkd manager is used directly by both connect callbacks to retry.
   */
  LinkdManager linkdSender;
  private ServiceCallManager callManager;
  /**
   * Kept package-private so LinkConnectCallback can switch reconnect on or off after its final
   * failure.
   */
  Reconnector reconnector;
  private FetchManager fetchManager = null;
  private StatManager statManager;
  private CallStateListener phoneStateListener;
  private EventCallback listener;
  private TransparentTransmitter transmitter;
  private UserStateQuerier userQuerier;
  /**
   * Guards connectTimeoutTask, which login() creates and onConnStatChanged() cancels, possibly on
   * different threads.
   */
  private Object timerLock = new Object();
  private TimerTask connectTimeoutTask;
  /**
   * Set true each time the client is told onConnected. It is read on disconnect and after the
   * final connect failure to decide whether to reconnect.
   */
  AtomicBoolean connected = new AtomicBoolean(false);
  /**
   * Stays null until login(). Every client notification checks it first, so events before login
   * are dropped.
   */
  SdkClientListener callback;
  /**
   * Taken from the auth code in login(). The callbacks pass it to connectWithLbs and the
   * Reconnector also receives a copy.
   */
  LoginAuthType loginType = null;
  /**
   * A failure counter shared by both connect callbacks. It is reset by login() and by
   * LinkConnectCallback after its third failure.
   */
  int retryCount = 0;
  /**
   * One instance is reused for every linkd and LBS connect, so all of them share a single retry
   * count.
   */
  ResultListener linkdCallback = new LinkConnectCallback(this);

  static void notifyResult(ResultListener listener)
  {
    try {
      // A RemoteException from the listener is only logged, so callers never see it.
      listener.onCode(13);
    } catch (RemoteException e) {
      Logger.debugWithThrowable("lorlator-svc", "notifyResult", e);
    }
  }

  static void sendTransmitterBroadcast(SdkService service, String userId, String message, int messageId, int result)
  {
    Logger.verbose("lorlator-svc", "sendTrasmitterBroadcast ");
    // Without a broadcastAction, set through setKeepBackground, nothing is sent and only an error
    // is logged.
    if (!TextUtils.isEmpty(service.account.getLoginInfo().broadcastAction)) {
      Intent intent = new Intent(service.account.getLoginInfo().broadcastAction);
      // An empty message selects a delivery-result broadcast carrying id and result. Otherwise the
      // intent carries the sender's user id and text.
      if (TextUtils.isEmpty(message)) {
        intent.putExtra("message_id", messageId);
        intent.putExtra("message_res", result);
      } else {
        intent.putExtra("user_id", userId);
        intent.putExtra("message_value", message);
      }
      // Limiting the intent to this app's package keeps the broadcast from reaching other apps.
      intent.setPackage(service.context.getPackageName());
      Logger.info("lorlator-svc", "sending incoming call broadcast to package:" + service.context.getPackageName());
      service.context.sendBroadcast(intent);
    } else {
      Logger.error("lorlator-svc", "sendTrasmitterBroadcast but no way");
    }
  }

  /**
   * Construction order matters. Linkd needs account, LBS and screenMonitor, and the call manager needs
   * linkd. The querier registers its listener on linkd inside its own constructor, so it must come
   * after linkd.
   */
  public SdkService(Context context)
  {
    this.context = context;
    this.account = new ClientInfo(context);
    this.lbsManager = new LbsManager(context, this.account);
    this.screenMonitor = new ScreenMonitor(context);
    this.sleepDetector = new SleepDetector(this.context, this.screenMonitor);
    this.linkdSender = new LinkdManager(context, this.account, this.lbsManager, this.screenMonitor);
    // This service receives linkd connection-state and state callbacks, and screen changes are
    // forwarded to linkd.
    this.linkdSender.addConnStatListener(this);
    this.linkdSender.setStateListener(this);
    this.screenMonitor.setListener(this.linkdSender);
    this.callManager = new ServiceCallManager(context, this.account);
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    this.callManager.setPeerType(ClientInfo.getAppPlatform(context));
    this.callManager.setResolution(metrics.widthPixels, metrics.heightPixels);
    this.callManager.setLinkd(this.linkdSender);
    this.reconnector = new Reconnector(this.context, this.linkdSender);
    this.fetchManager = new FetchManager(this.linkdSender, this.account);
    this.statManager = new StatManager(this.context, this.linkdSender);
    this.phoneStateListener = new CallStateListener();
    ((TelephonyManager)this.context.getSystemService("phone")).listen(this.phoneStateListener, 32);
    // The forwarder wraps this service and becomes the event listener the transmitter reports to.
    this.listener = new ListenerForwarder(this);
    this.transmitter = new TransparentTransmitter(this.account, this.linkdSender, this.callManager, this.listener);
    this.userQuerier = new UserStateQuerier(this.account, this.linkdSender, this.callManager, this);
  }

  @Override
  public final AccountInfo getAccountInfo() {
    return this.account;
  }

  @Override
  public final ILbs getLbs() {
    return this.lbsManager;
  }

  @Override
  public final StatusInfo getStatusInfo() {
    return this.linkdSender;
  }

  @Override
  public final ICallManager getCallManager() {
    return this.callManager;
  }

  public final void initAndConnect() {
    // An automatic connect happens only for a logged-in account that asked to stay in the
    // background.
    boolean autoConnect = (this.account.isLoggedIn()) && (this.account.getLoginInfo().keepBackground);
    if ((autoConnect) && (NetworkHelper.isNetworkAvailable(this.context))) {
      Logger.verbose("lorlator-svc", "[client]connect linkd when init()...");
      this.linkdSender.connectWithCallback(this.linkdCallback);
    }
    // Sleep monitoring starts even without a network, though the connect above needs one.
    if (autoConnect)
      this.sleepDetector.startMonitoring();
  }

  public final void disconnect()
  {
    // Only sleep monitoring stops here. Closing LBS, linkd and the net loop is left to release().
    this.sleepDetector.stopMonitoring();
  }

  public final SleepDetector getSleepDetector()
  {
    return this.sleepDetector;
  }

  public final ScreenMonitor getScreenMonitor()
  {
    return this.screenMonitor;
  }

  public final Reconnector getKeepAliveManager()
  {
    return this.reconnector;
  }

  public final boolean isConnected()
  {
    return this.connected.get();
  }

  public final ClientInfo getAccount()
  {
    return this.account;
  }

  public final LinkdManager getLinkdSender()
  {
    return this.linkdSender;
  }

  @Override
  public final void release()
  {
    // connected and reconnect are cleared before teardown. A state-0 event raised by disconnect
    // then computes no reconnect in onStateChanged.
    this.connected.set(false);
    this.reconnector.setReconnectEnabled(false);
    this.sleepDetector.stopMonitoring();
    // Saving keepBackground false means a later initAndConnect() will not auto-connect.
    this.account.getLoginInfo().keepBackground = false;
    this.account.getLoginInfo().broadcastAction = null;
    this.account.getLoginInfo().save();
    // Daemon threads stop before LBS and linkd are closed, which also ends any pending resend or
    // timeout tasks scheduled on them.
    DaemonThreads.shutdown();
    this.lbsManager.disconnect();
    this.linkdSender.disconnect();
    NetLoop.getInstance().stop();
  }

  @Override
  public final void setDebug(boolean enabled)
  {
    DebugLog.enabled = enabled;
    // Enabling also starts the file logger. Disabling only raises the log level and leaves the
    // file logger alone.
    if (enabled) {
      FileLogger.init(this.context);
      DebugLog.log("lorlator-svc", "### lorlator service debug enabled.");
      Logger.setLevel(2);
      return;
    }
    Logger.setLevel(6);
  }

  @Override
  public final void login(String appId, String appSecret, int lbsIndex, int authCode, String name, String sessionToken, SdkClientListener listener)
  {
    // If lbsIndex differs from the LBS linkd's conn state, LBS is switched to it before anything
    // else.
    if (this.lbsManager.getLinkdManager().getLbsIndex() != lbsIndex) {
      Logger.error("lorlator-svc", "LBS environment changed to:" + lbsIndex);
      this.lbsManager.selectLbs(lbsIndex);
    }
    // The per-login state is reset: a fresh failure budget of three, connected false so an early
    // failure is not treated as a prior connection, and the auth type shared with the Reconnector.
    this.loginType = LoginAuthType.fromCode(authCode);
    this.retryCount = 0;
    this.callback = listener;
    this.connected.set(false);
    this.reconnector.loginType = this.loginType;
    // While an LBS request is in flight, no connect starts. The new credentials are stored in
    // LoginInfo and the method returns.
    if (this.lbsManager.isRequesting()) {
      Logger.info("lorlator-svc", "[client]lbs is logining. set login parameters and wait for response");
      LoginInfo loginInfo = this.account.getLoginInfo();
      loginInfo.appIdStr = appId;
      loginInfo.appSecret = appSecret;
      loginInfo.name = name;
      return;
    }
    // appId, appSecret and name must be non-null because equals is called on them. Same
    // credentials report connected without reconnecting. Different ones tear down as release()
    // does, then fall through to a fresh login.
    if (this.linkdSender.isConnected()) {
      LoginInfo loginInfo = this.account.getLoginInfo();
      if ((appId.equals(loginInfo.appIdStr)) && (appSecret.equals(loginInfo.appSecret)) && (name.equals(loginInfo.name))) {
        Logger.info("lorlator-svc", "[client]linkd is already connected.");
        // With no client callback the method still returns without reconnecting, and connected
        // stays false.
        if (this.callback != null)
          try {
            this.connected.set(true);
            this.callback.onConnected();
            return;
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        return;
      }
      Logger.info("lorlator-svc", "[client] login with another account");
      this.reconnector.setReconnectEnabled(false);
      this.sleepDetector.stopMonitoring();
      this.account.getLoginInfo().keepBackground = false;
      this.account.getLoginInfo().broadcastAction = null;
      this.account.getLoginInfo().save();
      this.lbsManager.disconnect();
      this.linkdSender.disconnect();
    }
    // When there is no network the client is told through onStateChanged(1) and no connect or
    // timeout task is started.
    if (!NetworkHelper.isNetworkAvailable(this.context)) {
      Logger.warn("lorlator-svc", "[client]login fail due to no network.");
      if (this.callback != null) {
        try {
          this.callback.onStateChanged(1);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    } else if (this.linkdSender.isConnecting()) {
      Logger.warn("lorlator-svc", "[client]linkd is connecting, wait for the response.");
      LoginInfo loginInfo = this.account.getLoginInfo();
      // Identical credentials just wait for the connect in progress. Different ones abort it,
      // store the new credentials and start a full LBS login.
      if ((appId.equals(loginInfo.appIdStr)) && (appSecret.equals(loginInfo.appSecret)) && (name.equals(loginInfo.name))) {
        return;
      }
      this.linkdSender.disconnect();
      loginInfo.appIdStr = appId;
      loginInfo.appSecret = appSecret;
      loginInfo.name = name;
      this.linkdSender.connectWithLbs(this.loginType, this.linkdCallback);
    } else {
      synchronized (this.timerLock)
      {
        // Only one timeout task exists at a time. A repeated login keeps the existing task until
        // any connection-state change cancels it.
        if (this.connectTimeoutTask == null) {
          this.connectTimeoutTask = new PeriodicTask(this, this.linkdCallback);
          DaemonThreads.getTimer().schedule(this.connectTimeoutTask, NetworkTimeouts.pingTimeout);
        }
      }
      LoginInfo loginInfo = this.account.getLoginInfo();
      // A stored cookie is reused only with identical credentials, through a
      // CookieConnectCallback. Otherwise the credentials are stored first, because the LBS login
      // reads them from LoginInfo.
      if ((loginInfo.cookie != null) && (appId.equals(loginInfo.appIdStr)) && (appSecret.equals(loginInfo.appSecret)) && (name.equals(loginInfo.name))) {
        this.linkdSender.connectWithCallback(new CookieConnectCallback(this));
      } else {
        loginInfo.appIdStr = appId;
        loginInfo.appSecret = appSecret;
        loginInfo.name = name;
        this.linkdSender.connectWithLbs(this.loginType, this.linkdCallback);
      }
    }
  }

  @Override
  public final void setKeepBackground(boolean keepBackground, String broadcastAction)
  {
    Logger.debug("lorlator-svc", "[client]set keep background=" + keepBackground);
    // Saved immediately. keepBackground drives auto-connect and reconnect decisions, and
    // broadcastAction is read by sendTransmitterBroadcast.
    this.account.getLoginInfo().keepBackground = keepBackground;
    this.account.getLoginInfo().broadcastAction = broadcastAction;
    this.account.getLoginInfo().save();
  }

  @Override
  public final boolean isKeepBackground()
  {
    boolean keepBackground = this.account.getLoginInfo().keepBackground;
    Logger.debug("lorlator-svc", "[client]isKeepBackground:" + keepBackground + ",broadcast:" + this.account.getLoginInfo().broadcastAction);
    return keepBackground;
  }

  @Override
  public final void onConnStatChanged(int state)
  {
    Logger.debug("lorlator-svc", "[client]linkd state changes:" + state);
    synchronized (this.timerLock) {
      // Any state change cancels the login timeout, so it fires only if linkd reports nothing
      // within pingTimeout.
      if (this.connectTimeoutTask != null) {
        this.connectTimeoutTask.cancel();
        this.connectTimeoutTask = null;
      }
    }
    LorlaTorService.checkService(this.context);

    // State 2 disables reconnect because the link is up, starts sleep monitoring, hangs up any
    // call and then reports connected.
    if (state == 2) {
      this.reconnector.setReconnectEnabled(false);
      this.sleepDetector.startMonitoring();
      this.callManager.hangUpCall();

      if (this.callback != null) {
        try {
          this.connected.set(true);
          this.callback.onConnected();
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    } else if (state == 0) {
      // Reconnect when background mode is on or the client had been connected. For example,
      // keepBackground false after release() gives false. States other than 2 and 0 only cancel
      // the timeout and check the service.
      boolean shouldReconnect = (this.account.getLoginInfo().keepBackground) || (this.connected.get());
      Logger.debug("lorlator-svc", "[client]should reconnect:" + shouldReconnect);
      this.reconnector.setReconnectEnabled(shouldReconnect);
      if (this.callback != null)
        try {
          this.callback.onDisconnected();
        } catch (RemoteException e) {
          e.printStackTrace();
        }
    }
  }

  @Override
  public final void onKicked() {
    Logger.error("lorlator-svc", "[client]you are global kicked off :(");
    // The marker file is created in the app's files directory, and a failure to create it is only
    // printed.
    File kickedMarker = new File(this.context.getFilesDir(), "lorlator_kicked");
    try {
      kickedMarker.createNewFile();
    } catch (IOException e) {
      e.printStackTrace();
    }

    // Unlike release(), which resets two fields, this clears the whole login info, so no cookie or
    // credentials remain for a later login.
    this.account.getLoginInfo().clear();

    this.connected.set(false);
    this.reconnector.setReconnectEnabled(false);
    this.sleepDetector.stopMonitoring();
    DaemonThreads.shutdown();
    this.lbsManager.disconnect();
    this.linkdSender.disconnect();
    NetLoop.getInstance().stop();

    // The client hears of the kick only after teardown has finished.
    if (this.callback != null)
      try {
        this.callback.onKicked();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
  }

  @Override
  public final int sendTransparentMsg(String userId, String msg)
  {
    // The full message text is written to the info log before it is handed on.
    Logger.info("lorlator-svc", "transmitMsg userId=" + userId + ", msg=" + msg);
    // The return value is whatever the transmitter gives for this send.
    return this.transmitter.sendTransparentMsg(userId, msg);
  }

  @Override
  public final void onUserStateChanged(String user, int status) {
    // User-query results reach the client as onNamedValue. They are dropped if login() has not set
    // a callback.
    if (this.callback != null)
      try {
        this.callback.onNamedValue(user, status);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
  }

  @Override
  public final void queryUser(String user)
  {
    this.userQuerier.queryUser(user);
  }

  @Override
  public final void queryAppUsers(int[] uids, AppUserQueryListener listener)
  {
    // The query is answered asynchronously through the given listener.
    this.fetchManager.fetch(uids, listener);
  }

  @Override
  public final IStatManager getStatManager()
  {
    return this.statManager;
  }
}
