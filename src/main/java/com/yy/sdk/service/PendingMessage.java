/*
 * Holds one queued outgoing message with the timing fields that ResendCheckTask uses to resend or
 * expire it.
 */
package com.yy.sdk.service;

import java.nio.ByteBuffer;

final class PendingMessage
{
  public ByteBuffer buffer;
  public int msgId;
  public long nextResendTime;
  public long sendTime;
  public int timeout;
  public int type;
  public int retryCount;
}
