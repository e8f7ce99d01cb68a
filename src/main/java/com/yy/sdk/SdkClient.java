package com.yy.sdk;

import com.yy.sdk.callfacade.CallSession;

/**
 * SDK公共接口<br>
 * <br>
 * 通过{@link SdkEnvironmentChecker#getInstance}获取实例，调用setListener()设置回调{@link ClientListener}，
 * 之后调用login登录，登录成功后会回调onLoggedIn<br>
 * 
 */
public interface SdkClient {
	/**
	 * 填充ClientListener回调接口<br>
	 * 
	 * @param listen
	 *            Set an implementation of interface {@link ClientListener} to
	 *            receive notifications from the SDK.<br>
	 */
	public void setListener(ClientListener listen);

	/**
	 * SDK类型接口，内部使用<br>
	 * 
	 * @see com.yy.sdk.ClientType
	 * 
	 */
	public void setClientType(ClientType type);

	/**
	 * Stores the credentials and user data and clears any session token. If the service is already
	 * bound, the login is sent at once; otherwise it is sent after binding. Success arrives as
	 * onLoggedIn and failure as onError, both on the main thread.
	 */
	public void login(String accountName, String accountPasswd, LoginType type,
			String userData);

	/**
	 * 判断目前SDK是否处在联通的状态.<br>
	 * 
	 * @return true: If the SDK is connected to the server.<br>
	 *         false: Otherwise.<br>
	 */
	public boolean isConnected();

	/**
	 * 停止SDK，并通知监听者.<br>
	 * 
	 */
	public void stop();

	/**
	 * 加入群组的SESSION
	 * 
	 * @param groupId
	 *            要加入的群号.<br>
	 * 
	 * @see com.yy.sdk.callfacade.CallSession<br>
	 *      {@link com.yy.sdk.callfacade.CallSession} 群组会话.<br>
	 * 
	 * @return 加入的群组CallSession，失败时为null<br>
	 * 
	 * @see CallSession 通话过程中的控制接口<br>
	 */
	public CallSession joinGroupChat(String groupId);

	/**
	 * 取消未完成的连接群组动作
	 * 
	 */
	public void cancelGroupChat();

	/**
	 * 检测是否正在连接群组
	 */
	public boolean isJoiningGroup();

	/**
	 * 内部使用<br>
	 * 
	 */
	public void refreshListener();

	/**
	 * 内部使用：来电通知<br>
	 */
	public void onIncomingCall();

	/**
	 * 内部使用：未接来电通知<br>
	 */
	public void notifyMissedCall();

	/**
	 * 内部使用：SDK之外是否正在通话（如系统电话）<br>
	 */
	public boolean isOutsideBusy();
}
