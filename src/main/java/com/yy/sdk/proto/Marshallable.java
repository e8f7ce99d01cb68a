/*
 * Contract for objects that write themselves into a ByteBuffer, read themselves back from one, and
 * report their encoded size.
 */
package com.yy.sdk.proto;

import java.nio.ByteBuffer;

/**
 * Marshallable object.
 */
public interface Marshallable {
	
	public ByteBuffer marshal(ByteBuffer buffer);

	public void unmarshal(ByteBuffer buffer) throws ProtocolException;
	
	public int size();

}
