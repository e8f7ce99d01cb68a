/*
 * Row or column kind carried in a parity packet's type field.
 */
package com.lorlator.mobile.mediasdk.fec;

public final class FecPacketType {
    public static int TYPE_COL = 1;
    public static int TYPE_ROW = 0;
}
