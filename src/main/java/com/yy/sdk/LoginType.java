/*
 * Login methods, where getValue supplies the integer that sendLogin passes to the service.
 */
package com.yy.sdk;

public enum LoginType {
	/**
	 * 通过YYuid的方式认证
	 */
	TYPE_YYUID(0),
	/**
	 * 通过Oauth token的方式认证
	 */
	TYPE_OAUTH(1),
	/**
	 * 通过密码的方式认证
	 */
	TYPE_PASSWD(2),
	/**
	 * 用户名方式登录
	 */
	TYPE_USERNAME(4),
	;

	private int value;

	private LoginType(int val) {
		value = val;
	}

	public int getValue() {
		return value;
	}
}
