/*
 * Receives a ByteBuffer payload together with an int type through onData.
 */
package com.lorlator.mobile.connection;

import java.nio.ByteBuffer;

public interface DataListener {
	void onData(int type, ByteBuffer buffer);
}
