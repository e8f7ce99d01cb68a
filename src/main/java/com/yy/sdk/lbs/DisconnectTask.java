/*
 * Runnable posted on the daemon handler that closes the LBS link through the manager's disconnect,
 * which also removes any further pending post of this task.
 */
package com.yy.sdk.lbs;

import com.yy.sdk.util.Logger;

final class DisconnectTask
  implements Runnable
{
  final LbsManager manager;
  
  DisconnectTask(LbsManager manager)
  {
    this.manager = manager;
  }
  
  @Override
  public final void run()
  {
    Logger.debug("lorlator-lbs", "mDisconnectTask run()");
    this.manager.disconnect();
  }
}
