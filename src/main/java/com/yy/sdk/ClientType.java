/*
 * Lists the app types sent at login: TYPE_TEST sends 1, any other sends 2.
 */
package com.yy.sdk;

public enum ClientType {
	TYPE_TEST, TYPE_PUSHLISHED,

}
