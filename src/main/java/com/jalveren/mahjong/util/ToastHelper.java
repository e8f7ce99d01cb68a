/*
 * Shows two kinds of feedback: one reusable Toast, and a floating notice view added straight to
 * the window manager. Each one has a posted task that dismisses it later. The static fields are
 * shared with ToastCancelTask, NoticeRemoveTask and NoticeClickListener, which clear or cancel
 * them.
 */
package com.jalveren.mahjong.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;

/**
 * 系统提示辅助类
 * 
 */
public final class ToastHelper {
	static Toast toast = null;

	/**
	 * Handler() binds to the Looper of the thread that initializes this class, so the delayed
	 * tasks run on that thread.
	 */
	private static Handler cancelHandler = new Handler();
	private static Handler toastHandler = new Handler();
	static View noticeView = null;
	private static TextView nameView = null;
	private static TextView contentView = null;

	private static Runnable cancelToastTask = new ToastCancelTask();
	public static Runnable removeNoticeTask = new NoticeRemoveTask();

	/**
	 * 显示toast
	 * 
	 * @param context
	 *            程序上下文
	 * @param content
	 *            要显示的内容
	 */
	public static void showToast(Context context, String content, int time) {
		// Removing the pending cancel first means each new call restarts the countdown from its
		// own time value.
		toastHandler.removeCallbacks(cancelToastTask);
		if (toast != null && context != null) {
			toast.setText(content);
		} else {
			toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		}
		toastHandler.postDelayed(cancelToastTask, time);
		toast.show();
	}

	/**
	 * 显示toast
	 * 
	 * @param context
	 *            程序上下文
	 * @param to_be_show_id
	 *            要显示内容的资源ID
	 * @param time
	 *            显示的时间
	 */
	public static void showToastResId(Context context, int to_be_show_id,
			int time) {

		ToastHelper.showToast(context,
				context.getResources().getString(to_be_show_id), time);
	}

	/**
	 * 显示用户弹出消息
	 * 
	 * @param context
	 *            程序上下文
	 * @param kind
	 *            显示消息的性质 3 表示礼物消息 2 表示朋友请求 1 表示约局消息
	 * @param name
	 *            要显示的消息内容
	 */
	public static void showNotice(Context context, int kind, String name,
			int id, String username, boolean isPlay, String msg) {

		// The notification sound plays even when isPlay is true, in which case no notice view is
		// shown.
		MediaPlayer mediaPlayer = ApplicationContext.getNotificationPlayer();
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (isPlay == false) {
			// The first notice inflates and adds the view. Later notices reuse it and only refresh
			// its layout until it is removed and the field is cleared.
			if (noticeView == null) {
				noticeView = LayoutInflater.from(context).inflate(
						R.layout.toast_show, null);
				nameView = (TextView) noticeView
						.findViewById(R.id.toast_name);
				contentView = (TextView) noticeView
						.findViewById(R.id.toast_content);
				ApplicationContext.getWindowManager().addView(noticeView,
						ApplicationContext.getLayoutParams());
			} else {
				ApplicationContext.getWindowManager().updateViewLayout(noticeView,
						ApplicationContext.getLayoutParams());
			}
			// username fills the name line and name fills the content line. The listener gets
			// username and msg as the letter's sender and text, and gets id as its send time.
			nameView.setText(username);
			contentView.setText(name);
			noticeView.setOnClickListener(new NoticeClickListener(kind, id, username, msg, context));
			// Rescheduling removal means the notice disappears 5000 ms after the most recent call,
			// not the first one.
			cancelHandler.removeCallbacks(removeNoticeTask);
			cancelHandler.postDelayed(removeNoticeTask, 5000L);

		}

	}

}
