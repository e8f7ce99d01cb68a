/*
 * Declares the account queries a client can make across processes: user ids, cookie, login state,
 * app and device details, background flag and token, plus a call that clears stored user data.
 */
package com.yy.sdk.config;

import android.os.IInterface;
import android.os.RemoteException;

public interface AccountInfo extends IInterface {

    int getUid() throws RemoteException;

    String getName() throws RemoteException;
    byte[] getCookie() throws RemoteException;

    boolean isLoggedIn() throws RemoteException;
    int getAppId() throws RemoteException;
    int getClientIp() throws RemoteException;

    String getDeviceId() throws RemoteException;

    void clearUserData() throws RemoteException;

    boolean isKeepBackground() throws RemoteException;

    int getServerRegion() throws RemoteException;

    String getAuthToken() throws RemoteException;
}
