/*
 * Shows chat lines in gaming_chating_item views, one TextView per row. getView casts each element
 * of items to CharSequence, so the list must hold only those. A view is inflated only when none is
 * recycled, and its GamingChatHolder is kept in the view tag for reuse.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalveren.mahjong.R;

import java.util.ArrayList;
import java.util.List;

/**
 *@brief 比赛室聊天适配
 */
public final class GamingChatAdapter extends BaseAdapter 
{
	/**
	 * The initial empty list is replaced by the constructor argument, which is kept without
	 * copying.
	 */
	private List            items = new ArrayList();         //条目文件
	private LayoutInflater  inflater = null;                 //布局填充器
	
	/**
	 * @brief  构造函数，填入条目文件
	 */
	public GamingChatAdapter(Context context,List items)
	{
		super();
		this.items = items;
		this.inflater = LayoutInflater.from(context);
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
	public final View getView(int position, View convertView, ViewGroup parent) 
	{
		if(convertView == null)
		{
			convertView   = this.inflater.inflate(R.layout.gaming_chating_item,null);
			GamingChatHolder   holder =  new GamingChatHolder(this);
			holder.content         = (TextView)convertView.findViewById(R.id.gaming_chating_item_content);
			convertView.setTag(holder);
		}
		GamingChatHolder holder = (GamingChatHolder)convertView.getTag();
		holder.content.setText((CharSequence)(this.items.get(position)));   //设置聊天内容
		return convertView;
	}
	
}
