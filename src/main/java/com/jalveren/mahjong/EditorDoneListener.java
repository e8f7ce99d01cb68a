/*
 * Lets the Done key on the password field start a login. It first hides the soft keyboard. It then
 * runs the same performLogin step and waiting-state switch as the start button, without the
 * service start and watchdog ping that the button adds.
 */
package com.jalveren.mahjong;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/** 回车登录 */
public final class EditorDoneListener implements TextView.OnEditorActionListener
{
	final HomePageActivity activity;

	public EditorDoneListener(HomePageActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean result = false;
		// Returning true consumes Done; other actions return false so the default editor handling
		// still applies.
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			View view = activity.getWindow().peekDecorView();
			InputMethodManager inputmanger = (InputMethodManager)activity.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);

			if(activity.performLogin())
			{
				activity.canClick = false;
				activity.handler.postDelayed(activity.timeoutRunnable, 15000); 
				activity.progressBar.setVisibility(View.VISIBLE);

				activity.startGameButton.setVisibility(View.GONE);
			}

			result = true;
		}
		return result;
	}
}
