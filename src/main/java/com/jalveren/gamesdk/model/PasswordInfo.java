/*
 * Mutable bean of a user id, an old and a new password, an int type and imei, each stored and
 * returned as given by its setter and getter. Nothing is checked or copied; strings start null and
 * type starts at 0.
 */
package com.jalveren.gamesdk.model;

import com.jalveren.gamesdk.proguard.NotProguard;

public class PasswordInfo implements NotProguard {
    private String userId;
    private String oldPass;
    private String newPass;
    private int type;
    private String imei;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOldPass() {
        return oldPass;
    }

    public void setOldPass(String oldPass) {
        this.oldPass = oldPass;
    }

    public String getNewPass() {
        return newPass;
    }

    public void setNewPass(String newPass) {
        this.newPass = newPass;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
