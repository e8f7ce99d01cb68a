/*
 * Plain holder that UdpLoginHelper fills with the outcome of one UDP login.
 */
package com.lorlator.mobile.connection;

import java.net.InetSocketAddress;

public final class LoginResult {
    int sid;
    int uid;
    InetSocketAddress address;
    long costMillis;
    boolean success;
}
