/*
 * Runs invite-screen updates on the handler's thread. Message 8743 parses raw invite bytes from
 * msg.obj, updates the empty view and binds a newly built adapter to the list. Message 69927
 * redraws the current adapter if there is one.
 */
package com.jalveren.mahjong.game;

import android.os.Handler;
import android.os.Message;

import com.jalveren.yqdmj.adapter.GamingInviteAdapter;

final class InviteHandler extends Handler
{

	final GamingInvite invite;

	InviteHandler(GamingInvite invite)
	{
		this.invite = invite;
	}

	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 8743:
			this.invite.parseInvites((byte[]) msg.obj);
			this.invite.updateEmptyView();
			// Any exception while building or binding the adapter is dropped, so the list may keep
			// its earlier contents.
			try
			{
				this.invite.adapter = new GamingInviteAdapter(this.invite.getApplicationContext(), this.invite.inviteItems);
				this.invite.inviteList.setAdapter(this.invite.adapter);
			}
			catch (Exception e)
			{
			}
			break;

		case 69927:
			if (this.invite.adapter != null)
			{
				this.invite.adapter.notifyDataSetChanged();
			}
		}
	}

}
