/*
 * Removes camera sizes that a per-device blacklist marks as unsupported. The blacklist is keyed by
 * Build.MODEL alone, or by Build.MODEL followed by the camera id. filterSizes works on a copy of
 * the caller's list, and SizeRule.equals recognises the matching Camera.Size entries.
 */
package com.lorlator.mobile.videosdk;

import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * class CameraSizeFilter is used to filter of camera sizes for compatibility.
 * not every resolutions is supported, especialy some special resolutions.
 * 
 */
public final class CameraSizeFilter {

	private static Map blacklistByModel;
	static {
		blacklistByModel = new HashMap();

		List rules = new ArrayList();
		rules.add(new SizeRule());
		blacklistByModel.put("MI 3", rules);
	}

	private static void removeMatching(List list, List rules) {
		for (int i = 0; i < rules.size(); ++i) {
			// Walks backward so that removing index j leaves the indices still to visit unchanged.
			for (int j = list.size() - 1; j >= 0; --j) {
				SizeRule rule = (SizeRule) rules.get(i);
				if (rule.equals(list.get(j))) {
					list.remove(j);
				}
			}
		}
	}

	public static List filterSizes(int cameraId, List sizes) {
		List list = new ArrayList(sizes);

		if (blacklistByModel.containsKey(Build.MODEL)) {
			removeMatching(list, (List) blacklistByModel.get(Build.MODEL));
		}
		// The id is appended without a separator, so model "MI 3" with camera 1 looks up "MI 31".
		if (blacklistByModel.containsKey(Build.MODEL + cameraId)) {
			removeMatching(list, (List) blacklistByModel.get(Build.MODEL
					+ cameraId));
		}

		return list;
	}
}
