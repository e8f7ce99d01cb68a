/*
 * Posted one second after a successful login opens the lobby. It shows the button of the current
 * layout again and hides the spinner, null-checking each view because only one layout's views are
 * bound.
 */
package com.jalveren.mahjong;

import android.view.View;

final class RestoreViewsRunnable implements Runnable
{
	final AnimatedSprite receiver;

	RestoreViewsRunnable(AnimatedSprite receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public final void run()
	{
		if(receiver.activity.homePage)
		{
			if(receiver.activity.inComeButton != null)
			{
				receiver.activity.inComeButton.setVisibility(View.VISIBLE);
			}

			if(receiver.activity.progressBar != null)
			{
				receiver.activity.progressBar.setVisibility(View.GONE);
			}
		}
		else
		{
			if(receiver.activity.startGameButton != null)
			{
				receiver.activity.startGameButton.setVisibility(View.VISIBLE);
			}

			if(receiver.activity.progressBar != null)
			{
				receiver.activity.progressBar.setVisibility(View.GONE);
			}
		}
	}
}
