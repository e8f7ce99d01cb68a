package com.yy.sdk.call;

import java.nio.ByteBuffer;

/**
 * Handler for one kind of incoming call message.
 */
interface MessageHandler {
    /**
     * Reads one message from bb; every handler shown drops the message without a reply when
     * decoding fails.
     */
    void handle(ByteBuffer bb, String fromName);
}
