package com.yy.sdk.call.data;

/**
 * the status of calls.
 */
public enum CallStatus {
    /**
     * Constants keep this order; ordinal() and values() depend on it.
     */
    UNKNOWN,
    INITIATING,
    ALERTING,
    CONNECTING,
    ESTABLISHED,
    RECONNECTING,
    RINGING,
    TERMINATED,
}
