/*
 * Receives the login-result broadcast that HomePageActivity registers and updates that activity's
 * screen state. An int extra stored under the same key as the action selects the case. A value of
 * 1 opens GameLobby at most once per 3 seconds and restores the buttons one second later through
 * RestoreViewsRunnable. A value of 33 cancels the pending login timeout and puts the button back
 * at once. Any other value, including a missing extra read as 0, does nothing.
 */
package com.jalveren.mahjong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.jalveren.yqdmj.ui.GameLobby;
import com.jalveren.mahjong.util.FileUtil;

final class AnimatedSprite extends BroadcastReceiver
{
	final HomePageActivity activity;

	AnimatedSprite(HomePageActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		int fs = intent.getIntExtra("com.jalveren."+"homePageActivity", 0);
		switch (fs)
		{
			case 1:
				Log.d("HomePageActivity", "success login lobby");
				FileUtil.writeLoginLog("HomePageActivity--->success login lobby");
				// 防止重复启动GameLobby Activity
				if(activity.lastLoginTime == 0 || (System.currentTimeMillis() - activity.lastLoginTime >= 3000))
				{
					// Example: a first broadcast at 10,000 ms starts the lobby; a second at 11,500
					// ms is 1,500 ms later, below 3,000, and is ignored.
					activity.lastLoginTime = System.currentTimeMillis();
					activity.startActivity(new Intent(activity, GameLobby.class));

					// The Handler binds to the thread running onReceive, which is the main thread
					// for a receiver registered without its own handler, so the restore runs on
					// the UI thread.
					new Handler().postDelayed(new RestoreViewsRunnable(this), 1000);

					activity.canClick = true;

				}
				break;

			case 33:
				activity.canClick = true;
				if(activity.timeoutPosted)
				{
					// removeCallbacks drops every pending post of the shared timeoutRunnable;
					// timeoutPosted is false only after the loading path in initLaunchState.
					activity.handler.removeCallbacks(activity.timeoutRunnable);
				}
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
				break;

			default:
				break;
		}
	}
}
