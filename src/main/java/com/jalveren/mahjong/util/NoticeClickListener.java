/*
 * Handles a tap on the floating notice that ToastHelper.showNotice adds to the window. Based on
 * kind, it opens one of five message screens, unless the matching ApplicationContext flag says
 * that screen is already showing. It then takes the notice off the window and clears the shared
 * ToastHelper.noticeView field.
 */
package com.jalveren.mahjong.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.ChatMessage;
import com.jalveren.yqdmj.ui.DemandMessage;
import com.jalveren.yqdmj.ui.FriendsMessage;
import com.jalveren.yqdmj.ui.GiftMessage;
import com.jalveren.yqdmj.ui.LetterMessage;
import com.jalveren.yqdmj.ui.TableMessage;

final class NoticeClickListener implements android.view.View.OnClickListener {
	private final int targetId;
	private final int kind;
	private final Context context;
	private final String title;
	private final String body;

	NoticeClickListener(int kind, int targetId, String title, String msg,
			Context context) {
		this.kind = kind;
		this.targetId = targetId;
		this.title = title;
		this.body = msg;
		this.context = context;
	}

	@Override
	public final void onClick(View view) {
		// Kind 5 passes the notice's own data to the letter screen. The other kinds only start
		// their screen with no extras.
		if (kind == 5) {
			// This early return, like the ones below it, skips the removal at the end. The notice
			// stays up until the 5 s removal task from showNotice runs.
			if (ApplicationContext.letterMessageOpen)
				return;
			ChatMessage msg = new ChatMessage();
			msg.setSendTime(targetId);
			// A null or empty title or body becomes "", so the letter screen always receives
			// non-null text.
			if (TextUtils.isEmpty(title))
				msg.setSenderName("");
			else
				msg.setSenderName(title);
			if (TextUtils.isEmpty(body))
				msg.setMessageText("");
			else
				msg.setMessageText(body);
			Bundle letterBundle = new Bundle();
			letterBundle.putSerializable("LetterContent", msg);
			Intent messageIntent = new Intent(context, LetterMessage.class);
			// NEW_TASK is needed here because the context may not be an Activity, and a
			// non-Activity context cannot start an activity without it.
			messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			messageIntent.putExtras(letterBundle);
			context.startActivity(messageIntent);
		} else if (kind == 6) {
			if (ApplicationContext.isDemandMessageShown)
				return;
			Intent messageIntent = new Intent(context, DemandMessage.class);
			messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(messageIntent);
		} else if (kind == 2) {
			if (ApplicationContext.friendsMessageOpen) {
				return;
			}
			Intent messageIntent = new Intent(context, FriendsMessage.class);
			messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(messageIntent);
		} else if (kind == 3) {
			if (ApplicationContext.giftMessageOpen)
				return;
			Intent messageIntent = new Intent(context, GiftMessage.class);
			messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(messageIntent);
		} else if (kind == 1) {
			if (ApplicationContext.messageActive)
				return;
			Intent messageIntent = new Intent(context, TableMessage.class);
			messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(messageIntent);
		}
		// This also runs for a kind outside 1, 2, 3, 5 and 6, so an unmatched tap just dismisses
		// the notice.
		if (ToastHelper.noticeView != null) {
			ApplicationContext.getWindowManager().removeView(ToastHelper.noticeView);
			ToastHelper.noticeView = null;
		}
	}
}
