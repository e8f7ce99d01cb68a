/*
 * Click handler that FriendsMessageAdapter attaches to the add button each time a row view is
 * reused, replacing the previous one so the button acts on the row now shown. The logic matches
 * the first-inflation handler: rapid repeat clicks are ignored. Below 199 friends, a rank 1 row
 * stores the player's id and name in ApplicationContext and queues a request on sendQueue.
 * Otherwise it shows the toast_big_friend message.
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

final class FriendAddRetryClickListener implements View.OnClickListener
{

	final FriendsMessageAdapter adapter;  
	/**
	 * Index into adapter.items for the row this view was last bound to.
	 */
	private final int   position;  //当前行号
	
	FriendAddRetryClickListener(FriendsMessageAdapter adapter,int position)
	{
		this.adapter = adapter;
		this.position  = position;   //保留行号
	}
	
	@Override
	public final void onClick(View v)
	{
		if(!GameDataUtil.isRapidClick())
		{
			if(ApplicationContext.friendList.size() < 199)  //小于最大好友个数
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
