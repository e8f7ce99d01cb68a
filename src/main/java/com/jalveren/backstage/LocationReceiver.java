package com.jalveren.backstage;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.util.PreferenceStore;

import java.nio.ByteBuffer;

/**
 * Stores each location fix in ApplicationContext, queues a request built from it for the socket
 * thread, and persists it.
 */
public final class LocationReceiver implements BDLocationListener {

	final BindService service;
	
	public LocationReceiver(final BindService service) {
		this.service = service;
	}
	
	
	@Override
	public final void onReceivePoi(final BDLocation poi) {
	}

	@Override
	public final void onReceiveLocation(final BDLocation loc) {
		
		if (loc != null) {
			// Narrowed from double to float.
			ApplicationContext.longitude = (float) loc.getLongitude();
			ApplicationContext.latitude = (float) loc.getLatitude();
			
			// City is only updated for network-located fixes. A null city is stored as "".
			if (loc.getLocType() == BDLocation.TypeNetWorkLocation) {
				if (loc.getCity() == null) {
					ApplicationContext.city = "";
				} else {
					ApplicationContext.city = loc.getCity();
				}
			}
			// Latitude first, e.g. "31.2,121.5".
			ApplicationContext.locationText = ApplicationContext.latitude
					+ "," + ApplicationContext.longitude;
			ByteBuffer buffer = PacketCodec.buildCredentialRequest(
					ApplicationContext.locationText,
					ApplicationContext.city);
			ApplicationContext.sendQueue.add(buffer);
			PreferenceStore.saveLocation(ApplicationContext.instance,
					ApplicationContext.longitude, ApplicationContext.latitude,
					ApplicationContext.city);
		}
	
	}

}
