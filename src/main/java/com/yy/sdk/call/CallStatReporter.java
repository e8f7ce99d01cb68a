/*
 * Builds one statistics record per call and reports it at most once. initStat must run before
 * getStat or sendStat. It creates a fresh CallStat, clears the sent flag, fills the record from
 * account, network and client data, and saves it through the stat manager. sendStat reports the
 * record and marks it sent, so repeated calls do nothing until the next initStat.
 */
package com.yy.sdk.call;

import android.content.Context;
import android.os.RemoteException;

import com.yy.sdk.callfacade.ServiceLocator;
import com.yy.sdk.config.ClientInfo;
import com.yy.sdk.stat.CallStat;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.Logger;
import com.yy.sdk.util.NetworkHelper;

public final class CallStatReporter {
   private Context context;
   private CallStat stat = null;
   private boolean sent = false;
   public long startTime = 0L;

   public CallStatReporter(Context context) {
      this.context = context;
   }

   public final void initStat(boolean caller) throws RemoteException {
      this.stat = new CallStat();
      this.sent = false;
      this.startTime = 0L;
      this.stat.uid = ServiceLocator.getService().getAccountInfo().getUid();
      this.stat.networkLevel = (short)NetworkHelper.getNetworkLevel(this.context);
      this.stat.clientInfo = ClientInfo.getClientInfo(this.context);
      // This is the starting end reason; later code overwrites endReason, for example PingTask
      // sets it to 4864 or 256.
      this.stat.endReason = 4608;
      this.stat.appId = ServiceLocator.getService().getAccountInfo().getAppId();
      this.stat.platform = 2;
      // callee is the inverse of the caller argument.
      this.stat.callee = !caller;
      this.stat.debugEnabled = DebugLog.enabled;
      this.stat.sessionId = ServiceLocator.getService().getStatManager().getPendingCount();
      ServiceLocator.getService().getStatManager().save(this.stat);
   }

   public final CallStat getStat() {
      return this.stat;
   }

   public final void sendStat() {
      if(!this.sent) {
         Logger.info("lorlator-call", "sendStat:" + this.stat.toString());

         try {
            ServiceLocator.getService().getStatManager().report(this.stat);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

         // The flag is set even when report throws, so a failed report is not attempted again for
         // this record.
         this.sent = true;
      }
   }
}
