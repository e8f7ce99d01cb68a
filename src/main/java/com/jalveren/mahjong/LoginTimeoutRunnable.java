/*
 * Posted as the shared timeoutRunnable 15 seconds after a login attempt starts. If nothing cancels
 * it, it puts back the button for the current layout, hides the spinner, re-enables clicks and
 * shows a toast. It runs on the main thread through the activity's Handler.
 */
package com.jalveren.mahjong;

import android.view.View;

import com.jalveren.mahjong.util.ToastHelper;

final class LoginTimeoutRunnable implements Runnable
{
	final HomePageActivity activity;

	LoginTimeoutRunnable(HomePageActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if(activity.homePage)
		{
			if(activity.inComeButton != null)
			{
				activity.inComeButton.setVisibility(View.VISIBLE);
			}

			if(activity.progressBar != null)
			{
				activity.progressBar.setVisibility(View.GONE);
			}
		}
		else
		{
			if(activity.startGameButton != null)
			{
				activity.startGameButton.setVisibility(View.VISIBLE);
			}

			if(activity.progressBar != null)
			{
				activity.progressBar.setVisibility(View.GONE);
			}
		}

		activity.canClick = true;
		ToastHelper.showToastResId(activity.getApplicationContext(), R.string.loading_referrer_after, 1000);

	}
}
