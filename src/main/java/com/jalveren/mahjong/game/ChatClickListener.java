/*
 * Handles taps on the chat screen's buttons. The send button hands off to the static
 * GamingChating.sendMessage, and the face button only shows a one-second "function not open"
 * toast. Any other view id is ignored.
 */
package com.jalveren.mahjong.game;

import android.view.View;

import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.ToastHelper;

public final class ChatClickListener implements View.OnClickListener
{
	final GamingChating chating;

	public ChatClickListener(GamingChating chating)
	{
		this.chating = chating;
	}

	public final void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.gaming_chating_send:
			GamingChating.sendMessage(this.chating);
			return;
		case R.id.gaming_chating_face:
			ToastHelper.showToastResId(this.chating.getApplicationContext(), R.string.toast_function_not_open, 1000);
			return;
		default:
		}
	}
}
