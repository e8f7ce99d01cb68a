// Stand-in for the Baidu location SDK's request options; only the scan span changes what the stand-in does.
package com.baidu.location;

public class LocationClientOption {
    String addrType;
    String coorType;
    String prodName;
    int scanSpan;
    boolean cacheDisabled;

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    /** Milliseconds between fixes; below 1000 a single fix is reported, as with the SDK. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void disableCache(boolean disable) {
        this.cacheDisabled = disable;
    }
}
