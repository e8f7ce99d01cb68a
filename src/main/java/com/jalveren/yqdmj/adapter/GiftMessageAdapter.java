/*
 * Binds PlayerInfo entries for received gifts to gift_message_item rows: sender avatar, name,
 * charm, gift name and icon, relative time and a thanks button. Avatars load lazily. getView asks
 * the shared ImageLoader for the URL held in getPlayerTitle() and shows the default head until
 * setBitmapByUrl stores the fetched bitmap on the items with that URL, so the next redraw shows
 * it. setPaused changes only the flag passed to later loadImage calls. The thanks listeners read
 * items and context through package-private fields.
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
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.model.HandInfo;
import com.jalveren.yqdmj.model.PlayerInfo;
import com.jalveren.mahjong.util.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.List;

public final class GiftMessageAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    /**
     * Package-private so the thanks listeners can read the clicked item when the tap happens.
     */
    List items = null;
    /**
     * Passed to loadImage inverted: false while paused, true otherwise.
     */
    private boolean paused = false;
    Context context;
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private ImageLoader imageLoader;

    public GiftMessageAdapter(Context context, List items) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance(context);
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Checks every item rather than stopping at the first, so several rows from the same sender
     * all get the bitmap; items with a null title are skipped.
     */
    public final void setBitmapByUrl(String url, Bitmap bitmap) {
        for (int i = 0;i<this.items.size();i++)
        {
            PlayerInfo playerInfo = (PlayerInfo)this.items.get(i);
            if ((playerInfo.getPlayerTitle() != null) && (playerInfo.getPlayerTitle().equals(url)))
                playerInfo.setPlayerAvatar(bitmap);
        }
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
        GiftMessageViewHolder holder;
        if (view == null) {
            holder = new GiftMessageViewHolder(this);
            view = this.inflater.inflate(R.layout.gift_message_item, null);

            holder.head = (ImageView)view.findViewById(R.id.gift_message_item_head);
            holder.name = (TextView)view.findViewById(R.id.gift_message_item_name);
            holder.time = (TextView)view.findViewById(R.id.gift_message_item_time);
            holder.charm = ((TextView)view.findViewById(R.id.gift_message_item_charm));
            holder.img = ((ImageView)view.findViewById(R.id.gift_message_item_img));
            holder.gift = ((TextView)view.findViewById(R.id.gift_message_item_gift));

            holder.thanks = ((ImageView)view.findViewById(R.id.gift_message_item_thanks));
            // Bound to the position this view was inflated for.
            holder.thanks.setOnClickListener(new GiftMessageThanksListener(this, position));
            view.setTag(holder);
        }
        else
        {
            holder = (GiftMessageViewHolder)view.getTag();
            // A recycled view may now show a different position, so its listener is replaced; the
            // old one would still thank the player at the position the view was first built for.
            holder.thanks.setOnClickListener(new RecycledThanksListener(this, position));
        }

        // Example: with a null avatar and paused false, this calls loadImage(title, true) and
        // draws the default head for now.
        if (((PlayerInfo)this.items.get(position)).getPlayerAvatar() == null) {
            if (this.paused)
                this.imageLoader.loadImage(((PlayerInfo)this.items.get(position)).getPlayerTitle(), false);
            else {
                this.imageLoader.loadImage(((PlayerInfo)this.items.get(position)).getPlayerTitle(), true);
            }
            holder.head.setImageBitmap(ApplicationContext.getDefaultHeadBitmap());
        }
        else {
            holder.head.setImageBitmap(((PlayerInfo)this.items.get(position)).getPlayerAvatar());
        }
        holder.name.setText(((PlayerInfo)this.items.get(position)).getPlayerName());

        holder.charm.setText(new StringBuilder(String.valueOf(((PlayerInfo)this.items.get(position)).getPlayerScore())).toString());
        String giftName = ((PlayerInfo)this.items.get(position)).getPlayerSign();
        // String.valueOf turns a null name into the text "null", and two spaces pad the end.
        holder.gift.setText(new StringBuilder(String.valueOf(giftName)).append("  ").toString());
        // Clears any icon a recycled row still carries, so a gift that is not among the first
        // three list entries shows no icon.
        holder.img.setBackgroundResource(0);
        if (ApplicationContext.giftList != null) {
            // the gift icon depends on the position of the gift in the global gift list
            for (int i = 0; i < ApplicationContext.giftList.size(); i++)
            {
                if (!(giftName.equals(((HandInfo)ApplicationContext.giftList.get(i)).getHandName())))
                    continue;
                // Only list indices 0, 1 and 2 have icons; a matching name at a later index leaves
                // the cleared background.
                if (i == 0)
                {
                    holder.img.setBackgroundResource(R.drawable.app_aileiss);
                    break;
                }
                else if (i == 1)
                {
                    holder.img.setBackgroundResource(R.drawable.app_love_heart);
                    break;
                }
                else if (i == 2)
                {
                    holder.img.setBackgroundResource(R.drawable.app_cocktail);
                    break;
                }
            }
        }

        // The relative time is built from getPlayerRegion(), which DateFormatter interprets.
        holder.time.setText(DateFormatter.formatRelativeTime(((PlayerInfo)this.items.get(position)).getPlayerRegion()));

        return view;
    }
}
