/*
 * Fills the rows of a room list from fixed resources chosen by position alone. Each of positions 0
 * to 3 gets its own condition string, room image and dice image, and the items list only sets the
 * row count. Views are recycled through VipRoomViewHolder, which caches the three child views of
 * an inflated row.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalveren.mahjong.R;

import java.util.ArrayList;
import java.util.List;

public final class ChooseVipRoomAdapter extends BaseAdapter
{
    /**
     * The constructor replaces this empty list with its argument, so getCount is the size of the
     * caller's list.
     */
    private List items = new ArrayList();
    private LayoutInflater inflater = null;
    /**
     * Used in getView to look up the condition strings.
     */
    private Context context;
    
    public ChooseVipRoomAdapter(Context context, List items)
    {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }
    
    @Override
    public final int getCount()
    {
        return this.items.size();
    }
    
    @Override
    public final Object getItem(int i)
    {
        // Returns the caller's element, while getView draws each row from resources rather than
        // from this element.
        return this.items.get(i);
    }
    
    @Override
    public final long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        VipRoomViewHolder holder;
        if(convertView == null)
        {
            holder = new VipRoomViewHolder(this);
            convertView = this.inflater.inflate(R.layout.choose_vip_room_item, null);
            holder.roomImage = (ImageView)convertView.findViewById(R.id.choose_vip_room);
            holder.condition = (TextView)convertView.findViewById(R.id.choose_vip_condition);
            holder.diceImage = (ImageView)convertView.findViewById(R.id.choose_vip_dice);
            convertView.setTag(holder);
        }
        else
        {
            holder = (VipRoomViewHolder) convertView.getTag();
        }
        
        // Local copies of the cached views, used by the four branches below.
        ImageView roomImage = holder.roomImage;
        TextView condition = holder.condition;
        ImageView diceImage = holder.diceImage;
        
        // Positions above 3 match no branch, so a recycled row keeps the condition and images it
        // showed before, and a fresh row gets none of these set.
        if(position == 0)
        {
            condition.setText(this.context.getResources().getString(R.string.room_vip_1));
            roomImage.setBackgroundResource(R.drawable.app_choose_vip_1_wager);
            diceImage.setBackgroundResource(R.drawable.app_choose_vip_1_dice_normal);
        }
        else if(position == 1)
        {
            condition.setText(this.context.getResources().getString(R.string.room_vip_5));
            roomImage.setBackgroundResource(R.drawable.app_choose_vip_5_wager);
            diceImage.setBackgroundResource(R.drawable.app_choose_vip_5_dice_normal);
        }
        else if(position == 2)
        {
            condition.setText(this.context.getResources().getString(R.string.room_vip_20));
            roomImage.setBackgroundResource(R.drawable.app_choose_vip_20_wager);
            diceImage.setBackgroundResource(R.drawable.app_choose_vip_20_dice_normal);
        }
        else if(position == 3)
        {
            condition.setText(this.context.getResources().getString(R.string.room_vip_100));
            roomImage.setBackgroundResource(R.drawable.app_choose_vip_100_wager);
            diceImage.setBackgroundResource(R.drawable.app_choose_vip_100_dice_normal);
        }
        
        return convertView;
    }
}
