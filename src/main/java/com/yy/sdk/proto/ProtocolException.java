/*
 * Checked exception for protocol data that cannot be read. The underflow constructor marks a
 * format error and the no-arg one a limit error, which errorCode keeps apart.
 */
package com.yy.sdk.proto;

import java.nio.BufferUnderflowException;

/**
 * 和协议格式相关的异常
 */
public final class ProtocolException extends Exception {

    // 0: 数据格式错误, 1: 长度超出限制
    private int errorCode;

    public ProtocolException(BufferUnderflowException cause) {
        super("Protocol data format is not correct");
        this.errorCode = 0;
        this.cause = cause;
    }

    public ProtocolException() {
        super("Length or size in protocol data exceeds limit");
        this.errorCode = 1;
    }

    private BufferUnderflowException cause;

}
