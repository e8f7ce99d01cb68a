/*
 * Shows a list of Position items as customer_info_item rows, with X as the table number and Y as
 * the user count. getView inflates a row and an IntermediateCustomerInfoHolder only when no
 * convertView is given, and otherwise takes the holder from the view tag. Every call attaches
 * listeners bound to the current position. On a tap those listeners read items and activity from
 * this adapter.
 */
package com.jalveren.yqdmj.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.model.Position;

import java.util.List;

public final class IntermediateCustomerInfoAdapter extends BaseAdapter 
{
	public IntermediateCustomerInfoAdapter(Activity activity, List items) {
		super();
		this.items = items;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * Elements are cast to Position. The list must be non-null, since getCount calls size on it.
	 */
	List items = null;

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private LayoutInflater inflater = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		IntermediateCustomerInfoHolder holder;

		// A fresh row does its view lookups once and keeps the holder in the tag for reuse.
		if (convertView == null) {
			holder = new IntermediateCustomerInfoHolder(this);
			v = inflater.inflate(R.layout.customer_info_item, null);
			holder.tableNum = (TextView)v.findViewById(R.id.table_num);
			holder.userCount = (TextView)v.findViewById(R.id.user_count);
			holder.comingTableButton = (Button)v.findViewById(R.id.coming_table);
			holder.lookInfoButton = (Button)v.findViewById(R.id.look_info);   
			holder.comingTableButton.setOnClickListener(new IntermediateComingTableClickListener(this, position));
			holder.lookInfoButton.setOnClickListener(new IntermediateLookInfoClickListener(this, position));
			v.setTag(holder);
		}
		else {
			holder = (IntermediateCustomerInfoHolder) v.getTag();
			// A recycled row can come from a different index, so new listeners carrying the
			// current position replace the old ones.
			holder.comingTableButton.setOnClickListener(new RecycledIntermediateComingTableClickListener(this, position));
			holder.lookInfoButton.setOnClickListener(new RecycledIntermediateLookInfoClickListener(this, position));
		}



		// Text is rebound on every call. For example, a Position with X 7 and Y 4 displays "7" and
		// "4".
		holder.tableNum.setText(String.valueOf(((Position)items.get(position)).getPositionX()));
		holder.userCount.setText(String.valueOf(((Position)items.get(position)).getPositionY()));

		return v;
	}

	/**
	 * The listeners use this activity to build their intents and to start the next screen.
	 */
	Activity activity;
}
