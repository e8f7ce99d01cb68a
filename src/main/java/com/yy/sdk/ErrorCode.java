/*
 * Maps integer state codes from the service to public error values through a static sparse table,
 * and fromCode returns E_UNKNOWN for any code that is not in the table.
 */
package com.yy.sdk;

import android.util.SparseArray;

public enum ErrorCode {
	E_APP_VERIFY_FAIL, E_USER_VERIFY_FAIL, E_APP_BLACKLIST, E_USER_BLACKLIST, E_NETWORK_UNAVAILABLE, E_SERVER_CONNECT_FAIL, E_UNKNOWN, ;

	private static SparseArray<ErrorCode> codeMap = new SparseArray<ErrorCode>();
	static {
		codeMap.append(21, E_APP_VERIFY_FAIL);
		codeMap.append(23, E_USER_VERIFY_FAIL);
		codeMap.append(24, E_APP_BLACKLIST);
		codeMap.append(25, E_USER_BLACKLIST);
		codeMap.append(1, E_NETWORK_UNAVAILABLE);
		codeMap.append(2, E_SERVER_CONNECT_FAIL);
		// Several codes share one value: 2, 10, 11 and 13 all map to E_SERVER_CONNECT_FAIL.
		codeMap.append(10, E_SERVER_CONNECT_FAIL);
		codeMap.append(11, E_SERVER_CONNECT_FAIL);
		codeMap.append(13, E_SERVER_CONNECT_FAIL);
	}

	public static ErrorCode fromCode(int code) {
		ErrorCode err = codeMap.get(code);
		if (err != null) {
			return err;
		} else {
			return E_UNKNOWN;
		}
	}
}
