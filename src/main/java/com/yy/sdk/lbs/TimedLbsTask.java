/*
 * Base for LBS jobs posted to a handler. run ensures a connection to an LBS exists and passes the
 * outcome to onCheck. Subclasses can arm a one-shot timeout on the shared daemon Timer that calls
 * onTimerFired. scheduleTimeout and cancelTimeout both lock timerLock, so at most one timeout task
 * is held at a time.
 */
package com.yy.sdk.lbs;

import android.content.Context;
import android.os.RemoteException;

import com.yy.sdk.service.ResultListener;
import com.yy.sdk.util.DaemonThreads;

import java.util.TimerTask;

public abstract class TimedLbsTask
  implements Runnable
{
  protected Context context;
  protected LbsManager manager;
  private Object timerLock = new Object();
  private TimerTask timeoutTask;
  
  public TimedLbsTask(Context context, LbsManager manager)
  {
    this.context = context;
    this.manager = manager;
  }
  
  /**
   * A code of 200 calls onDone, and any other code calls onCode with it. A RemoteException is
   * printed and not rethrown.
   */
  protected static void notifyResult(ResultListener listener, int code)
  {
    try
    {
      if (code == 200)
      {
        listener.onDone();
        return;
      }
      listener.onCode(code);
      return;
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
  }
  
  @Override
  public void run()
  {
    // connectLbs is tried only when isConnected2 is false. onCheck receives 10 when both fail and
    // 0 otherwise.
    onCheck((!this.manager.getLinkdManager().isConnected2()) && (!this.manager.getLinkdManager().connectLbs()) ? 10 : 0);
  }
  
  protected final void scheduleTimeout(long delayMs)
  {
    synchronized (this.timerLock)
    {
      // While a timeout is held, another call is ignored and does not reschedule. The field is
      // cleared only by cancelTimeout.
      if (this.timeoutTask == null)
      {
        this.timeoutTask = new TimeoutTimerTask(this);
        DaemonThreads.getTimer().schedule(this.timeoutTask, delayMs);
      }
    }
  }
  
  protected final void cancelTimeout()
  {
    synchronized (this.timerLock)
    {
      if (this.timeoutTask != null)
      {
        this.timeoutTask.cancel();
        this.timeoutTask = null;
      }
    }
  }
  
  protected abstract int onCheck(int networkState);
  
  protected abstract void onTimerFired();
}
