/*
 * Describes one camera size, 480 by 480, to filter out. equals matches any Camera.Size with equal
 * width and height, and otherwise falls back to identity.
 */
package com.lorlator.mobile.videosdk;

import android.hardware.Camera;

final class SizeRule {
	int width;
	int height;

	public SizeRule() {
		width = 480;
		height = 480;
	}

	@Override
	public final boolean equals(Object obj) {
		boolean retval = false;

		if (obj != null) {
			if (obj instanceof Camera.Size) {
				Camera.Size size = (Camera.Size) obj;
				if (this.width == size.width && this.height == size.height) {
					retval = true;
				}
			} else {
				retval = super.equals(obj);
			}
		}

		return retval;
	}// public final boolean equals(Object obj)

}
