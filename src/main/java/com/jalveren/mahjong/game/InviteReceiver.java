/*
 * Turns invite broadcasts, keyed by the extra com.jalveren.inviteFriendPlay, into work for the
 * invite screen. Code 24 forwards the "invite" byte array to the handler as message 8743. Code 83
 * calls loadInvites(true) directly. Code 69927 asks the handler to redraw the list.
 */
package com.jalveren.mahjong.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class InviteReceiver extends BroadcastReceiver
{

	final GamingInvite invite;

	InviteReceiver(GamingInvite invite)
	{
		this.invite = invite;
	}

	public final void onReceive(Context context, Intent intent)
	{
		// A missing extra reads as 0 and matches no case.
		switch (intent.getIntExtra("com.jalveren.inviteFriendPlay", 0))
		{
		case 24:
			byte[] inviteBytes = intent.getByteArrayExtra("invite");
			Message msg = new Message();
			msg.what = 8743;
			msg.obj = inviteBytes;
			this.invite.handler.sendMessage(msg);
			break;

		case 83:
			this.invite.loadInvites(true);
			break;

		case 69927:
			Message refreshMessage = new Message();
			refreshMessage.what = 69927;
			this.invite.handler.sendMessage(refreshMessage);
			break;
		}

	}

}
