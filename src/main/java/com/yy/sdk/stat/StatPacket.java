/*
 * Serializable queue entry: encoded request bytes plus the reportTime that acknowledgements echo.
 */
package com.yy.sdk.stat;

import java.io.Serializable;

public final class StatPacket implements Serializable {
    public byte[] data;
    public int timestamp;
}
