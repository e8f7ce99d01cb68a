/*
 * When a session exists, calls ServiceCallManager.onUIAliveTimeout while holding that session's
 * monitor.
 */
package com.yy.sdk.call;

final class ReleaseTask implements Runnable {
   final ServiceCallManager client;

   ReleaseTask(ServiceCallManager client) {
      this.client = client;
   }

   @Override
   public final void run() {
      if(this.client.session != null) {
         synchronized(this.client.session) {
            ServiceCallManager.onUIAliveTimeout(this.client);
         }
      }

   }
}
