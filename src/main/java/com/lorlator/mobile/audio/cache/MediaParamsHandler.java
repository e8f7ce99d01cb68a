/*
 * Applies server media parameters from uri 3584258; the only key acted on is 4117, which sets
 * SdkConfig's RS flag, and every other key is just logged.
 */
package com.lorlator.mobile.audio.cache;

import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.support.SdkConfig;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.packet.UriHandler;

import java.nio.ByteBuffer;

final class MediaParamsHandler implements UriHandler {

	final AudioNetAdapter owner;
	
	MediaParamsHandler(AudioNetAdapter owner) {
		this.owner = owner;
	}
	
	@Override
	public final void dispatch(int uri, ByteBuffer payload) {
		if (uri == 3584258) {
			MediaProto.MediaParams res = new MediaProto.MediaParams();
			if (res.parse(payload.array())) {
				for (int i = 0; i < res.configKeys.length; ++i) {
					int key = res.configKeys[i];
					int value = res.configValues[i];
					Logger.info(AudioNetAdapter.TAG, "[net-adapter]key:" + key + " -> value:" + value);
					switch (key) {
					case 4117:
						// Only 0 and 1 are accepted: 1 enables, 0 disables, and a value such as 2
						// leaves the current setting unchanged.
						boolean enable = (value == 1 || value == 0) ? true : false;
						if(enable) {
							SdkConfig.getInstance().setRsEnabled(value == 1 ? true : false);
							Logger.debug("yy-audiorsrecv", "server set rs enable=" + SdkConfig.getInstance().isRsEnabled());
						}
						break;
					}
				}
			}
		}
	}
}
