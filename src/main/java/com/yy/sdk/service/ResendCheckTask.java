package com.yy.sdk.service;

import com.yy.sdk.util.DaemonThreads;
import com.yy.sdk.util.Logger;

import java.util.Iterator;

final class ResendCheckTask
  implements Runnable {
  final TransparentTransmitter owner;

  ResendCheckTask(TransparentTransmitter paramTransparentTransmitter) {
    this.owner = paramTransparentTransmitter;
  }

  @Override
  public final void run() {
    // A single timestamp is used for the whole pass, so every message is judged against the same
    // instant.
    long l = System.currentTimeMillis();
    synchronized (this.owner.pendingSendQueue) {
      Iterator localIterator = this.owner.pendingSendQueue.iterator();
      while (localIterator.hasNext()) {
        PendingMessage localPendingMessage = (PendingMessage)localIterator.next();
        // Expiry is checked before resending, so a message past sendTime + timeout is dropped and
        // reported as STATE_ERROR instead of being sent again. Removal goes through the iterator,
        // which keeps the loop valid.
        if (localPendingMessage.sendTime + localPendingMessage.timeout < l) {
          localIterator.remove();
          this.owner.ackCallback.onPairEvent(localPendingMessage.msgId, TransparentTransmitter.STATE_ERROR);
        } else if (localPendingMessage.nextResendTime < l) {
          // Rewinds the buffer because the previous transmit left its position at the end.
          localPendingMessage.buffer.rewind();
          Logger.verbose(TransparentTransmitter.TAG, "sendCheckTask resend msgid=" + localPendingMessage.msgId);
          this.owner.transport.transmit(localPendingMessage.buffer);
          // Resends are spaced timeout / retryCount apart, using integer division. For example,
          // timeout 6000 and retryCount 3 resend every 2000 ms. retryCount must not be zero.
          localPendingMessage.nextResendTime += (long)(localPendingMessage.timeout / localPendingMessage.retryCount);
        }
      }
      // Reschedules itself every 1000 ms while anything is pending. An empty queue ends the cycle.
      if (this.owner.pendingSendQueue.isEmpty())
        this.owner.stopSendCheckTask();
      else
        DaemonThreads.getDaemonHandler().postDelayed(this.owner.checkTask, 1000L);
    }
  }
}
