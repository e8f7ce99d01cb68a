package com.yy.sdk.call;

/**
 * Declares no methods. ClientCallSession only stores a reference to it.
 */
public interface CallSessionCallback {
}
