/*
 * Caches the child views of one friends_message_item row so FriendsMessageAdapter.getView looks
 * them up once per inflation. The fields start null and are filled there.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 *@brief 好友请求提示条目视图
 */
public final class FriendsMessageHolder 
{
	final FriendsMessageAdapter adapter;
	
	ImageView  head;       //头像
	TextView   name;       //名称
	TextView   time;       //时间差
	ImageView  addButton;  //添加按钮
	TextView   doneText;   //已添加为好友
	
	public FriendsMessageHolder(FriendsMessageAdapter adapter)
	{
		this.adapter= adapter;
		this.head   = null;
		this.name   = null;
		this.time   = null;
		this.addButton= null;
		this.doneText = null;
	}
}
