/*
 * Declares the remote operations of the SDK service binder. It covers login with an
 * SdkClientListener for connection and message callbacks, user queries, debug and keep-background
 * switches, release, and getters for account info, the ILbs, status info, stat and call managers.
 * Every method may throw RemoteException when called across processes.
 */
package com.yy.sdk.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.yy.sdk.config.AccountInfo;
import com.yy.sdk.call.ICallManager;
import com.yy.sdk.lbs.ILbs;
import com.yy.sdk.stat.IStatManager;
import com.yy.sdk.linkd.StatusInfo;

public interface SdkBinderInterface extends IInterface {

	public abstract int sendTransparentMsg(String userId, String msg) throws RemoteException;

	public abstract void queryUser(String user) throws RemoteException;

	public abstract void login(String appId, String appSecret, int lbsIndex, int authCode, String name, String sessionToken, SdkClientListener listener)
			throws RemoteException;

	public abstract void setDebug(boolean enabled) throws RemoteException;

	public abstract void setKeepBackground(boolean keepBackground, String broadcastAction) throws RemoteException;

	/**
	 * Declared void, so matches reach the caller only through the listener's onResult and
	 * onComplete.
	 */
	public abstract void queryAppUsers(int[] uids, AppUserQueryListener listener) throws RemoteException;

	public abstract AccountInfo getAccountInfo() throws RemoteException;

	public abstract ILbs getLbs() throws RemoteException;

	public abstract StatusInfo getStatusInfo() throws RemoteException;

	public abstract IStatManager getStatManager() throws RemoteException;

	public abstract ICallManager getCallManager() throws RemoteException;

	public abstract void release() throws RemoteException;

	/**
	 * LorlaTorService keeps itself running only while keep-background is set.
	 */
	public abstract boolean isKeepBackground() throws RemoteException;
}
