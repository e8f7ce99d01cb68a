/*
 * Checked exception for a malformed packet, carrying the BufferUnderflowException and a fixed
 * message; code stays 0.
 */
package com.lorlator.mobile.video.packet;

import java.nio.BufferUnderflowException;

public final class ProtocolException
  extends Exception
{
  private int code = 0;
  private BufferUnderflowException cause;
  
  public ProtocolException(BufferUnderflowException cause)
  {
    super("Protocol data format is not correct");
    this.cause = cause;
  }
}
