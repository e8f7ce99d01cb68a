/*
 * The ILinkd contract: BaseLinkdManager implements it on the service side, and StatusInfoProxy
 * forwards each method over Binder, so every method may throw RemoteException when the remote side
 * fails.
 */
package com.yy.sdk.linkd;

import android.os.IInterface;
import android.os.RemoteException;

import com.yy.sdk.service.ResultListener;

public interface StatusInfo extends IInterface {
    int getConnState() throws RemoteException;

    void connectWithCallback(ResultListener resultListener) throws RemoteException;

    void disconnect() throws RemoteException;

    boolean isSleeping() throws RemoteException;

    boolean isConnected() throws RemoteException;

    boolean sendBytes(byte[] buf) throws RemoteException;

    /**
     * tag travels after the byte array, and both ends must keep that order.
     */
    boolean sendBytesTagged(byte[] buf, int tag) throws RemoteException;

    void registerUriHandler(int uri, UriDataHandler uriDataHandler) throws RemoteException;

    void unregisterUriHandler(int uri, UriDataHandler uriDataHandler) throws RemoteException;

    void registerWrapUriHandler(int uri, WrapUriDataHandler wrapUriDataHandler) throws RemoteException;

    void unregisterWrapUriHandler(int uri, WrapUriDataHandler wrapUriDataHandler) throws RemoteException;
}
