/*
 * Handles clicks on the private-letter screen for the friend in ApplicationContext.letterFriendId.
 * Back clears letterCache and finishes. The card button opens ObjectCards, and invite seeds
 * avatarList with that friend and opens the invite screen as roomType 3. Publish sends the typed
 * text. Reconnect works as on the invite screen, and LetterMessageReconnectTask restores the views
 * ten seconds later.
 */
package com.jalveren.yqdmj.ui;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.backstage.BindService;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.model.AvatarInfo;
import com.jalveren.mahjong.util.GameDataUtil;
import com.jalveren.mahjong.util.ToastHelper;

import java.nio.ByteBuffer;

public final class LetterMessageClickListener implements View.OnClickListener
{
	final LetterMessage letterMessageClick;

	public LetterMessageClickListener(LetterMessage letterMessage)
	{
		this.letterMessageClick = letterMessage;
	}

	@Override
	public final void onClick(View v)
	{
		Intent tmpIntent;

		switch (v.getId())
		{
		case R.id.btn_back:
			ApplicationContext.letterCache.clear();
			letterMessageClick.finish();
			break;

		case R.id.letter_message_lood_card:
			tmpIntent = new Intent(letterMessageClick, ObjectCards.class);
			// The intent carries no extras; the target account goes through
			// ApplicationContext.targetUserId, which is set before the screen starts.
			ApplicationContext.targetUserId = ApplicationContext.letterFriendId;
			letterMessageClick.startActivity(tmpIntent);
			break;

		case R.id.letter_message_invite:
			// Only accounts in friendCards can be invited. Anyone else gets a toast and no state
			// changes.
			if (!ApplicationContext.friendCards.containsKey(ApplicationContext.letterFriendId))
			{
				ToastHelper.showToast(letterMessageClick, letterMessageClick.getResources().getString(R.string.toast_invite_game),
						1000);
				return;
			}

			// The friend goes in first, named by faceId, and fillDmList then adds the remaining
			// grid entries. roomType 3 means the invite screen's confirm will check the player's
			// gold against roomMinGold[3].
			ApplicationContext.avatarList.clear();
			AvatarInfo playerAvatarInfo = new AvatarInfo();
			playerAvatarInfo.setAvatarId(ApplicationContext.letterFriendId);
			playerAvatarInfo.setAvatarName(letterMessageClick.faceId);
			ApplicationContext.avatarList.add(playerAvatarInfo);
			GameDataUtil.fillDmList();
			ApplicationContext.roomType = 3;
			tmpIntent = new Intent(letterMessageClick, InvitePerson.class);
			letterMessageClick.startActivity(tmpIntent);
			break;

		case R.id.publish:// 发布消息
			// Text is trimmed, so input of only spaces sends nothing and leaves the input box
			// unchanged.
			String value = LetterMessage.messageInput.getText().toString().trim();
			if (value.length() > 0)
			{
				// The packet only joins sendQueue, while sendMessage shows the text at once; the
				// list then scrolls to its last row.
				ByteBuffer packet = PacketCodec.buildLongStringRequest(ApplicationContext.letterFriendId, value);
				ApplicationContext.sendQueue.add(packet);
				letterMessageClick.sendMessage(value);
				LetterMessage.messageInput.setText("");
				letterMessageClick.messageListView.setSelection(letterMessageClick.messageListView.getCount() - 1);
			}
			break;

		case R.id.network_reconnected:
			// 开始连接
			letterMessageClick.reconnectButton.setVisibility(View.GONE);
			letterMessageClick.lookBreakLineButton.setVisibility(View.INVISIBLE);
			letterMessageClick.breakLineBar.setVisibility(View.VISIBLE);

			BindService.reconnect();

			// 数秒(10秒） 后恢复
			new Handler().postDelayed(new LetterMessageReconnectTask(this), 10000);
			break;

		case R.id.network_look_breakline:
			tmpIntent = new Intent(letterMessageClick, DisconnectDetails.class);
			letterMessageClick.startActivity(tmpIntent);
			break;

		default:
			break;
		}
	}
}
