// Stand-in for the iapppay payment SDK's order/result parameters.
package com.payment.iapppay;

public class IapppayParams {
    private String appId;
    private String appvKey;
    private String orderInfo;
    int resultCode;
    String resultMsg;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppvKey(String appvKey) {
        this.appvKey = appvKey;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
