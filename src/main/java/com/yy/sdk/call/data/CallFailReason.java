/*
 * Seven constants naming why a call ended; UNKNOWN has ordinal 0.
 */
package com.yy.sdk.call.data;

/**
 * 呼叫的详细结束原因
 */
public enum CallFailReason {
    UNKNOWN,
    CANCELED,
    DENIED,
    FAILURE,
    HUNG_UP,
    NO_ANSWER,
    BUSY,
}
