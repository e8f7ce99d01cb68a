/*
 * Handles clicks for the home and login buttons, picking the action by view id and driving
 * HomePageActivity's fields directly. Each login-style action ends the same way: it hides the
 * active button, shows the progress bar and posts the shared timeoutRunnable for 15 seconds.
 * Either a login broadcast or LoginTimeoutRunnable later undoes that waiting state. For every
 * button except forgot-password, GameDataUtil.isRapidClick filters rapid repeated clicks before
 * anything else runs.
 */
package com.jalveren.mahjong;

import android.content.Intent;
import android.view.View;

import com.jalveren.backstage.BindService;
import com.jalveren.backstage.MyWatchDog;
import com.jalveren.mahjong.util.ClientIdentity;
import com.jalveren.mahjong.util.DialogHelper;
import com.jalveren.mahjong.util.GameDataUtil;
import com.jalveren.mahjong.util.MessageParser;

public final class ButtonClickListener implements View.OnClickListener
{
	final HomePageActivity activity;

	public ButtonClickListener(HomePageActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.start_game:
				if(!GameDataUtil.isRapidClick())
				{
					MessageParser.clearCaches();

					Intent start = new Intent(activity, BindService.class);
					activity.startService(start);

					BindService.clearResourceFlag();

					MyWatchDog.scheduleWatchdogPing(activity.getApplicationContext(), 0);
					// The screen switches to waiting only when performLogin accepts both fields;
					// on false, the toast that performLogin showed is the only feedback.
					if(activity.performLogin())
					{
						activity.canClick = false;
						activity.handler.postDelayed(activity.timeoutRunnable, 15000); 
						activity.progressBar.setVisibility(View.VISIBLE);

						activity.startGameButton.setVisibility(View.GONE);
					}
				}
				break;

			case R.id.home_forget_password:
				DialogHelper.showFindPasswordDialog(activity);
				break;

			case R.id.home_register_again:
				// Unlike start_game, this path checks canClick, which a pending login clears, so
				// the button does nothing until a result or a timeout resets the flag.
				if(activity.canClick)
				{
					if(!GameDataUtil.isRapidClick())
					{
						MessageParser.clearCaches();
						ApplicationContext.registerAgain = true;
						// A new random player name from ClientIdentity is stored through
						// setAvatarUrl before the reconnect.
						ApplicationContext.userInfo.setAvatarUrl(
								new ClientIdentity(activity.getApplicationContext()).randomPlayerName());
						BindService.reconnect();
						ApplicationContext.connectionReady = false;
						ApplicationContext.offlineMode = false;
						activity.handler.postDelayed(activity.timeoutRunnable, 15000); 
						activity.progressBar.setVisibility(View.VISIBLE);

						activity.startGameButton.setVisibility(View.GONE);
					}
				}
				break;

			case R.id.in_come:
				if(!GameDataUtil.isRapidClick())
				{
					// Reconnects only when a service instance is recorded; either way the spinner
					// and the 15-second timeout start.
					if(ApplicationContext.bindService != null)
					{
						BindService.reconnect();
						ApplicationContext.connectionReady = false;
					}

					activity.inComeButton.setVisibility(View.GONE);
					activity.progressBar.setVisibility(View.VISIBLE);

					activity.handler.postDelayed(activity.timeoutRunnable, 15000);
				}
				break;
		}
	}
}
