/*
 * Binds CardInfo friend cards to good_friends_item rows that show avatar, online state, name,
 * experience, charm, sex icon and signature. Avatars load lazily. getView requests the URL in
 * getCardTitle() from ImageLoader and shows the default head until setBitmapByUrl stores the
 * bitmap on every card with that URL. refreshSelfInfo copies the current user's fields from
 * ApplicationContext.userInfo onto the matching card, so the list reflects profile changes only
 * after that call and a redraw.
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
import com.jalveren.yqdmj.model.CardInfo;
import com.jalveren.mahjong.util.NumberFormatter;

import java.util.List;

public final class GoodFriendsAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private List items = null;
    private boolean paused = false;
    private ImageLoader imageLoader = null;

    public GoodFriendsAdapter(Context context, List items)
    {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.imageLoader = ImageLoader.getInstance(context);
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * A card matches when getCardX() equals the user's id, and the copy then sets cardX to the
     * user's getX(). On a later call the card matches again only if those two values are equal.
     */
    public final void refreshSelfInfo() {
        for (int i = 0;i< this.items.size();i++)
        {
            CardInfo cardInfo = (CardInfo)this.items.get(i);
            if (ApplicationContext.userInfo.getId() != cardInfo.getCardX())
                continue;
            cardInfo.setCardX(ApplicationContext.userInfo.getX());
            cardInfo.setCardImage(ApplicationContext.userInfo.getAvatar());
            cardInfo.setCardNote(ApplicationContext.userInfo.getNote());
            cardInfo.setCardCost(ApplicationContext.userInfo.getCost());
            cardInfo.setCardSlot(ApplicationContext.userInfo.getSlot());
            cardInfo.setCardValue(ApplicationContext.userInfo.getValue());

            cardInfo.setCardRank(ApplicationContext.userInfo.getRank());
            // levels 0 and 1 map to 0, levels 2 and 3 map to 1
            if (ApplicationContext.userInfo.getLevel() == 0) {
                cardInfo.setCardLevel(0);
                continue;
            }

            if (ApplicationContext.userInfo.getLevel() == 1) {
                cardInfo.setCardLevel(0);
                continue;
            }

            if (ApplicationContext.userInfo.getLevel() == 2) {
                cardInfo.setCardLevel(1);
                continue;
            }

            if (ApplicationContext.userInfo.getLevel() != 3)
                continue;
            cardInfo.setCardLevel(1);
        }
    }

    public final void setBitmapByUrl(String url, Bitmap bitmap)
    {
        for (int i = 0;i< this.items.size(); i++)
        {
            CardInfo cardInfo = (CardInfo)this.items.get(i);

            // A card with a null title never receives a bitmap.
            if ((cardInfo.getCardTitle() == null) || (!(cardInfo.getCardTitle().equals(url))))
                continue;
            cardInfo.setCardImage(bitmap);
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
        GoodFriendsViewHolder holder;
        if (view == null) {
            holder = new GoodFriendsViewHolder(this);
            view = this.inflater.inflate(R.layout.good_friends_item, null);

            holder.head = ((ImageView)view.findViewById(R.id.good_friends_item_head));
            holder.state = ((TextView)view.findViewById(R.id.good_friends_item_state));
            holder.name = ((TextView)view.findViewById(R.id.good_friends_item_name));
            holder.experience = ((TextView)view.findViewById(R.id.experience_count));
            holder.charm = ((TextView)view.findViewById(R.id.charm_count));
            holder.sex = ((ImageView)view.findViewById(R.id.good_friends_item_sex));
            holder.signature = ((TextView)view.findViewById(R.id.good_friends_item_signature));

            view.setTag(holder);
        }
        else
        {
            holder = (GoodFriendsViewHolder)view.getTag();
        }

        if (((CardInfo)this.items.get(position)).getCardImage() == null) {
            if (this.paused)
                this.imageLoader.loadImage(((CardInfo)this.items.get(position)).getCardTitle(), false);
            else {
                this.imageLoader.loadImage(((CardInfo)this.items.get(position)).getCardTitle(), true);
            }
            holder.head.setImageBitmap(ApplicationContext.getDefaultHeadBitmap());
        }
        else {
            holder.head.setImageBitmap(((CardInfo)this.items.get(position)).getCardImage());
        }

        // A card whose getCardX() is 10 shows the online text whatever its rank. Otherwise rank 0
        // clears the text, and ranks 1 and 2 show the online text.
        if (((CardInfo)this.items.get(position)).getCardX() == 10)
        {
            holder.state.setText("在线");
        }
        else if (((CardInfo)this.items.get(position)).getCardRank() == 0)
            holder.state.setText("");
        else if (((CardInfo)this.items.get(position)).getCardRank() == 1)
            holder.state.setText("在线");
        else if (((CardInfo)this.items.get(position)).getCardRank() == 2) {
            holder.state.setText("在线");
        }
        holder.name.setText(((CardInfo)this.items.get(position)).getCardName());
        // formatLevel is called statically, and the experience text comes from getCardCost().
        NumberFormatter.getInstance();
        holder.experience
                .setText(NumberFormatter.formatLevel(((CardInfo)this.items.get(position)).getCardCost()));

        // Values above 100000 are shown in units of ten thousand using integer division: 250000
        // becomes "25万" and 109999 becomes "10万", while exactly 100000 is printed in full.
        if (((CardInfo)this.items.get(position)).getCardSlot() > 100000) {
            holder.charm.setText(new StringBuilder(String.valueOf(((CardInfo)this.items.get(position))
                .getCardSlot() / 10000)).append("万").toString());
        }
        else {
            holder.charm.setText(new StringBuilder().append(((CardInfo)this.items.get(position)).getCardSlot()).toString());
        }

        // Values 0, 1 and 2 select the male, female and no-gender icons.
        if (((CardInfo)this.items.get(position)).getCardValue() == 0)
            holder.sex.setBackgroundResource(R.drawable.app_male);
        else if (((CardInfo)this.items.get(position)).getCardValue() == 1)
            holder.sex.setBackgroundResource(R.drawable.app_female);
        else if (((CardInfo)this.items.get(position)).getCardValue() == 2) {
            holder.sex.setBackgroundResource(R.drawable.app_no_gender);
        }
        holder.signature.setText(((CardInfo)this.items.get(position)).getCardNote());

        return view;
    }
}
