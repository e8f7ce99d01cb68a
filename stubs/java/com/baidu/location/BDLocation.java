// Stand-in for the Baidu location SDK's fix: position, fix type and city.
package com.baidu.location;

public class BDLocation {
    /** A fix from the network (cell/Wi-Fi); the only type the stand-in reports. */
    public static final int TypeNetWorkLocation = 161;

    private final double longitude;
    private final double latitude;
    private final int locType;
    private final String city;

    public BDLocation(double longitude, double latitude, int locType, String city) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.locType = locType;
        this.city = city;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getLocType() {
        return locType;
    }

    public String getCity() {
        return city;
    }
}
