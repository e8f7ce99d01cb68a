/*
 * Maps numeric login result values to enum constants, and maps the failure constants to a second
 * set of codes. Both lookup tables are filled once in the static initializer. fromValue and
 * toServerCode throw IllegalArgumentException for anything missing from their table.
 */
package com.yy.sdk.proto;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum LoginResCode {
    SUCCESS(200),
    INVALID_APPSECRET(526),
    INVALID_COOKIE(527),
    USER_AUTH_FAIL(528),
    APP_BLACKLIST(530),
    USER_BLACKLIST(531);

    private final int value;

    private static final Map serverCodes;

    private static final SparseArray valuesByCode;

    static {
        // Indexed by each constant's value, so fromValue(528) returns USER_AUTH_FAIL.
        valuesByCode = new SparseArray();
        LoginResCode[] codes = values();
        int count = codes.length;
        for (int index = 0; index < count; index++) {
            LoginResCode item = codes[index];
            valuesByCode.put(item.value, item);
        }
        // SUCCESS gets no entry, so toServerCode(SUCCESS) throws rather than returning a code.
        serverCodes = new HashMap();
        serverCodes.put(INVALID_APPSECRET, Integer.valueOf(21));
        serverCodes.put(INVALID_COOKIE, Integer.valueOf(22));
        serverCodes.put(USER_AUTH_FAIL, Integer.valueOf(23));
        serverCodes.put(APP_BLACKLIST, Integer.valueOf(24));
        serverCodes.put(USER_BLACKLIST, Integer.valueOf(25));
    }

    private LoginResCode(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Any value outside the six constants, such as 529, throws instead of returning null.
     */
    public static LoginResCode fromValue(int value) {
        LoginResCode obj = (LoginResCode) valuesByCode.get(value);
        if (obj == null)
            throw new IllegalArgumentException("unknown LoginResCode with value " + value);
        else
            return obj;
    }

    public static int toServerCode(LoginResCode code) {
        Integer value = (Integer) serverCodes.get(code);
        if (value == null)
            throw new IllegalArgumentException("unknown LoginResCode with value " + code);
        else
            return value.intValue();
    }
}
