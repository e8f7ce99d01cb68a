/*
 * Lists MatchInfo invite targets in gaming_invite_item views; each shows either an auto-invited
 * label or a selectable frame with a check mark. The constructor replaces two static maps keyed by
 * row position: checked, set to false for every row, and autoInvite, computed by initAutoInvite
 * from ApplicationContext state. getView reads both maps by position, so they reflect the instance
 * built most recently. Banners missing from a MatchInfo are requested from ImageLoader by
 * getMatchRound, and updateHeadBitmap stores the loaded bitmaps.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.model.MatchInfo;
import com.jalveren.yqdmj.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *@brief 比赛室邀请适配
 */
public final class GamingInviteAdapter extends BaseAdapter
{
	/**
	 * Static and shared by every instance; other code reads and changes selections through
	 * getChecked, which creates the map if it is null.
	 */
	private static HashMap checked = null;    //是否选中
	public  static HashMap autoInvite = null; //是否属于自动邀请
	
	private LayoutInflater  inflater   = null;             //布局填充器
	private List            items      = new ArrayList();  //条目文件   
	private Context         context    = null;
	private ImageLoader     imageLoader;
	private boolean         forceReload = false;
	
	/**
	 * @brief  构造函数，填入条目文件
	 */
	public GamingInviteAdapter(Context context,List items)
	{
		super();
		this.context  = context;
		this.inflater = LayoutInflater.from(context);
		this.items    = items;  
		this.imageLoader = ImageLoader.getInstance(context);
		// Fresh maps on each construction discard any selection made in an earlier invite list.
		GamingInviteAdapter.checked = new HashMap();
		GamingInviteAdapter.autoInvite = new HashMap();
		this.initChecked();    //初始化选中情况
		this.initAutoInvite(); //初始化自动对局选择情况
	}
	
	/**
	 * @brief    更新对方头像
	 */
	public final void updateHeadBitmap(String idStr,Bitmap bitmap)
	{
		for(int i =0; i < this.items.size(); i++)
		{
			MatchInfo matchInfo = (MatchInfo)this.items.get(i);
			// Updates every match whose round equals idStr and skips null rounds; redrawing is
			// left to the caller.
			if(matchInfo.getMatchRound() != null && matchInfo.getMatchRound().equals(idStr))
			{
				matchInfo.setMatchBanner(bitmap);
			}
		}
	}
	
	private void initChecked()
	{
		for(int i=0;i<this.items.size();i++)
		{
			// Keys are boxed Integer positions, matching the boxed int that getView passes to get.
			GamingInviteAdapter.getChecked().put(i, false);
		}
	}
	
	public static HashMap getChecked() 
	{
		if(checked == null)
		{
			checked = new HashMap();
		}
		return checked;
	}
		
	/**
	 * @brief   初始化自动邀请对局
	 */
	private void initAutoInvite()
	{
		for(int i=0; i<this.items.size();i++)
		{
			// A "system" row is auto-invite when fullPageInviteCount (whole pages sent) exceeds groupList.size()/20 using
			// integer division. For example, 45 groups gives 2, so a count of 3 marks the row. A
			// null round throws here.
			if(((MatchInfo)(this.items.get(i))).getMatchRound().equals("system"))  //系统房间
			{
				int roomCount = ApplicationContext.groupList.size()/20;
				if(ApplicationContext.fullPageInviteCount > roomCount)
				{
					GamingInviteAdapter.getAutoInvite().put(i, true);
				}
				else
				{
					GamingInviteAdapter.getAutoInvite().put(i, false);
				}
			}
			else    //最喜爱房间
			{
				// The int id is boxed to an Integer for the contains lookup.
				int matchId = ((MatchInfo)(this.items.get(i))).getMatchId();
				// Any other row is auto-invite only if invitedIds (ids sent before) contains its boxed match id.
				GamingInviteAdapter.getAutoInvite().put(i, ApplicationContext.invitedIds.contains(matchId));
			}
		}
	}
	
