/*
 * Front end for LBS access: it forwards transport calls to one LbsLinkdManager and starts linkd
 * lookups. login and requestLinkdIp each claim the requesting flag by compare-and-set, so only one
 * lookup runs at a time. Each then restarts a 120 s disconnect timer on the daemon handler and
 * posts an LbsGetLinkd job on the LBS handler. clearRequesting releases the flag, and disconnect
 * closes the link and cancels the timer.
 */
package com.yy.sdk.lbs;

import android.content.Context;

import com.yy.sdk.config.ClientInfo;
import com.yy.sdk.proto.PacketListener;
import com.yy.sdk.proto.Transport;
import com.yy.sdk.proto.login.LoginAuthType;
import com.yy.sdk.service.ResultListener;
import com.yy.sdk.util.DaemonThreads;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public final class LbsManager
  extends LbsStub
  implements Transport
{
  private Context context;
  /**
   * Created once, so removeCallbacks can match the same instance that was posted.
   */
  private Runnable disconnectTask = new DisconnectTask(this);
  private ClientInfo mConfig;
  private LbsLinkdManager mLbsLinkdManager;
  /**
   * Within this class, only clearRequesting sets this back to false; until then, further login and
   * requestLinkdIp calls are dropped.
   */
  private volatile AtomicBoolean requesting;
  
  public LbsManager(Context context, ClientInfo config)
  {
    this.context = context;
    this.mConfig = config;
    this.mLbsLinkdManager = new LbsLinkdManager(this.context);
    this.requesting = new AtomicBoolean(false);
  }
  
  public final void cancel(int resUri)
  {
    this.mLbsLinkdManager.cancel(resUri);
  }
  
  /**
   * Returns true only when a request was in progress, so exactly one caller sees itself ending it.
   */
  public final boolean clearRequesting()
  {
    return this.requesting.compareAndSet(true, false);
  }
  
  public final void disconnect()
  {
    Logger.debug("lorlator-lbs", "disconnect");
    this.mLbsLinkdManager.disconnect();
    Logger.verbose("lorlator-lbs", "stopDisconnectTimeout");
    DaemonThreads.getDaemonHandler().removeCallbacks(this.disconnectTask);
  }
  
  @Override
  public final void dispatch(int uri, PacketListener handler)
  {
    this.mLbsLinkdManager.dispatch(uri, handler);
  }
  
  public final LbsLinkdManager getLinkdManager()
  {
    return this.mLbsLinkdManager;
  }
  
  @Override
  public final boolean isConnected()
  {
    return this.mLbsLinkdManager.isConnected();
  }
  
  public final boolean isRequesting()
  {
    return this.requesting.get();
  }
  
  public final void login(LoginAuthType authType, ResultListener listener)
  {
    Logger.verbose("lorlator-lbs", "login");
    // A null authType returns before the flag is claimed, so the flag stays free.
    if (authType == null)
    {
      Logger.warn("lorlator-lbs", "LbsManager#login null authType");
      return;
    }
    // A concurrent call returns without notifying its listener.
    if (!this.requesting.compareAndSet(false, true))
    {
      Logger.info("lorlator-lbs", "LbsManager#login isLogining");
      return;
    }
    restartDisconnectTimer();
    DaemonThreads.getLbsHandler().post(new LbsGetLinkd(this.context, this, this.mConfig, listener, authType));
  }
  
  @Override
  public final void selectLbs(int lbsIndex)
  {
    this.mLbsLinkdManager.selectLbs(lbsIndex);
  }
  
  public final void removeDispatch(int uri, PacketListener handler)
  {
    this.mLbsLinkdManager.unregisterHandler(uri, handler);
  }
  
  public final void requestLinkdIp(ResultListener listener)
  {
    Logger.verbose("lorlator-lbs", "requestLinkdIp");
    if (!this.requesting.compareAndSet(false, true))
    {
      Logger.info("lorlator-lbs", "LbsManager#requestLinkdIp isLogining");
      return;
    }
    restartDisconnectTimer();
    // requestLinkdIp always uses COOKIE as the auth type.
    DaemonThreads.getLbsHandler().post(new LbsGetLinkd(this.context, this, this.mConfig, listener, LoginAuthType.COOKIE));
  }
  
  private void restartDisconnectTimer()
  {
    Logger.verbose("lorlator-lbs", "restartDisconnectTimeout");
    // Removing the earlier post before posting again keeps at most one disconnect pending.
    DaemonThreads.getDaemonHandler().removeCallbacks(this.disconnectTask);
    // disconnect 120 s after the latest request
    DaemonThreads.getDaemonHandler().postDelayed(this.disconnectTask, 120000L);
  }
  
  @Override
  public final boolean transmit(ByteBuffer data)
  {
    return this.mLbsLinkdManager.transmit(data);
  }
  
  @Override
  public final boolean transmitWithTag(ByteBuffer data, int tag)
  {
    return this.mLbsLinkdManager.transmitWithTag(data, tag);
  }
}
