/*
 * Handles the invite screen's clicks: back, confirm, room type, reconnect and disconnect details.
 * Confirm first checks the player's gold against roomMinGold for the current roomType. It then
 * builds one TileWall whose tile list holds the account ids of the invited players, makes it the
 * only entry in ApplicationContext.tileWalls, queues packet 11 or 9 and opens InGamingProgress.
 * Reconnect hides the buttons, shows the progress bar and calls BindService.reconnect. It then
 * posts InvitePersonReconnectTask to restore the views ten seconds later.
 */
package com.jalveren.yqdmj.ui;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.backstage.BindService;
import com.jalveren.mahjong.util.PacketQueue;
import com.jalveren.yqdmj.widget.InGamingProgress;

import java.util.ArrayList;
import java.util.List;

public final class InvitePersonClickListener implements View.OnClickListener
{
	/**
	 * Owning activity; InvitePersonReconnectTask reaches its reconnect views through this field.
	 */
	final InvitePerson invitePerson;

	public InvitePersonClickListener(InvitePerson invitePerson)
	{
		this.invitePerson = invitePerson;
	}

	@Override
	public final void onClick(View v)
	{
		com.jalveren.yqdmj.model.TileWall tileWall;
		List<Integer> accountIdList;
		Intent tmpIntent;

		switch (v.getId())
		{
		case R.id.btn_back:
			ApplicationContext.avatarList.clear();
			// 返回时清空邀请列表中的数据。
			invitePerson.finish();
			break;

		case R.id.btn_confirm:// 确认邀请局按钮
			tileWall = new com.jalveren.yqdmj.model.TileWall();
			// 判断金币是否足够开局
			if (ApplicationContext.roomType == 0)
			{
				// Each roomType branch compares gold with roomMinGold at the same index and
				// returns after a toast when it is short, before ApplicationContext is touched.
				// For example, roomType 1 with 500 gold against a roomMinGold[1] of 1000 stops
				// here.
				if (ApplicationContext.userInfo.getGold() < ApplicationContext.roomMinGold[0])
				{
					InvitePerson.showNoGoldToast(invitePerson);
					return;
				}
				// Only roomTypes 0 to 2 take a tile total from roomTileTotals; types 3 to 6 keep
				// whatever TileWall starts with. A roomType outside 0 to 6 skips the gold check
				// entirely.
				tileWall.setTileTotal((short) ApplicationContext.roomTileTotals[0]);
			}
			else if (ApplicationContext.roomType == 1)
			{
				if (ApplicationContext.userInfo.getGold() < ApplicationContext.roomMinGold[1])
				{
					InvitePerson.showNoGoldToast(invitePerson);
					return;
				}
				tileWall.setTileTotal((short) ApplicationContext.roomTileTotals[1]);
			}
			else if (ApplicationContext.roomType == 2)
			{
				if (ApplicationContext.userInfo.getGold() < ApplicationContext.roomMinGold[2])
				{
					InvitePerson.showNoGoldToast(invitePerson);
					return;
				}
				tileWall.setTileTotal((short) ApplicationContext.roomTileTotals[2]);
			}
			else if (ApplicationContext.roomType == 3)
			{
				if (ApplicationContext.userInfo.getGold() < ApplicationContext.roomMinGold[3])
				{
					InvitePerson.showNoGoldToast(invitePerson);
					return;
				}
			}
			else if (ApplicationContext.roomType == 4)
			{
				if (ApplicationContext.userInfo.getGold() < ApplicationContext.roomMinGold[4])
				{
					InvitePerson.showNoGoldToast(invitePerson);
					return;
				}
			}
			else if (ApplicationContext.roomType == 5)
			{
				if (ApplicationContext.userInfo.getGold() < ApplicationContext.roomMinGold[5])
				{
					InvitePerson.showNoGoldToast(invitePerson);
					return;
				}
			}
			else if (ApplicationContext.roomType == 6)
			{
				if (ApplicationContext.userInfo.getGold() < ApplicationContext.roomMinGold[6])
				{
					InvitePerson.showNoGoldToast(invitePerson);
					return;
				}
			}

			// tileLeft becomes 1 for roomTypes 0 to 2 and 0 for 3 to 6; any other roomType leaves
			// it unset.
			tileWall.resetTileDrawn();
			if (ApplicationContext.roomType == 0)
			{
				tileWall.setTileLeft((short) 1);
			}
			else if (ApplicationContext.roomType == 1)
			{
				tileWall.setTileLeft((short) 1);
			}
			else if (ApplicationContext.roomType == 2)
			{
				tileWall.setTileLeft((short) 1);
			}
			else if (ApplicationContext.roomType == 3)
			{
				tileWall.setTileLeft((short) 0);
			}
			else if (ApplicationContext.roomType == 4)
			{
				tileWall.setTileLeft((short) 0);
			}
			else if (ApplicationContext.roomType == 5)
			{
				tileWall.setTileLeft((short) 0);
			}
			else if (ApplicationContext.roomType == 6)
			{
				tileWall.setTileLeft((short) 0);
			}

			accountIdList = new ArrayList<Integer>();
			ApplicationContext.tileWalls.clear();
			// Entries named add, delete or empty are grid placeholders, so only the other entries
			// give avatar ids. For example, two friends plus an add cell give a two-id list.
			for (int i = 0; i < ApplicationContext.avatarList.size(); i++)
			{
				if (!((com.jalveren.yqdmj.model.AvatarInfo) ApplicationContext.avatarList.get(i)).getAvatarName().equals("add")
						&& !((com.jalveren.yqdmj.model.AvatarInfo) ApplicationContext.avatarList.get(i)).getAvatarName().equals("delete")
						&& !((com.jalveren.yqdmj.model.AvatarInfo) ApplicationContext.avatarList.get(i)).getAvatarName().equals("empty"))
				{
					accountIdList.add(((com.jalveren.yqdmj.model.AvatarInfo) ApplicationContext.avatarList.get(i)).getAvatarId());
				}
			}
			tileWall.setTileList(accountIdList);
			ApplicationContext.tileWalls.add(tileWall);

			// RoomTypes above 2 queue packet 11 and the rest queue 9, before the progress screen
			// starts.
			if (ApplicationContext.roomType > 2)
			{
				PacketQueue.queuePacket(11);
			}
			else
			{
				PacketQueue.queuePacket(9);
			}

			tmpIntent = new Intent(invitePerson, InGamingProgress.class);
			invitePerson.startActivity(tmpIntent);
			break;

		case R.id.room_type:
			tmpIntent = new Intent(invitePerson, ChooseRoom.class);
			invitePerson.startActivity(tmpIntent);
			break;

		case R.id.network_reconnected:
			// 开始连接
			invitePerson.reconnectButton.setVisibility(View.GONE);
			invitePerson.lookBreaklineButton.setVisibility(View.INVISIBLE);
			invitePerson.breaklineBar.setVisibility(View.VISIBLE);

			// The progress bar stays up until the delayed task restores the buttons, whether or
			// not the reconnect has succeeded.
			BindService.reconnect();

			// 数秒(10秒） 后恢复
			new Handler().postDelayed(new InvitePersonReconnectTask(this), 10000);
			break;

		case R.id.network_look_breakline:
			tmpIntent = new Intent(invitePerson, DisconnectDetails.class);
			invitePerson.startActivity(tmpIntent);
			break;

		default:
			break;
		}
	}
}
