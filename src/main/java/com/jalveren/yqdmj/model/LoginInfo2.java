/*
 * Mutable holder for login fields: user name, password, auth token, login type, device id and
 * server id. Setters store values exactly as given, with no checks, so string fields read null and
 * numbers read 0 until they are set.
 */
package com.jalveren.yqdmj.model;

// 登录信息
public final class LoginInfo2 {
	private String userName;
	private String password;
	private String authToken;
	private int loginType;
	private String deviceId;
	private int serverId;

	public final String getUserName() {
		return userName;
	}

	public final void setUserName(String value) {
		userName = value;
	}

	public final void setPassword(String value) {
		password = value;
	}

	public final String getAuthToken() {
		return authToken;
	}

	public final void setAuthToken(String value) {
		authToken = value;
	}

	public final int getLoginType() {
		return loginType;
	}

	/**
	 * Any int is accepted; no set of allowed login types is enforced here.
	 */
	public final void setLoginType(int value) {
		loginType = value;
	}

	public final String getDeviceId() {
		return deviceId;
	}

	public final void setDeviceId(String value) {
		deviceId = value;
	}

	public final void setServerId(int value) {
		serverId = value;
	}
}
