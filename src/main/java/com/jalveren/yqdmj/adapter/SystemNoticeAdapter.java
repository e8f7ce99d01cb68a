/*
 * Shows a list of VersionInfo items as system_notice_prompt_item rows. The version name is the
 * title and the version URL is the content. Each row and its SystemNoticeViewHolder are created
 * once, then reused via the view tag.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.model.VersionInfo;

import java.util.ArrayList;
import java.util.List;

public final class SystemNoticeAdapter extends BaseAdapter  {
	
	
	/**
	 * The given list replaces the field's initial empty ArrayList. It must not be null, since
	 * getCount calls size on it.
	 */
	public SystemNoticeAdapter(Context context, List items) {
		super();
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	private LayoutInflater inflater = null;
	
	// 数据
	private List items = new ArrayList();
	
	@Override
	public int getCount() {
		
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		SystemNoticeViewHolder holder;

		// Only a new row is inflated and has its two text views looked up; a reused row gets them
		// from the tag.
		if (convertView == null) {
			holder = new SystemNoticeViewHolder(this);
			
			v = inflater.inflate(R.layout.system_notice_prompt_item, null);
			
			holder.title = (TextView)v.findViewById(R.id.tital);
			holder.content = (TextView)v.findViewById(R.id.content);
			
			v.setTag(holder);
		}
		else {
			holder = (SystemNoticeViewHolder) v.getTag();
		}
		
		// Both texts are set on every call, so a reused row never keeps an earlier item's text.
		holder.title.setText(((VersionInfo)items.get(position)).getVersionName());
		holder.content.setText(((VersionInfo)items.get(position)).getVersionUrl());
		
		
		return v;
	}

}
