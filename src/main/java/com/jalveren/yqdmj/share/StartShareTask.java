/*
 * Runs once the session is valid. It opens GameShareSina, or SocialShareSina when
 * ShareLauncher.socialMode is set. Either way it then finishes the activity held by ShareLauncher,
 * so the new screen replaces it.
 */
package com.jalveren.yqdmj.share;

import android.content.Intent;

import com.jalveren.mahjong.game.GameShareSina;
import com.jalveren.yqdmj.widget.SocialShareSina;

final class StartShareTask
implements Runnable
{
	public final void run()
	{
		Intent intent;
		if(!ShareLauncher.socialMode)
		{
			intent=new Intent(this.owner.owner.activity,GameShareSina.class);
			this.owner.owner.activity.startActivity(intent);
		}
		else
		{
			intent=new Intent(this.owner.owner.activity,SocialShareSina.class);
			this.owner.owner.activity.startActivity(intent);
		}
		this.owner.owner.activity.finish();
	}

	StartShareTask(ShareAuthCallback owner)
	{
		this.owner = owner;
	}
	final ShareAuthCallback owner;
}
