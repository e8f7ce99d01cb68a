/*
 * Serves account queries from a LoginInfo that is loaded from disk at construction, and exposes
 * them through the ConfigStub Binder so other processes can read them via ConfigProxy. Static
 * helpers report the app version and a device summary string without needing an instance.
 */
package com.yy.sdk.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.yy.sdk.util.DeviceIdProvider;

public final class ClientInfo extends ConfigStub {

    /**
     * Looks up this app's own package versionCode; any failure, such as the package not being
     * found, is printed and yields 0.
     */
    public static int getVersionCode(Context context) {
        int i = 0;
        try {
            String packageName = context.getApplicationInfo().packageName;
            i = context.getPackageManager().getPackageInfo(packageName,
                            PackageManager.GET_CONFIGURATIONS)
                    .versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    public static int getAppPlatform(Context context) {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Joins model, OS release and version code with commas, so model M, release 9 and version 42
     * give "M,9,42".
     */
    public static String getClientInfo(Context context) {
        return Build.MODEL + "," + Build.VERSION.RELEASE + "," + getVersionCode(context);
    }

    private Context context;
    private LoginInfo userData;

    /**
     * Reads and decrypts the stored login data right away, so a missing or undecryptable file
     * leaves default field values instead of failing.
     */
    public ClientInfo(Context context) {
        this.context = context;
        this.userData = new LoginInfo(this.context);
    }

    @Override
    public int getUid() {
        return this.userData.uid;
    }

    @Override
    public String getName() {
        return this.userData.name;
    }

    @Override
    public byte[] getCookie() {
        return this.userData.cookie;
    }

    @Override
    public boolean isLoggedIn() {
        // Logged in means only that the cookie is non-empty; uid and name are not checked.
        return this.userData.hasCookie();
    }

    public LoginInfo getLoginInfo() {
        return this.userData;
    }

    @Override
    public void clearUserData() {
        this.userData.clear();
    }

    @Override
    public boolean isKeepBackground() {
        return this.userData.keepBackground;
    }

    @Override
    public int getAppId() {
        return this.userData.appId;
    }

    @Override
    public int getClientIp() {
        return this.userData.clientIp;
    }

    @Override
    public String getDeviceId() {
        // Read from DeviceIdProvider on each call instead of from the stored login data.
        return DeviceIdProvider.getDeviceId(context);
    }

    @Override
    public int getServerRegion() {
        return this.userData.loginTs;
    }

    @Override
    public String getAuthToken() {
        return new String(this.userData.cookie);
    }
}
