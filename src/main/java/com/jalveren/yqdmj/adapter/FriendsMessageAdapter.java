/*
 * Shows friend-request rows of PlayerInfo in friends_message_item views, each with an avatar, a
 * name, a relative time, and either an add button or a done label. getView attaches a
 * FriendAddClickListener when it inflates a view and a FriendAddRetryClickListener each time it
 * reuses one, so the button's stored position follows the row being drawn. Avatars missing from a
 * PlayerInfo are requested from the shared ImageLoader by getPlayerTitle while a default head is
 * shown. updateHeadBitmap later stores loaded bitmaps into the matching rows for the next redraw.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.model.PlayerInfo;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.mahjong.util.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 *@brief 好友请求提示条目适配
 */
public final class FriendsMessageAdapter extends BaseAdapter
{
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private LayoutInflater inflater = null;            //布局填充器
	/**
	 * Package-private so the click listeners can read rows and show toasts through context.
	 */
	List                   items    = null;            //条目文件
	private ImageLoader    imageLoader;
	/**
	 * When true, getView passes false as loadImage's second argument; by default it passes true.
	 */
	private boolean        forceReload = false;
	Context                context;
	
	/**
	 * @brief  构造函数，填入条目文件
	 */
	public FriendsMessageAdapter(Context context,List items)
	{
		super();
		this.inflater = LayoutInflater.from(context);
		this.items    = items;
		this.imageLoader = ImageLoader.getInstance(context);
		this.context     = context;
	}
	
	public final void setForceReload(boolean b)
	{
		this.forceReload = b;
	}
	
	/**
	 * @brief    更新对方头像
	 */
	public final void updateHeadBitmap(String idStr,Bitmap bitmap)
	{
		// Sets the bitmap on every row whose title equals idStr and skips rows with a null title;
		// it does not trigger a redraw itself.
		for(int i =0; i < this.items.size(); i++)
		{
			PlayerInfo playerInfo = (PlayerInfo)this.items.get(i);
			if(playerInfo.getPlayerTitle() != null && playerInfo.getPlayerTitle().equals(idStr))
			{
				playerInfo.setPlayerAvatar(bitmap);
			}
		}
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
			convertView      = this.inflater.inflate(R.layout.friends_message_item,null);
			FriendsMessageHolder   holder =  new FriendsMessageHolder(this);
			holder.head   = (ImageView)convertView.findViewById(R.id.friends_message_item_head);
			holder.name   = (TextView)convertView.findViewById(R.id.friends_message_item_name);
			holder.time   = (TextView)convertView.findViewById(R.id.friends_message_item_time);
			holder.doneText  = (TextView)convertView.findViewById(R.id.friends_message_item_done);
			holder.addButton = (ImageView)convertView.findViewById(R.id.friends_message_item_add);
			// The listener captures the position of the row this view is first drawn for.
			holder.addButton.setOnClickListener(new FriendAddClickListener(this, position));  
			
			convertView.setTag(holder);
		}
		else
		{
			FriendsMessageHolder holder = (FriendsMessageHolder)convertView.getTag();
			// A reused view may have belonged to another position, so its listener is replaced
			// with one that holds the current position.
			holder.addButton.setOnClickListener(new FriendAddRetryClickListener(this, position));
		}
		
		FriendsMessageHolder holder = (FriendsMessageHolder)convertView.getTag();
		holder.name.setText(((PlayerInfo)(this.items.get(position))).getPlayerName());
		// Until a bitmap is stored, the row shows the default head and asks the loader again on
		// each draw.
		if(((PlayerInfo)(this.items.get(position))).getPlayerAvatar() == null)
		{
			if(this.forceReload == true)
			{
				this.imageLoader.loadImage(((PlayerInfo)(this.items.get(position))).getPlayerTitle(),false);
			}
			else
			{
				this.imageLoader.loadImage(((PlayerInfo)(this.items.get(position))).getPlayerTitle(),true);
			}
			holder.head.setImageBitmap(ApplicationContext.getDefaultHeadBitmap());
		}
		else
		{
			holder.head.setImageBitmap(((PlayerInfo)(this.items.get(position))).getPlayerAvatar());
		}
		// Rank 1 shows the add button and rank 2 the done label; other ranks keep the recycled
		// view's visibility.
		if(((PlayerInfo)(this.items.get(position))).getPlayerRank() == 1)   //表示需要增加为好友
		{
			holder.addButton.setVisibility(View.VISIBLE);
			holder.doneText.setVisibility(View.GONE);
		}
		else if(((PlayerInfo)(this.items.get(position))).getPlayerRank() == 2)
		{
			holder.addButton.setVisibility(View.GONE);
			holder.doneText.setVisibility(View.VISIBLE);
		}
		String timeString = DateFormatter.formatRelativeTime(((PlayerInfo)(this.items.get(position))).getPlayerRegion());
		holder.time.setText(timeString);
		
		return convertView;
	}
}
