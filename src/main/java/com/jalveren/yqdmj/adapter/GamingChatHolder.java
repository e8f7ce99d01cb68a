/*
 * Holds the content TextView of one chat row; GamingChatAdapter.getView fills it after inflation.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.TextView;

/**
 *@brief 比赛室聊天条目视图
 */
final class GamingChatHolder
{
	final GamingChatAdapter adapter;
	
	TextView content;
	
	GamingChatHolder(GamingChatAdapter adapter)
	{
		this.adapter = adapter;
		this.content = null;
	}
}
