/*
 * Enumerates six call lifecycle states, from UNKNOWN through TERMINATED.
 */
package com.yy.sdk.callfacade;

public enum CallState {
    UNKNOWN,
    INITIATING,
    CONNECTING,
    ESTABLISHED,
    RECONNECTING,
    TERMINATED
}
