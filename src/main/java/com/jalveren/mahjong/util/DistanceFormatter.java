/*
 * Formats the distance in kilometres between a "latitude,longitude" string and the position held
 * in ApplicationContext.latitude and longitude.
 */
package com.jalveren.mahjong.util;

import com.jalveren.mahjong.ApplicationContext;

public final class DistanceFormatter {
	private static double EARTH_RADIUS = 6378137;

	public static String formatDistance(String val) {
		String distanceStr = "";

		// Null or empty input gives an empty string; input without a comma gives the fixed "0.01".
		if (val == null || val.length() == 0) {
			return distanceStr;
		}

		int commaIndex = val.indexOf(",");
		if (commaIndex == -1) {
			distanceStr = "0.01";
		} else {
			// A non-numeric part makes Double.parseDouble throw NumberFormatException, which is
			// not caught here.
			double latitude = Double.parseDouble(val.substring(0, commaIndex));
			double longitude = Double.parseDouble(val
					.substring(commaIndex + 1));

			double myLatitude = ApplicationContext.latitude;
			double myLongitude = ApplicationContext.longitude;
			double dLat = Math.toRadians(latitude - myLatitude);
			double dLon = Math.toRadians(longitude - myLongitude);

			// Haversine formula, Earth radius in miles converted to kilometres
			double a = Math.cos(Math.toRadians(latitude))
					* Math.cos(Math.toRadians(myLatitude))
					* Math.sin(dLon / 2.0) * Math.sin(dLon / 2.0)
					+ Math.sin(dLat / 2.0) * Math.sin(dLat / 2.0);
			double distance = Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a))
					* 2.0 * 3958.75 * 1609.0 / 1000.0;

			// Above 100 km the value is truncated to whole kilometres, so 150.7 gives "150";
			// otherwise it keeps two decimals, so 3.14159 gives "3.14".
			if (distance > 100) {
				distanceStr = String.valueOf((int) distance);
			} else {
				distanceStr = String.format("%.2f", distance);
			}
		}

		return distanceStr;
	}
}
