/*
 * Caches the six child views of one gaming_invite_item row for GamingInviteAdapter.getView, which
 * fills them after inflation. getView shows either inviteDoneText or chooseFrame, never both.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class GamingInviteHolder 
{
	final GamingInviteAdapter adapter;
	
	ImageView  head;
	TextView   name;
	ImageView  checkMark;    //选中按钮
	TextView   countText;
	TextView   inviteDoneText; //自动邀请已选中
	RelativeLayout chooseFrame;
	
	public GamingInviteHolder(GamingInviteAdapter adapter)
	{
		this.adapter = adapter;
		this.head   = null;
		this.name   = null;
		this.checkMark    = null;
		this.countText    = null;
		this.inviteDoneText = null;
		this.chooseFrame  = null;
	}
}
