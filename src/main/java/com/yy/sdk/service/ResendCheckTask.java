/*
 * Sweeps TransparentTransmitter.pendingSendQueue once per run while holding the queue's lock. It
 * drops and reports expired messages and resends those whose resend time has passed. It reposts
 * itself every second through the daemon handler until the queue is empty.
 */
package com.yy.sdk.service;

import com.yy.sdk.util.DaemonThreads;
import com.yy.sdk.util.Logger;

import java.util.Iterator;

final class ResendCheckTask
  implements Runnable {
  final TransparentTransmitter owner;

  ResendCheckTask(TransparentTransmitter owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    long now = System.currentTimeMillis();
    synchronized (this.owner.pendingSendQueue) {
      Iterator pending = this.owner.pendingSendQueue.iterator();
      while (pending.hasNext()) {
        PendingMessage message = (PendingMessage)pending.next();
        // A message expires once sendTime + timeout is in the past. It is removed through the
        // iterator so the sweep can continue, and its id is reported with STATE_ERROR.
        if (message.sendTime + message.timeout < now) {
          pending.remove();
          this.owner.ackCallback.onPairEvent(message.msgId, TransparentTransmitter.STATE_ERROR);
        } else if (message.nextResendTime < now) {
          message.buffer.rewind();
          Logger.verbose(TransparentTransmitter.TAG, "sendCheckTask resend msgid=" + message.msgId);
          this.owner.transport.transmit(message.buffer);
          // The next resend moves forward by timeout / retryCount. For example, with timeout 6000
          // and retryCount 3, resends come about every 2000 ms until expiry.
          message.nextResendTime += message.timeout / message.retryCount;
        }
      }
      // The decision is made inside the lock, so a message queued during the sweep is either
      // already in the queue here or waits for the next run.
      if (this.owner.pendingSendQueue.isEmpty())
        this.owner.stopSendCheckTask();
      else
        DaemonThreads.getDaemonHandler().postDelayed(this.owner.checkTask, 1000L);
    }
  }
}
