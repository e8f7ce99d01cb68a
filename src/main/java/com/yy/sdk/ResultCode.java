package com.yy.sdk;

public enum ResultCode {
	/**
	 * 调用成功
	 */
	E_RES_SUC(0),
	/**
	 * 对方用户不在线
	 */
	E_RES_SERVER_USER_OFFLINE(1),
	/**
	 * 对方用户未注册
	 */
	E_RES_SERVER_USER_NO_REGISTER(2),
	/**
	 * Server端查询超时
	 */
	E_RES_SERVER_QUERY_TIMEOUT(3),
	/**
	 * Client端发送超时
	 */
	E_RES_CLIENT_SEND_TIMEOUT(4),
	/**
	 * 未知结果
	 */
	E_RES_UNKNOWN(-1),;

	private int code;

	private ResultCode(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	/**
	 * A linear search over values. An unrecognised code yields E_RES_UNKNOWN, so it is never
	 * reported as success.
	 */
	public static ResultCode fromCode(int val) {
		for (ResultCode status : values()) {
			if (status.code == val) {
				return status;
			}
		}

		return E_RES_UNKNOWN;
	}
}
