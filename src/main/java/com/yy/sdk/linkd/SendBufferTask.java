/*
 * Performs the send that LinkdManager.transmit queued onto the daemon handler thread.
 */
package com.yy.sdk.linkd;

import java.nio.ByteBuffer;

final class SendBufferTask implements Runnable {
    final LinkdManager manager;

    final ByteBuffer buffer;

    SendBufferTask(LinkdManager linkdManager, ByteBuffer byteBuffer) {
        this.manager = linkdManager;
        this.buffer = byteBuffer;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // This is checked again because linkdClient may have been cleared after transmit queued
        // the task, and in that case the buffer is dropped.
        if (this.manager.linkdClient != null) {
            this.manager.linkdClient.send(this.buffer);
        }
    }
}
