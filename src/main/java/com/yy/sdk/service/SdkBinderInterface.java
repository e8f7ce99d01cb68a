package com.yy.sdk.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.yy.sdk.account.AccountInfo;
import com.yy.sdk.call.CallManager2;
import com.yy.sdk.lbs.ILbs;
import com.yy.sdk.stat.IStatManager;
import com.yy.sdk.linkd.StatusInfo;

/**
 * Binder interface for clients of the SDK service. Each call may throw RemoteException when it
 * crosses processes.
 */
public interface SdkBinderInterface extends IInterface {

	public abstract int login(String account, String token) throws RemoteException;

	public abstract void setPackageName(String packageName) throws RemoteException;

	/**
	 * The listener receives SdkClientListener callbacks for this connection.
	 */
	public abstract void connect(String firstText, String secondText, int firstValue, int secondValue, String thirdText, String fourthText, SdkClientListener listener)
			throws RemoteException;

	public abstract void setKeepAlive(boolean enabled) throws RemoteException;

	public abstract void setForeground(boolean foreground, String text) throws RemoteException;

	/**
	 * Results come back through the listener, not as a return value.
	 */
	public abstract void queryAppUsers(int[] uids, AppUserQueryListener listener) throws RemoteException;

	public abstract AccountInfo getAccountInfo() throws RemoteException;

	public abstract ILbs getLbs() throws RemoteException;

	public abstract StatusInfo getStatusInfo() throws RemoteException;

	public abstract IStatManager getStatManager() throws RemoteException;

	public abstract CallManager2 getCallManager() throws RemoteException;

	public abstract void disconnect() throws RemoteException;

	public abstract boolean isConnected() throws RemoteException;
}
