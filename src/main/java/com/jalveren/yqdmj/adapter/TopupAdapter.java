/*
 * Binds LoginInfo2 top-up offers to purchase rows, using gaming_topup_item unless another layout
 * id is given. Each row shows a coin icon, a gold text and a price. Its buy button passes the row
 * position to ActivityInitializer.purchase through one of two listener classes: one is attached
 * when the view is inflated and the other when it is recycled. The constructor creates the
 * ActivityInitializer from the activity, and release() closes it. Buy buttons show only for offers
 * whose user name, read as a number, is at least ApplicationContext.topupMinId.
 */
package com.jalveren.yqdmj.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.payment.ActivityInitializer;
import com.jalveren.yqdmj.model.LoginInfo2;

import java.util.List;

public final class TopupAdapter extends BaseAdapter {
    private Activity activity;
    private List items = null;
    private LayoutInflater inflater = null;
    /**
     * Package-private so the buy listeners can read it on each tap; it is null after release().
     */
    ActivityInitializer callback = null;
    /**
     * Used for every row; the explain row exists only in layouts that contain top_up_item_explain.
     */
    private int layoutId = R.layout.gaming_topup_item;

    public TopupAdapter(Activity paramActivity, List paramList)
    {
        this.inflater = LayoutInflater.from(paramActivity);
        this.items = paramList;
        this.callback = new ActivityInitializer(paramActivity);
        this.activity = paramActivity;
    }

    /**
     * Rows from another layout: the lobby's top_up_item, whose explain row shows on the first
     * offer, which then takes its gold text from getDeviceId().
     */
    public TopupAdapter(Activity paramActivity, List paramList, int layoutId)
    {
        this(paramActivity, paramList);
        this.layoutId = layoutId;
    }

    /**
     * After release, buy taps do nothing, because the click listeners check callback for null.
     */
    public final void release()
    {
        this.callback.close();
        this.callback = null;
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

    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
        TopupViewHolder localTopupViewHolder;
        if (paramView == null) {
            localTopupViewHolder = new TopupViewHolder(this);
            paramView = this.inflater.inflate(this.layoutId, null);

            localTopupViewHolder.head = (ImageView)paramView.findViewById(R.id.head);
            localTopupViewHolder.basicGold = (TextView)paramView.findViewById(R.id.basic_gold);
            localTopupViewHolder.price = (TextView)paramView.findViewById(R.id.price);
            localTopupViewHolder.buyButton = ((ImageButton)paramView.findViewById(R.id.buy));
            localTopupViewHolder.explainLayout = (LinearLayout)paramView.findViewById(R.id.top_up_item_explain);
            // Bound to the position this view is inflated for.
            localTopupViewHolder.buyButton.setOnClickListener(new TopupBuyClickListener(this, paramInt));

            paramView.setTag(localTopupViewHolder);
        }
        else
        {
            localTopupViewHolder = (TopupViewHolder)paramView.getTag();
            // A recycled view may show a different position, so a new listener carrying the
            // current position replaces the old one.
            localTopupViewHolder.buyButton.setOnClickListener(new TopupItemClickListener(this, paramInt));
        }

        // Only positions 0 to 6 set the icon and texts here. Rows 0 (without an explain row) and 6
        // take the gold text from getUserName(), rows 1 to 5 take it from getDeviceId(), and every row takes the price
        // from getAuthToken().
        if (paramInt == 0)
        {
            localTopupViewHolder.head.setBackgroundResource(R.drawable.app_2_gold);
            // findViewById returns null when the layout has no explain row, and that is how the
            // two layouts are told apart here.
            localTopupViewHolder.basicGold.setText(localTopupViewHolder.explainLayout != null
                    ? ((LoginInfo2)this.items.get(paramInt)).getDeviceId() : ((LoginInfo2)this.items.get(paramInt)).getUserName());
            localTopupViewHolder.price.setText(((LoginInfo2)this.items.get(paramInt)).getAuthToken());
        }
        else if (paramInt == 1)
        {
            localTopupViewHolder.head.setBackgroundResource(R.drawable.app_5_gold);
            localTopupViewHolder.basicGold.setText(((LoginInfo2)this.items.get(paramInt)).getDeviceId());
            localTopupViewHolder.price.setText(((LoginInfo2)this.items.get(paramInt)).getAuthToken());
        }
        else if (paramInt == 2)
        {
            localTopupViewHolder.head.setBackgroundResource(R.drawable.app_10_gold);
            localTopupViewHolder.basicGold.setText(((LoginInfo2)this.items.get(paramInt)).getDeviceId());
            localTopupViewHolder.price.setText(((LoginInfo2)this.items.get(paramInt)).getAuthToken());
        }
        else if (paramInt == 3)
        {
            localTopupViewHolder.head.setBackgroundResource(R.drawable.app_30_gold);
            localTopupViewHolder.basicGold.setText(((LoginInfo2)this.items.get(paramInt)).getDeviceId());
            localTopupViewHolder.price.setText(((LoginInfo2)this.items.get(paramInt)).getAuthToken());
        }
        else if (paramInt == 4)
        {
            localTopupViewHolder.head.setBackgroundResource(R.drawable.app_50_gold);
            localTopupViewHolder.basicGold.setText(((LoginInfo2)this.items.get(paramInt)).getDeviceId());
            localTopupViewHolder.price.setText(((LoginInfo2)this.items.get(paramInt)).getAuthToken());
        }
        else if (paramInt == 5)
        {
            // Rows 4 and 5 share the 50-gold icon.
            localTopupViewHolder.head.setBackgroundResource(R.drawable.app_50_gold);
            localTopupViewHolder.basicGold.setText(((LoginInfo2)this.items.get(paramInt)).getDeviceId());
            localTopupViewHolder.price.setText(((LoginInfo2)this.items.get(paramInt)).getAuthToken());
        }
        else if (paramInt == 6)
        {
            localTopupViewHolder.head.setBackgroundResource(R.drawable.app_100_gold);
            localTopupViewHolder.basicGold.setText(((LoginInfo2)this.items.get(paramInt)).getUserName());
            localTopupViewHolder.price.setText(((LoginInfo2)this.items.get(paramInt)).getAuthToken());
        }
        // Guarded because the default layout has no explain row.
        if (localTopupViewHolder.explainLayout != null)
            localTopupViewHolder.explainLayout.setVisibility(paramInt == 0 ? View.VISIBLE : View.GONE);
        // getUserName() must hold a decimal integer, or parseInt throws. Example: with topupMinId
        // 6, an offer whose user name is "5" hides its buy button, and one whose user name is "6"
        // shows it.
        if (Integer.parseInt(((LoginInfo2)this.items.get(paramInt)).getUserName()) < ApplicationContext.topupMinId)
            localTopupViewHolder.buyButton.setVisibility(View.GONE);
        else
            localTopupViewHolder.buyButton.setVisibility(View.VISIBLE);

        return paramView;
    }
}
