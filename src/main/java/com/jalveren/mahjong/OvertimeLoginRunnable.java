/*
 * Background wait that starts BindService and sleeps about six seconds. If the game connection is
 * still not working, it builds the player profile from the locally saved base_info preferences and
 * broadcasts a login result of 1. The AnimatedSprite receiver handles that broadcast by opening
 * the lobby, so the player continues with the stored profile. If the connection is working by
 * then, it does nothing further.
 */
package com.jalveren.mahjong;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalveren.backstage.BindService;
import com.jalveren.backstage.ConnectionState;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.mahjong.util.FileUtil;

/**
 * 等待登录，超时后使用本地保存的资料进入大厅
 */
final class OvertimeLoginRunnable implements Runnable
{
	final HomePageActivity activity;

	OvertimeLoginRunnable(HomePageActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		Intent start = new Intent(activity, BindService.class);
		activity.startService(start);

		// 等待 6 秒
		for (int i = 1; i <= 6; ++i)
		{
			try
			{
				// An interrupt only cuts the current one-second sleep short and the loop keeps
				// going, so the wait can end early but never runs past six sleeps.
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		if(BindService.state != ConnectionState.GsWorking)
		{
			Log.d("HomePageActivity", "overtime login lobby");
			FileUtil.writeLoginLog("HomePageActivity--->overtime login lobby");
			Context context = activity.getApplicationContext();
			SharedPreferences mySharedPreferences = context.getSharedPreferences("base_info", ApplicationContext.preferenceMode);

			// Stored values are copied into userInfo through its setters as they stand; missing
			// keys fall back to 2 for gender, "default" for faceId and 0 for the numeric fields.
			ApplicationContext.userInfo.setAvatarUrl(mySharedPreferences.getString("name", ""));
			ApplicationContext.userInfo.setRoundNumber(mySharedPreferences.getInt("gender", 2));

			String faceId = mySharedPreferences.getString("faceId", "default");
			ApplicationContext.userInfo.setRoomName(faceId);
			// The default face uses the built-in head bitmap; any other id is downloaded here, on
			// this background thread.
			if(faceId.equals("default"))
			{
				ApplicationContext.userInfo.setTableBitmap(ApplicationContext.getDefaultHeadBitmap());
			}
			else
			{
				ImageLoader imageLoader = new ImageLoader(context);
				ApplicationContext.userInfo.setTableBitmap(imageLoader.downloadBitmap(faceId));
			}

			ApplicationContext.userInfo.setGold(mySharedPreferences.getInt("gold", 0));
			ApplicationContext.userInfo.setComboCount(mySharedPreferences.getInt("charm", 0));
			ApplicationContext.userInfo.setWinStreak(mySharedPreferences.getInt("experience", 0));
			ApplicationContext.userInfo.setBonusTiles(mySharedPreferences.getInt("score", 0));
			ApplicationContext.userInfo.setFlowerTiles(mySharedPreferences.getInt("scoreRank", 0));

			Intent homeIntent = new Intent();
			homeIntent.setAction("com.jalveren." + "homePageActivity");

			// The extra must use the same key as the action because AnimatedSprite reads that key;
			// a value of 1 selects its lobby-start case.
			homeIntent.putExtra("com.jalveren." + "homePageActivity", 1);
			ApplicationContext.instance.sendBroadcast(homeIntent);
		}
	}
}