	private static HashMap getAutoInvite()
	{
		if(autoInvite == null)
		{
			autoInvite = new HashMap();
		}
		return autoInvite;
	}
	
	@Override
	public final int getCount()
	{
		return this.items.size();
	}
	
	@Override
	public final Object getItem(int position)
	{
		return this.items.get(position);
	}
	
	@Override
	public final long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public final View getView(int position,View convertView,ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView      = this.inflater.inflate(R.layout.gaming_invite_item,null);
			GamingInviteHolder   holder =  new GamingInviteHolder(this);
			holder.head = (ImageView)convertView.findViewById(R.id.gaming_invite_item_head);
			holder.name = (TextView)convertView.findViewById(R.id.gaming_invite_item_name);
			holder.checkMark   = (ImageView)convertView.findViewById(R.id.gaming_invite_item_check);
			holder.countText   = (TextView)convertView.findViewById(R.id.gaming_invite_item_count);
			holder.inviteDoneText = (TextView)convertView.findViewById(R.id.gaming_invite_isInviteDone);
			holder.chooseFrame    = (RelativeLayout)convertView.findViewById(R.id.gaming_invite_choose_frame);
			convertView.setTag(holder);
		}
		GamingInviteHolder holder = (GamingInviteHolder)convertView.getTag();
		// Unboxing needs an entry for this position; the constructor fills positions 0 to size
		// minus 1.
		Boolean saveConfig = (Boolean)getAutoInvite().get(position);
		if(saveConfig)   //当前栏为自动邀请且选中状态
		{
			holder.inviteDoneText.setVisibility(View.VISIBLE);
			holder.countText.setVisibility(View.GONE);
			holder.chooseFrame.setVisibility(View.GONE);
			// A positive rank labels the row with the app_auto_invite string instead of the match
			// name.
			if(((MatchInfo)(this.items.get(position))).getMatchRank() > 0)
			{
				holder.name.setText(this.context.getResources().getString(R.string.app_auto_invite));
			}
			else
			{
				holder.name.setText(((MatchInfo)(this.items.get(position))).getMatchName());
			}
		}
		else  //不属于自动邀请或者当前未选中自动邀请
		{
			holder.inviteDoneText.setVisibility(View.GONE);
			holder.chooseFrame.setVisibility(View.VISIBLE);
			// Check marks come from the static checked map, so a selection survives view recycling
			// as long as the map entry is kept.
			if((Boolean)(GamingInviteAdapter.getChecked().get(position)) == true)    //设置选中
			{
				holder.checkMark.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.checkMark.setVisibility(View.GONE);
			}
			if(((MatchInfo)(this.items.get(position))).getMatchRank() > 0)   //自动邀请
			{
				holder.countText.setVisibility(View.VISIBLE);
				// The count is the rank followed by the person counter, for example rank 4 gives
				// "4人".
				holder.countText.setText(new StringBuilder().append(((MatchInfo)(this.items.get(position))).getMatchRank()).append("人").toString());
				holder.name.setText(this.context.getResources().getString(R.string.app_auto_invite));
			}
			else  //手动邀请
			{
				holder.countText.setVisibility(View.GONE);
				holder.name.setText(((MatchInfo)(this.items.get(position))).getMatchName());
			}
		}
		// A missing banner shows the default head, and the loader is asked again on each draw
		// until updateHeadBitmap stores one.
		if(((MatchInfo)(this.items.get(position))).getMatchBanner() == null)
		{
			if(this.forceReload == true)
			{
				imageLoader.loadImage(((MatchInfo)(this.items.get(position))).getMatchRound(),false);
			}
			else
			{
				imageLoader.loadImage(((MatchInfo)(this.items.get(position))).getMatchRound(),true);
			}
			holder.head.setImageBitmap(ApplicationContext.getDefaultHeadBitmap());
		}
		else
		{
			holder.head.setImageBitmap(((MatchInfo)(this.items.get(position))).getMatchBanner());
		}
		return convertView;
	}
}
