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

/**
 * Adapter for the friends list. Items must be CardInfo, and getCardTitle() serves as the avatar
 * URL.
 */
public final class GoodFriendsAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private List items = null;
    private boolean paused = false;
    private ImageLoader imageLoader = null;

    public GoodFriendsAdapter(Context paramContext, List paramList)
    {
        this.inflater = LayoutInflater.from(paramContext);
        this.items = paramList;
        this.imageLoader = ImageLoader.getInstance(paramContext);
    }

    public final void setPaused(boolean paramBoolean) {
        this.paused = paramBoolean;
    }

    /**
     * Copies the current player's fields into every entry whose getCardX() equals
     * selfInfo.getId().
     */
    public final void refreshSelfInfo() {
        for (int i = 0;i< this.items.size();i++)
        {
            CardInfo localCardInfo = (CardInfo)this.items.get(i);
            if (ApplicationContext.userInfo.getId() != localCardInfo.getCardX())
                continue;
            // This overwrites the value used for matching, so a later call finds this entry again
            // only if getX() equals getId().
            localCardInfo.setCardX(ApplicationContext.userInfo.getX());
            localCardInfo.setCardImage(ApplicationContext.userInfo.getAvatar());
            localCardInfo.setCardNote(ApplicationContext.userInfo.getNote());
            localCardInfo.setCardCost(ApplicationContext.userInfo.getCost());
            localCardInfo.setCardSlot(ApplicationContext.userInfo.getSlot());
            localCardInfo.setCardValue(ApplicationContext.userInfo.getValue());

            localCardInfo.setCardRank(ApplicationContext.userInfo.getRank());
            // levels 0 and 1 map to 0, levels 2 and 3 map to 1
            if (ApplicationContext.userInfo.getLevel() == 0) {
                localCardInfo.setCardLevel(0);
                continue;
            }

            if (ApplicationContext.userInfo.getLevel() == 1) {
                localCardInfo.setCardLevel(0);
                continue;
            }

            if (ApplicationContext.userInfo.getLevel() == 2) {
                localCardInfo.setCardLevel(1);
                continue;
            }

            if (ApplicationContext.userInfo.getLevel() != 3)
                continue;
            localCardInfo.setCardLevel(1);
        }
    }

    /**
     * Stores a downloaded bitmap on every entry whose title equals the URL. Entries with a null
     * title are skipped.
     */
    public final void setBitmapByUrl(String paramString, Bitmap paramBitmap)
    {
        for (int i = 0;i< this.items.size(); i++)
        {
            CardInfo localCardInfo = (CardInfo)this.items.get(i);

            if ((localCardInfo.getCardTitle() == null) || (!(localCardInfo.getCardTitle().equals(paramString))))
                continue;
            localCardInfo.setCardImage(paramBitmap);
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
     * Builds or rebinds a friend row. Every visible field except the state text is set again on
     * each call.
     */
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        GoodFriendsViewHolder localGoodFriendsViewHolder;
        if (paramView == null) {
            localGoodFriendsViewHolder = new GoodFriendsViewHolder(this);
            paramView = this.inflater.inflate(R.layout.good_friends_item, null);

            localGoodFriendsViewHolder.head = ((ImageView)paramView.findViewById(R.id.good_friends_item_head));
            localGoodFriendsViewHolder.state = ((TextView)paramView.findViewById(R.id.good_friends_item_state));
            localGoodFriendsViewHolder.name = ((TextView)paramView.findViewById(R.id.good_friends_item_name));
            localGoodFriendsViewHolder.experience = ((TextView)paramView.findViewById(R.id.experience_count));
            localGoodFriendsViewHolder.charm = ((TextView)paramView.findViewById(R.id.charm_count));
            localGoodFriendsViewHolder.sex = ((ImageView)paramView.findViewById(R.id.good_friends_item_sex));
            localGoodFriendsViewHolder.signature = ((TextView)paramView.findViewById(R.id.good_friends_item_signature));

            paramView.setTag(localGoodFriendsViewHolder);
        }
        else
        {
            localGoodFriendsViewHolder = (GoodFriendsViewHolder)paramView.getTag();
        }

        // With no avatar yet, this starts a load and shows the default head for now. The loader
        // gets false while paused and true otherwise.
        if (((CardInfo)this.items.get(paramInt)).getCardImage() == null) {
            if (this.paused)
                this.imageLoader.loadImage(((CardInfo)this.items.get(paramInt)).getCardTitle(), false);
            else {
                this.imageLoader.loadImage(((CardInfo)this.items.get(paramInt)).getCardTitle(), true);
            }
            localGoodFriendsViewHolder.head.setImageBitmap(ApplicationContext.getDefaultHeadBitmap());
        }
        else {
            localGoodFriendsViewHolder.head.setImageBitmap(((CardInfo)this.items.get(paramInt)).getCardImage());
        }

        // getCardX() equal to 10 shows online whatever the rank is. Otherwise rank 0 clears the
        // text, and ranks 1 and 2 show online.
        if (((CardInfo)this.items.get(paramInt)).getCardX() == 10)
        {
            localGoodFriendsViewHolder.state.setText("在线");
        }
        else if (((CardInfo)this.items.get(paramInt)).getCardRank() == 0)
            localGoodFriendsViewHolder.state.setText("");
        else if (((CardInfo)this.items.get(paramInt)).getCardRank() == 1)
            localGoodFriendsViewHolder.state.setText("在线");
        else if (((CardInfo)this.items.get(paramInt)).getCardRank() == 2) {
            localGoodFriendsViewHolder.state.setText("在线");
        }
        localGoodFriendsViewHolder.name.setText(((CardInfo)this.items.get(paramInt)).getCardName());
        NumberFormatter.getInstance();
        localGoodFriendsViewHolder.experience
                .setText(NumberFormatter.formatLevel(((CardInfo)this.items.get(paramInt)).getCardCost()));

        // Values above 100000 are shown in units of ten thousand with the remainder dropped. For
        // example, 123456 shows "12万", while exactly 100000 shows "100000".
        if (((CardInfo)this.items.get(paramInt)).getCardSlot() > 100000) {
            localGoodFriendsViewHolder.charm.setText(new StringBuilder(String.valueOf(((CardInfo)this.items.get(paramInt))
                .getCardSlot() / 10000)).append("万").toString());
        }
        else {
            localGoodFriendsViewHolder.charm.setText(new StringBuilder().append(((CardInfo)this.items.get(paramInt)).getCardSlot()).toString());
        }

        // getCardValue() picks the gender icon: 0 is male, 1 is female and 2 is no gender.
        if (((CardInfo)this.items.get(paramInt)).getCardValue() == 0)
            localGoodFriendsViewHolder.sex.setBackgroundResource(R.drawable.app_male);
        else if (((CardInfo)this.items.get(paramInt)).getCardValue() == 1)
            localGoodFriendsViewHolder.sex.setBackgroundResource(R.drawable.app_female);
        else if (((CardInfo)this.items.get(paramInt)).getCardValue() == 2) {
            localGoodFriendsViewHolder.sex.setBackgroundResource(R.drawable.app_no_gender);
        }
        localGoodFriendsViewHolder.signature.setText(((CardInfo)this.items.get(paramInt)).getCardNote());

        return paramView;
    }
}
