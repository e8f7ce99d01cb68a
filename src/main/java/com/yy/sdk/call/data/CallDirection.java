package com.yy.sdk.call.data;

/**
 * 来去电
 */
public enum CallDirection {

    /**
     * 接到新的通话请求
     */
    INCOMING,
      /**
     * 呼出的通话
     */
    OUTGOING,
}
