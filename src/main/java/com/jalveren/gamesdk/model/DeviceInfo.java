/*
 * Mutable bean of device, network and location values, filled through setters and read through
 * getters with no validation or conversion. Strings start null; phoneNum, netType and operator
 * start at 0 and latitude and longitude at 0.0, so an unset numeric field reads the same as a
 * stored zero. toString builds a one-line summary from some of the fields.
 */
package com.jalveren.gamesdk.model;

import com.jalveren.gamesdk.proguard.NotProguard;

public class DeviceInfo implements NotProguard {
    private String mobileModel;
    private String mobileVersion;
    private String imei;
    /**
     * A long cannot keep leading zeros, a plus sign or separators, so any text form of the number
     * has to be rebuilt from its digits.
     */
    private long phoneNum;
    /**
     * An int code here, unlike the String netType in BaseInfo.
     */
    private int netType;
    private int operator;
    private String ipAddress;
    private String androidId;
    private String macAddress;
    /**
     * A separate field from mobileModel; the two setters write different fields and nothing here
     * keeps them in step.
     */
    private String model;
    private String brand;
    private String sdkVersion;
    private String channel;
    /**
     * latitude and longitude default to 0.0, so a position of exactly 0, 0 cannot be told apart
     * from no position set.
     */
    private double latitude;
    private double longitude;
    private String province;
    private String city;

    public String getMobileModel() {
        return mobileModel;
    }

    public void setMobileModel(String mobileModel) {
        this.mobileModel = mobileModel;
    }

    public String getMobileVersion() {
        return mobileVersion;
    }

    public void setMobileVersion(String mobileVersion) {
        this.mobileVersion = mobileVersion;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public long getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(long phoneNum) {
        this.phoneNum = phoneNum;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String toString() {
        // Prints eleven of the seventeen fields: androidId, macAddress, model, brand, sdkVersion
        // and channel never appear, and a null string prints as null.
        return "DeviceInfo{mobileModel=" + mobileModel + ", mobileVersion=" + mobileVersion + ", imei=" + imei
                + ", phoneNum=" + phoneNum + ", netType=" + netType + ", operator=" + operator + ", ipAddress=" + ipAddress
                + ", latitude=" + latitude + ", longitude=" + longitude + ", province=" + province + ", city=" + city + "}";
    }
}
