/*
 * TimerTask that, when the timer fires, passes control back to its TimedLbsTask through
 * onTimerFired.
 */
package com.yy.sdk.lbs;

import java.util.TimerTask;

final class TimeoutTimerTask
  extends TimerTask
{
  final TimedLbsTask owner;
  
  TimeoutTimerTask(TimedLbsTask owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void run()
  {
    this.owner.onTimerFired();
  }
}
