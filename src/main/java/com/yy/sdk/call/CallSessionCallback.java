package com.yy.sdk.call;

/**
 * Declares no methods. CallSession2 only stores a reference to it.
 */
public interface CallSessionCallback {
}
