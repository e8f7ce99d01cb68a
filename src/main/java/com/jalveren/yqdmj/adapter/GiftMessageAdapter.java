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
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.model.HandInfo;
import com.jalveren.yqdmj.model.PlayerInfo;
import com.jalveren.mahjong.util.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Adapter for received-gift messages. Items must be PlayerInfo, and getPlayerTitle() serves as the
 * avatar URL.
 */
public final class GiftMessageAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    List items = null;
    private boolean paused = false;
    Context context;
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private ImageLoader imageLoader;

    public GiftMessageAdapter(Context paramContext, List paramList) {
        this.items = paramList;
        this.context = paramContext;
        this.inflater = LayoutInflater.from(paramContext);
        this.imageLoader = ImageLoader.getInstance(paramContext);
    }

    /**
     * While paused, getView still requests missing avatars but passes false as the loader's second
     * argument instead of true.
     */
    public final void setPaused(boolean paramBoolean) {
        this.paused = paramBoolean;
    }

    /**
     * Stores a downloaded bitmap on every entry whose title equals the URL, so duplicates share
     * one bitmap. Entries with a null title are skipped.
     */
    public final void setBitmapByUrl(String paramString, Bitmap paramBitmap) {
        for (int i = 0;i<this.items.size();i++)
        {
            PlayerInfo localPlayerInfo1 = (PlayerInfo)this.items.get(i);
            if ((localPlayerInfo1.getPlayerTitle() != null) && (localPlayerInfo1.getPlayerTitle().equals(paramString)))
                localPlayerInfo1.setPlayerAvatar(paramBitmap);
        }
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

    /**
     * Builds or rebinds a message row. The thanks listener is replaced on every rebind so it
     * targets the row's current position.
     */
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        GiftMessageViewHolder localGiftMessageViewHolder;
        if (paramView == null) {
            localGiftMessageViewHolder = new GiftMessageViewHolder(this);
            paramView = this.inflater.inflate(R.layout.gift_message_item, null);

            localGiftMessageViewHolder.head = (ImageView)paramView.findViewById(R.id.gift_message_item_head);
            localGiftMessageViewHolder.name = (TextView)paramView.findViewById(R.id.gift_message_item_name);
            localGiftMessageViewHolder.time = (TextView)paramView.findViewById(R.id.gift_message_item_time);
            localGiftMessageViewHolder.charm = ((TextView)paramView.findViewById(R.id.gift_message_item_charm));
            localGiftMessageViewHolder.img = ((ImageView)paramView.findViewById(R.id.gift_message_item_img));
            localGiftMessageViewHolder.gift = ((TextView)paramView.findViewById(R.id.gift_message_item_gift));

            localGiftMessageViewHolder.thanks = ((ImageView)paramView.findViewById(R.id.gift_message_item_thanks));
            localGiftMessageViewHolder.thanks.setOnClickListener(new GiftMessageThanksListener(this, paramInt));
            paramView.setTag(localGiftMessageViewHolder);
        }
        else
        {
            localGiftMessageViewHolder = (GiftMessageViewHolder)paramView.getTag();
            localGiftMessageViewHolder.thanks.setOnClickListener(new RecycledThanksListener(this, paramInt));
        }

        // With no avatar yet, this starts a load and shows the default head for now. The real
        // image appears once setBitmapByUrl has stored it and the row is bound again.
        if (((PlayerInfo)this.items.get(paramInt)).getPlayerAvatar() == null) {
            if (this.paused)
                this.imageLoader.loadImage(((PlayerInfo)this.items.get(paramInt)).getPlayerTitle(), false);
            else {
                this.imageLoader.loadImage(((PlayerInfo)this.items.get(paramInt)).getPlayerTitle(), true);
            }
            localGiftMessageViewHolder.head.setImageBitmap(ApplicationContext.getDefaultHeadBitmap());
        }
        else {
            localGiftMessageViewHolder.head.setImageBitmap(((PlayerInfo)this.items.get(paramInt)).getPlayerAvatar());
        }
        localGiftMessageViewHolder.name.setText(((PlayerInfo)this.items.get(paramInt)).getPlayerName());

        // Charm is the player's score as plain text, e.g. 25 shows "25".
        localGiftMessageViewHolder.charm.setText(new StringBuilder(String.valueOf(((PlayerInfo)this.items.get(paramInt)).getPlayerScore())).toString());
        String str = ((PlayerInfo)this.items.get(paramInt)).getPlayerSign();
        // The sign text doubles as the gift name. It is shown with two trailing spaces and then
        // matched against the global gift list.
        localGiftMessageViewHolder.gift.setText(new StringBuilder(String.valueOf(str)).append("  ").toString());
        localGiftMessageViewHolder.img.setBackgroundResource(0);
        if (ApplicationContext.giftList != null) {
            // the gift icon depends on the position of the gift in the global gift list
            for (int i = 0; i < ApplicationContext.giftList.size(); i++)
            {
                if (!(str.equals(((HandInfo)ApplicationContext.giftList.get(i)).getHandName())))
                    continue;
                // Only gifts at indexes 0, 1 and 2 of the global list set an icon here, and the
                // loop stops at the first of those that matches.
                if (i == 0)
                {
                    localGiftMessageViewHolder.img.setBackgroundResource(R.drawable.app_aileiss);
                    break;
                }
                else if (i == 1)
                {
                    localGiftMessageViewHolder.img.setBackgroundResource(R.drawable.app_love_heart);
                    break;
                }
                else if (i == 2)
                {
                    localGiftMessageViewHolder.img.setBackgroundResource(R.drawable.app_cocktail);
                    break;
                }
            }
        }

        // The time text comes from DateFormatter.formatRelativeTime applied to getPlayerRegion().
        localGiftMessageViewHolder.time.setText(DateFormatter.formatRelativeTime(((PlayerInfo)this.items.get(paramInt)).getPlayerRegion()));

        return paramView;
    }
}
