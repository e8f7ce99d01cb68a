/*
 * Click handler for the add button of a friend-request row when the view is first inflated. A
 * rapid repeat click is ignored. While the friend list holds fewer than 199 entries and the row's
 * player rank is 1, it stores the player's id and name in the shared ApplicationContext fields and
 * queues a request built from them on sendQueue. At 199 or more it shows the toast_big_friend
 * message instead.
 */
package com.jalveren.yqdmj.adapter;

import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.model.PlayerInfo;
import com.jalveren.mahjong.util.GameDataUtil;
import com.jalveren.mahjong.util.ToastHelper;

import java.nio.ByteBuffer;

final class FriendAddClickListener implements View.OnClickListener
{
	final FriendsMessageAdapter adapter;
	
	/**
	 * Fixed when the listener is built and used as an index into adapter.items on each click.
	 */
	private final int      	   position;  //当前行号
	
	FriendAddClickListener(FriendsMessageAdapter adapter,int position)
	{
		this.adapter = adapter;
		this.position  = position;    //保留行号
	}
	
	@Override
	public final void onClick(View v)
	{
		if(!GameDataUtil.isRapidClick())
		{
			if(ApplicationContext.friendList.size() < 199)
			{
				if(((PlayerInfo)(adapter.items.get(this.position))).getPlayerRank() == 1)  //添加好友
				{
					ApplicationContext.acceptedFriendId = ((PlayerInfo)(adapter.items.get(this.position))).getPlayerId();
					ApplicationContext.selectedName = ((PlayerInfo)(adapter.items.get(this.position))).getPlayerName();
					ByteBuffer resultBuffer = PacketCodec.buildStringRequestA(ApplicationContext.acceptedFriendId, ApplicationContext.selectedName);
					ApplicationContext.sendQueue.add(resultBuffer);    //添加好友
				}
			}
			else
			{
				ToastHelper.showToastResId(adapter.context, R.string.toast_big_friend, 5000);
			}
		}
	}
}
