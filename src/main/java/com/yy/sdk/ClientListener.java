package com.yy.sdk;

/**
 * Interface that you must implement to receive messages and notifications from the SDK.<br>
 * 事件监听者，用于接收SDK返回事件的处理，一段时间内只能设置一个
 * 
 */
public interface ClientListener {

	/**
	 * Query result notify.<br>
	 * 调用接口后，结果通知
	 * 
	 * @param seqId
	 *            the query seq id.<br>
	 *            调用序列号
	 * 
	 * @param res
	 *            The result of query, please see {@link ResultCode}.<br>
	 *            Query结果,其值与{@link ResultCode}中的定义一一对应
	 */
	void onResult(int seqId, ResultCode res);

	/**
	 * Error notify.<br>
	 * 
	 * @param errCode
	 *            {@link ErrorCode}.<br>
	 */
	void onError(ErrorCode errCode);

	/**
	 * The user status notification.<br>
	 * 返回uid对应用户的状态通知
	 * 
	 * @param uid
	 *            the user id
	 * 
	 * @param status
	 *            the user status, please see {@link UserStatus}.<br>
	 */
	void onUserStatus(String uid, UserStatus status);

	/**
	 * Delivered on the main thread with the sender id and message string exactly as the service
	 * passed them. It is skipped when no listener is set at the time the notifier runs.
	 */
	void onNotify(String uid, String msg);

	/**
	 * Invoked when login success.<br>
	 * 登录成功
	 */
	void onLoggedIn();

	/**
	 * Invoked when the SDK disconnect from network.<br>
	 * 断线通知
	 */
	void onDisconnected();

	/**
	 * Invoked when the SDK is reconnecting.<br>
	 * 正在重新登录
	 */
	void onReconnecting();

	/**
	 * Invoked when the SDK is stopped.<br>
	 * SDK已经停止
	 */
	void onStopped();
}
