/*
 * Callback that receives a packet's code, its buffer, and whether it is a response.
 */
package com.yy.sdk.proto;

import java.nio.ByteBuffer;

public interface PacketListener {

    void onMessage(int pcode, ByteBuffer buffer, boolean response);
}
