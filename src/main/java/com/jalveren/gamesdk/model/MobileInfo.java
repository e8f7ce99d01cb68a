/*
 * Mutable bean of account, phone and verification values, set and read through plain getters and
 * setters with no checks or copies. type and codeType are two independent ints. Strings start null
 * and the numbers start at 0, so an unset number reads as zero.
 */
package com.jalveren.gamesdk.model;

import com.jalveren.gamesdk.proguard.NotProguard;

public class MobileInfo implements NotProguard {
    private String userId;
    /**
     * A long cannot keep leading zeros or a plus sign, so any text form of the number must be
     * rebuilt from its digits.
     */
    private long mobile;
    private int type;
    private String msgCode;
    private int codeType;
    private String imei;
    private String newPass;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getMobile() {
        return mobile;
    }

    public void setMobile(long mobile) {
        this.mobile = mobile;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getNewPass() {
        return newPass;
    }

    public void setNewPass(String newPass) {
        this.newPass = newPass;
    }
}
