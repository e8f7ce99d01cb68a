/*
 * Receives connection events from the service and turns each one into a Runnable posted to the
 * client's main-looper handler, so ClientListener methods run on the main thread. It also keeps
 * the client's started flag: set on connect, cleared on a kick or a state change.
 */
package com.yy.sdk;

import com.yy.sdk.service.SdkClientListenerStub;
import com.yy.sdk.util.Logger;

final class LinkdStateCallback extends SdkClientListenerStub {
	final SdkClientImpl client;

	LinkdStateCallback(SdkClientImpl c) {
		client = c;
	}

	@Override
	public final void onDisconnected() {
		Logger.error("lorlator-client", "## linkd was disconnected.");
		client.mainHandler.post(new DisconnectedNotifier(client));
	}

	@Override
	public final void onConnected() {
		Logger.info("lorlator-client", "## login/connect success.");
		client.started = true;
		client.mainHandler.post(new LoggedInNotifier(client));
	}

	@Override
	public final void onKicked() {
		client.started = false;
		client.mainHandler.post(new ReconnectingNotifier(this));
	}

	/**
	 * Every state change is treated as a failure: the code goes through ErrorCode.fromCode, so 21
	 * becomes E_APP_VERIFY_FAIL and an unmapped value becomes E_UNKNOWN.
	 */
	@Override
	public final void onStateChanged(int state) {
		client.started = false;
		client.postError(ErrorCode.fromCode(state));
	}

	@Override
	public final void onRangeChanged(int seqId, int res) {
		client.mainHandler.post(new ResultNotifier(client, seqId, ResultCode
				.fromCode(res)));
	}

	@Override
	public final void onMessage(String xuid, String json) {
		client.mainHandler.post(new NotifyMessageNotifier(client, xuid, json));
	}

	@Override
	public final void onNamedValue(String xuid, int value) {
		client.mainHandler.post(new UserStatusNotifier(this, xuid, value));
	}
}
