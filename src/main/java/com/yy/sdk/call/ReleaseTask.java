package com.yy.sdk.call;

final class ReleaseTask implements Runnable {
   final CallManager3 client;

   ReleaseTask(CallManager3 client) {
      this.client = client;
   }

   @Override
   public final void run() {
      // Release runs under the session's lock; with no session there is nothing to do.
      if(this.client.session != null) {
         synchronized(this.client.session) {
            CallManager3.onUIAliveTimeout(this.client);
         }
      }

   }
}
