/*
 * Callback contract receiving a uri and its payload buffer.
 */
package com.lorlator.mobile.video.packet;

import java.nio.ByteBuffer;

public abstract interface UriHandler
{
  public abstract void dispatch(int uri, ByteBuffer payload);
}
