package com.jalveren.yqdmj.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalveren.yqdmj.adapter.ChooseFriendsAdapter;

final class ChooseFriendsReceiver extends BroadcastReceiver
{
	final ChooseFriends friends;

	ChooseFriendsReceiver(ChooseFriends friends)
	{
		this.friends = friends;
	}

	/**
	 * Code 24 carries the "invite" bytes of the friends list: parsed, shown under the head view,
	 * and the friends already in the avatar list checked. 69926 redraws after a head image loaded.
	 */
	public final void onReceive(Context context, Intent intent)
	{
		switch (intent.getIntExtra("com.jalveren.inviteFriendPlay", 0))
		{
		case 24:
			this.friends.parseFriends(intent.getByteArrayExtra("invite"));
			if (this.friends.friendsList.getHeaderViewsCount() == 0)
			{
				this.friends.friendsList.addHeaderView(this.friends.headView);
			}
			this.friends.adapter = new ChooseFriendsAdapter(this.friends.getApplicationContext(), this.friends.parsedFriends);
			this.friends.friendsList.setAdapter(this.friends.adapter);
			ChooseFriends.checkExistingFriends(this.friends);
			break;

		case 69926:
			if (this.friends.adapter != null)
			{
				this.friends.adapter.notifyDataSetChanged();
			}
			break;
		}
	}
}
