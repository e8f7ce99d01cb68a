/*
 * Applies server-pushed audio processing settings: on uri 256456 it parses a CallConfig and walks
 * its parallel key and value arrays, writing each known key into AudioParams or a DeviceProfile
 * flag. Unknown keys are logged and skipped, and after the loop DeviceProfile applies and
 * announces the new settings once.
 */
package com.lorlator.mobile.audio.cache;

import com.lorlator.mobile.audio.cap.AudioParams;
import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.util.SharedState.DeviceProfile;
import com.lorlator.mobile.video.packet.UriHandler;

import java.nio.ByteBuffer;

final class CallConfigHandler implements UriHandler {

	final AudioNetAdapter owner;
	
	CallConfigHandler(AudioNetAdapter owner) {
		this.owner = owner;
	}
	
	@Override
	public final void dispatch(int uri, ByteBuffer payload) {
		if (uri == 256456) {
			MediaProto.CallConfig res = new MediaProto.CallConfig();
			if (res.parse(payload.array())) {
				// configValues is indexed by configKeys' length, so it must be at least as long.
				for (int i = 0; i < res.configKeys.length; ++i) {
					int key = res.configKeys[i];
					int value = res.configValues[i];
					Logger.info(AudioNetAdapter.TAG, "[net-adapter]key:" + key + " -> value:" + value);
					switch (key) {
					case 1:
						AudioParams.inst().setAecModeConfig(0, value);
						break;

					case 2:
						AudioParams.inst().setAecModeConfig(1, value);
						break;
						
					case 3:
						// These flags are true only for value 1; any other value, such as 2,
						// clears them.
						DeviceProfile.aecTailTimeDouble = value == 1;
						break;
						
					case 4:
						DeviceProfile.aecTailTimeEnabled = value == 1;
						break;
						
					case 5:
						AudioParams.inst().setDelayFromServer(value);
						break;

					case 6:
						DeviceProfile.nsDisabled = value == 1;
						break;
						
					case 7:
						AudioParams.inst().setFarVolumeGainFromServer(value);
						break;

					case 8:
						DeviceProfile.agcDisabled = value == 1;
						break;

					case 200:
						DeviceProfile.useSpecialAgc = value == 1;
						break;
						
					case 201:
						DeviceProfile.agcSpecial = value == 1;
						break;
						
					case 202:
						DeviceProfile.agcGlobal = value == 1;
						break;
						
					case 203:
						DeviceProfile.testFlag = value == 1;
						break;
					}
				}
				// Runs once per parsed message, even when it carried no keys.
				DeviceProfile.applyConfig();
				DeviceProfile.notifyConfigChanged();
			}
		}
	}
}
