package com.yy.sdk.linkd;

import java.nio.ByteBuffer;

/**
 * Passes the buffer and tag to resendManager, which does the sending. No connection check is made
 * here.
 */
final class SendBufferTaggedTask implements Runnable {
    final LinkdManager manager;
    final int tag;
    final ByteBuffer buffer;

    SendBufferTaggedTask(LinkdManager linkdManager, ByteBuffer byteBuffer, int tag) {
        this.manager = linkdManager;
        this.buffer = byteBuffer;
        this.tag = tag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.manager.resendManager.send(this.buffer, this.tag);
    }
}
