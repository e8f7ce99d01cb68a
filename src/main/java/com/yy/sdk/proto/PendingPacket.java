/*
 * One sent packet awaiting its response uri, with millisecond send time, timeout and next resend
 * time, all used by ResendCheckTask.
 */
package com.yy.sdk.proto;

import java.nio.ByteBuffer;

final class PendingPacket {
    public ByteBuffer buffer;
    public int resUri;
    public long sendTime;
    // 超时时间
    public int timeout;
    // 重发间隔 = 超时时间 / 该除数
    public int resendDivisor;
    // 下次重发时间
    public long nextResendTime;
}
