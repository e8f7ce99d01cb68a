/*
 * Binds a list of HandInfo gift entries to gift_item rows and keeps which rows are checked in a
 * static map from position to Boolean. The constructor replaces that map and fills it with false
 * for each index, so the map that getCheckedStates() exposes belongs to the adapter built last.
 * getView reuses the GiftViewHolder stored as the row's tag, picks the frame background from the
 * checked flag, fills the texts from the item, and picks the icon by matching the item's hand size
 * against ApplicationContext.giftList.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.model.HandInfo;

import java.util.HashMap;
import java.util.List;

public final class GiftAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private List items = null;
    /**
     * Static, so every GiftAdapter shares it; keys are Integer positions and values are Boolean
     * flags.
     */
    private static HashMap checkedStates = null;
    private Context context = null;

    public GiftAdapter(Context context, List items)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        // A new adapter throws away the flags of the one built before it.
        checkedStates = new HashMap();

        initCheckedStates();
    }

    private void initCheckedStates()
    {
        // Entries are created only for indices 0 to size()-1 at construction, and getView unboxes
        // the entry for its own position.
        for (int i = 0 ;i<this.items.size();i++)
            checkedStates.put(Integer.valueOf(i), Boolean.valueOf(false));
    }

    /**
     * Returns the live map, so a caller that flips a flag changes what the next getView draws.
     */
    public static HashMap getCheckedStates() {
        return checkedStates;
    }

    public final int getCount()
    {
        return this.items.size();
    }

    public final Object getItem(int position)
    {
        return this.items.get(position);
    }

    public final long getItemId(int position)
    {
        return position;
    }

    public final View getView(int position, View view, ViewGroup parent) {
        GiftViewHolder holder;
        if (view == null) {
            holder = new GiftViewHolder(this);
            view = this.inflater.inflate(R.layout.gift_item, null);

            holder.frame = ((RelativeLayout)view.findViewById(R.id.gift_frame));
            holder.name = ((TextView)view.findViewById(R.id.gift_name));
            holder.head = ((ImageView)view.findViewById(R.id.gift_head));
            holder.goldCount = ((TextView)view.findViewById(R.id.gift_gold_count));
            holder.addCharm = ((TextView)view.findViewById(R.id.gift_add_charm));
            holder.count = ((TextView)view.findViewById(R.id.gift_count));
            view.setTag(holder);
        }
        else
        {
            holder = (GiftViewHolder)view.getTag();
        }

        // Example: after checkedStates.put(2, true) and a redraw, row 2 gets the checked
        // background and the other rows the plain one.
        if (((Boolean)checkedStates.get(Integer.valueOf(position))).booleanValue())
            holder.frame.setBackgroundResource(R.drawable.app_gift_checked_bottom);
        else
            holder.frame.setBackgroundResource(R.drawable.app_gift_check_bottom);

        holder.name.setText(((HandInfo)this.items.get(position)).getHandName());
        holder.goldCount.setText(new StringBuilder(String.valueOf(((HandInfo)this.items.get(position)).getHandFan())).toString());
        holder.addCharm.setText(new StringBuilder(String.valueOf(this.context.getResources().getString(R.string.app_charm_plus))).append(((HandInfo)this.items.get(position)).getHandScore()).toString());
        // The loop does not stop at a match, so if several global gifts share this hand size, the
        // icon of the last one is shown.
        for (int  i =0; i< ApplicationContext.giftList.size(); i++) {
            if (((HandInfo)this.items.get(position)).getHandSize() == ((HandInfo)ApplicationContext.giftList.get(i)).getHandSize())
            {
                // gift icons are consecutive drawable ids, in the order of the global gift list
                holder.head.setImageDrawable(this.context.getResources().getDrawable(R.drawable.gift1 + i));
            }
        }

        // A hand type of 3 shows as "x3".
        holder.count.setText("x" + ((HandInfo)this.items.get(position)).getHandType());

        return view;
    }
}
