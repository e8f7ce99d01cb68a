/*
 * Maps login authentication kinds to the integer codes used on the wire, with a lookup table for
 * turning a received code back into a constant.
 */
package com.yy.sdk.proto.login;

import android.util.SparseArray;

/**
 * 登陆认证类型
 */
public enum LoginAuthType {
    YYUID_MAPPING(0),
    OAUTH(1),
    PASSWD(2),
    COOKIE(3),
    NAME_MAPPING(4);

    private static final SparseArray<LoginAuthType> byValue = new SparseArray<>();
    private final int code;

    static {
        for (LoginAuthType authType : values()) {
            byValue.put(authType.getCode(), authType);
        }
    }

    LoginAuthType(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

    public static LoginAuthType fromCode(int value) {
        LoginAuthType result = byValue.get(value);
        if (result == null) {
            // Any code without a constant, such as 5, is refused with an IllegalArgumentException.
            throw new IllegalArgumentException("unknown LoginResCode with value " + value);
        }
        return result;
    }
}
