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

/**
 * Adapter for gift choices. Items must be HandInfo, and the checked state of each row lives in a
 * static map keyed by position.
 */
public final class GiftAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private List items = null;
    /**
     * Static, so every GiftAdapter shares one map, and each new adapter wipes the states set by
     * the previous one.
     */
    private static HashMap checkedStates = null;
    private Context context = null;

    public GiftAdapter(Context paramContext, List paramList)
    {
        this.context = paramContext;
        this.inflater = LayoutInflater.from(paramContext);
        this.items = paramList;
        // A new map for every adapter. Callers of getCheckedStates() must fetch it again after a
        // new adapter is created.
        checkedStates = new HashMap();

        initCheckedStates();
    }

    /**
     * Seeds false for every index 0 to size-1. A position added after construction has no entry,
     * and getView would fail unboxing its null.
     */
    private void initCheckedStates()
    {
        for (int i = 0 ;i<this.items.size();i++)
            checkedStates.put(Integer.valueOf(i), Boolean.valueOf(false));
    }

    public static HashMap getCheckedStates() {
        return checkedStates;
    }

    public final int getCount()
    {
        return this.items.size();
    }

    public final Object getItem(int paramInt)
    {
        return this.items.get(paramInt);
    }

    public final long getItemId(int paramInt)
    {
        return paramInt;
    }

    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        GiftViewHolder localGiftViewHolder;
        if (paramView == null) {
            localGiftViewHolder = new GiftViewHolder(this);
            paramView = this.inflater.inflate(R.layout.gift_item, null);

            localGiftViewHolder.frame = ((RelativeLayout)paramView.findViewById(R.id.gift_frame));
            localGiftViewHolder.name = ((TextView)paramView.findViewById(R.id.gift_name));
            localGiftViewHolder.head = ((ImageView)paramView.findViewById(R.id.gift_head));
            localGiftViewHolder.goldCount = ((TextView)paramView.findViewById(R.id.gift_gold_count));
            localGiftViewHolder.addCharm = ((TextView)paramView.findViewById(R.id.gift_add_charm));
            localGiftViewHolder.count = ((TextView)paramView.findViewById(R.id.gift_count));
            paramView.setTag(localGiftViewHolder);
        }
        else
        {
            localGiftViewHolder = (GiftViewHolder)paramView.getTag();
        }

        // A checked row gets the checked background, and every other row gets the unchecked one.
        if (((Boolean)checkedStates.get(Integer.valueOf(paramInt))).booleanValue())
            localGiftViewHolder.frame.setBackgroundResource(R.drawable.app_gift_checked_bottom);
        else
            localGiftViewHolder.frame.setBackgroundResource(R.drawable.app_gift_check_bottom);

        localGiftViewHolder.name.setText(((HandInfo)this.items.get(paramInt)).getHandName());
        localGiftViewHolder.goldCount.setText(new StringBuilder(String.valueOf(((HandInfo)this.items.get(paramInt)).getHandFan())).toString());
        // Shows the charm label followed by the gift score, e.g. label "+" and score 5 give "+5".
        localGiftViewHolder.addCharm.setText(new StringBuilder(String.valueOf(this.context.getResources().getString(R.string.app_charm_plus))).append(((HandInfo)this.items.get(paramInt)).getHandScore()).toString());
        // Finds the gift's index in the global list by matching getHandSize(). With duplicates,
        // the last match wins because the loop never breaks.
        for (int  i =0; i< ApplicationContext.giftList.size(); i++) {
            if (((HandInfo)this.items.get(paramInt)).getHandSize() == ((HandInfo)ApplicationContext.giftList.get(i)).getHandSize())
            {
                // gift icons are consecutive drawable ids, in the order of the global gift list
                localGiftViewHolder.head.setImageDrawable(this.context.getResources().getDrawable(2130838241 + i));
            }
        }

        // Count is shown as "x" plus getHandType(), e.g. 3 shows "x3".
        localGiftViewHolder.count.setText("x" + ((HandInfo)this.items.get(paramInt)).getHandType());

        return paramView;
    }
}
