/*
 * Stops the owner's queued media switch sender once a PMediaSwitchRes on uri 5122818 parses; a
 * parse failure is only logged and leaves any queued sender in place.
 */
package com.lorlator.mobile.audio.cache;

import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.packet.UriHandler;

import java.nio.ByteBuffer;

final class MediaSwitchHandler implements UriHandler {

	final AudioNetAdapter owner;
	
	MediaSwitchHandler(AudioNetAdapter owner) {
		this.owner = owner;
	}
	
	@Override
	public final void dispatch(int uri, ByteBuffer payload) {
		if (uri == 5122818) {
			MediaProto.PMediaSwitchRes res = new MediaProto.PMediaSwitchRes();
			if (res.parse(payload.array())) {
				Logger.debug(AudioNetAdapter.TAG, "IProtoDataHandler.PMediaSwitchRes handler, parse success.");
				owner.cancelResend();
			} else {
				Logger.debug(AudioNetAdapter.TAG, "IProtoDataHandler.PMediaSwitchRes handler, parse failed.");
			}
		}
	}
}
