/*
 * Carries a user id and a raw status code; run converts the code with UserStatus.fromCode on the
 * main thread and passes both to onUserStatus.
 */
package com.yy.sdk;

final class UserStatusNotifier implements Runnable {
	final LinkdStateCallback owner;
	final String userId;
	final int statusCode;

	UserStatusNotifier(LinkdStateCallback c, String id, int code) {
		owner = c;
		userId = id;
		statusCode = code;
	}

	@Override
	public final void run() {
		if (owner.client.listener != null) {
			owner.client.listener.onUserStatus(userId,
					UserStatus.fromCode(statusCode));
		}
	}

}
