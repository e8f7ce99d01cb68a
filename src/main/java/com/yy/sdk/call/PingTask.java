/*
 * Keep-alive for an active call. Each run increments the ping counter and, while onUIPing returns
 * true, posts itself again one second later. Incoming call events reset the counter through
 * CallEventBridge, so a count above 8 means more than eight runs with no event; the call is then
 * stopped with reason 9728.
 */
package com.yy.sdk.call;

import com.yy.sdk.call.data.CallFailReason;
import com.yy.sdk.call.data.CallStatus;
import com.yy.sdk.callfacade.CallManagerFacade;
import com.yy.sdk.util.Logger;

final class PingTask implements Runnable {
   final CallManager manager;

   PingTask(CallManager manager) {
      this.manager = manager;
   }

   @Override
   public final void run() {
      Logger.verbose("lorlator-call", "ping CallAlive");
      // Without a session whose sequence is positive, the run ends without rescheduling.
      if(this.manager.callSession != null && this.manager.callSession.sequence.get() > 0) {
         int pingCount = this.manager.pingCount.incrementAndGet();
         if(pingCount > 8) {
            Logger.verbose("lorlator-call", "mCallPingCount exceed CALL_PING_LIMIT: " + this.manager.callSession.sequence.get());
            this.manager.callStats.getStat().endReason = 4864;
            this.manager.stopCall(this.manager.callSession.sequence.get(), 9728);
            this.manager.notifyCallEnded();
         } else {
            if(pingCount > 2) {
               // From the third run after a reset, listeners are registered again on every run.
               this.manager.registerListeners();
            }

            // If the UI ping returns false, the call ends as a failure with reason 9984 and no
            // further ping is scheduled.
            if(!CallManagerFacade.onUIPing(this.manager.callSession.sequence.get())) {
               this.manager.callSession.stats.reason = CallFailReason.FAILURE;
               this.manager.callSession.state = CallStatus.TERMINATED;
               this.manager.callStats.getStat().endReason = 256;
               this.manager.stopCall(this.manager.callSession.sequence.get(), 9984);
               this.manager.notifyCallEnded();
            } else {
               this.manager.handler.postDelayed(this.manager.pingRunnable, 1000L);
            }
         }
      }

   }
}
