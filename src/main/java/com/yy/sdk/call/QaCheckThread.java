/*
 * Background thread that wakes about every 500 ms on the manager's waitLock and then has the
 * manager age, resend or expire pending requests. startChecking starts it only when not already
 * running; stopChecking clears the flag and interrupts the wait.
 */
package com.yy.sdk.call;

final class QaCheckThread
  extends Thread
{
  final QaManager manager;
  boolean running = false;
  
  QaCheckThread(QaManager manager)
  {
    this.manager = manager;
  }
  
  @Override
  public final void run()
  {
    while (this.running)
    {
      synchronized (this.manager.waitLock)
      {
        try
        {
          this.manager.waitLock.wait(500L);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
      }
      this.manager.checkTimeouts();
    }
  }
  
  public final void startChecking()
  {
    if (!this.running)
    {
      this.running = true;
      start();
    }
  }
  
  public final void stopChecking()
  {
    this.running = false;
    try
    {
      // Interrupting breaks a wait in progress, so the loop runs checkTimeouts once more and then
      // sees running is false.
      interrupt();
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
