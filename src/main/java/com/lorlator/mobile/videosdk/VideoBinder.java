/*
 * Binder holding the video service passed at construction; only this package can retrieve it,
 * through getService.
 */
package com.lorlator.mobile.videosdk;

import android.os.Binder;

public final class VideoBinder extends Binder {

	final YYVideoService mService;

	public VideoBinder(YYVideoService service) {
		mService = service;
	}

	final YYVideoService getService() {
		return mService;
	}
}
