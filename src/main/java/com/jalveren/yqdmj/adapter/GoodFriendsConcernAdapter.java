/*
 * Binds CardInfo entries to friend rows showing a head image, an online state text, a name, an
 * experience level, a charm count, a gender icon and a signature. A missing getCardImage shows the
 * default head and asks the shared ImageLoader for the image keyed by getCardTitle, and
 * updateHeadBitmap stores the delivered bitmap. refreshSelfInfo copies fields of
 * ApplicationContext.userInfo onto the entries that represent the current user, so getView shows
 * the new values on the next redraw.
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

public final class GoodFriendsConcernAdapter extends BaseAdapter
{
    private LayoutInflater inflater = null;
    private List items = null;
    /**
     * loadImage receives the opposite of this flag.
     */
    private boolean inverted = false;
    private ImageLoader imageLoader = null;
    
    public GoodFriendsConcernAdapter(Context context, List items)
    {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.imageLoader = ImageLoader.getInstance(context);
    }
    
    public final void setInverted(boolean inverted)
    {
        this.inverted = inverted;
    }
    
    // Copies the current user's data into the matching list entry
    public final void refreshSelfInfo()
    {
        // Every entry whose getCardX equals the user's getUserId is updated, not only the first.
        for(int i = 0; i < this.items.size(); i++)
        {
            CardInfo cardInfo = (CardInfo) this.items.get(i);
            if(ApplicationContext.userInfo.getUserId() == cardInfo.getCardX())
            {
                // This overwrites the field used for matching, so a later call finds this entry
                // again only if userInfo's getCardX equals getUserId.
                cardInfo.setCardX(ApplicationContext.userInfo.getCardX());
                cardInfo.setCardId(ApplicationContext.userInfo.getCardId());
                cardInfo.setCardRank(ApplicationContext.userInfo.getCardRank());
                cardInfo.setCardCost(ApplicationContext.userInfo.getCardCost());
                cardInfo.setCardSlot(ApplicationContext.userInfo.getCardSlot());
                cardInfo.setCardValue(ApplicationContext.userInfo.getCardValue());
                cardInfo.setCardNote(ApplicationContext.userInfo.getCardNote());
                // Status 0/1 maps to level 0, status 2/3 to level 1
                if(ApplicationContext.userInfo.getStatus() == 0)
                {
                    cardInfo.setCardLevel(0);
                }
                else
                {
                    // A status outside 0 to 3 leaves the entry's level unchanged.
                    if(ApplicationContext.userInfo.getStatus() == 1)
                    {
                        cardInfo.setCardLevel(0);
                    }
                    else if(ApplicationContext.userInfo.getStatus() == 2)
                    {
                        cardInfo.setCardLevel(1);
                    }
                    else if(ApplicationContext.userInfo.getStatus() == 3)
                    {
                        cardInfo.setCardLevel(1);
                    }
                }
            }
            
        }
    }
    
    /**
     * Stores the bitmap on every entry whose getCardTitle equals url. Null titles never match, and
     * no row is redrawn here.
     */
    public final void updateHeadBitmap(String url, Bitmap bitmap)
    {
        for(int i = 0;  i < this.items.size(); i++)
        {
            CardInfo cardInfo = (CardInfo) this.items.get(i);
            if(cardInfo.getCardTitle() != null && cardInfo.getCardTitle().equals(url))
            {
                cardInfo.setCardImage(bitmap);
            }
        }
    }
    
    @Override
    public final int getCount()
    {
        return this.items.size();
    }
    
    @Override
    public final Object getItem(int i)
    {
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
        // A null convertView means a new row, so the layout is inflated and its seven child views
        // are cached in the holder kept as the view's tag.
        GoodFriendsConcernViewHolder holder;
        if(convertView == null)
        {
            holder = new GoodFriendsConcernViewHolder(this);
            convertView = this.inflater.inflate(R.layout.good_friends_item, null);
            holder.head = (ImageView)convertView.findViewById(R.id.good_friends_item_head);
            holder.state = (TextView)convertView.findViewById(R.id.good_friends_item_state);
            holder.name = (TextView)convertView.findViewById(R.id.good_friends_item_name);
            holder.experienceCount= (TextView)convertView.findViewById(R.id.experience_count);
            holder.charmCount = (TextView)convertView.findViewById(R.id.charm_count);
            holder.sex = (ImageView)convertView.findViewById(R.id.good_friends_item_sex);
            holder.signature = (TextView)convertView.findViewById(R.id.good_friends_item_signature);
            convertView.setTag(holder);
        }
        else
        {
            holder = (GoodFriendsConcernViewHolder)convertView.getTag();
        }
        
        // The default head shows and a load is requested each time the row is bound, until
        // updateHeadBitmap stores an image.
        if(((CardInfo) this.items.get(position)).getCardImage() == null)
        {
            String url = ((CardInfo) this.items.get(position)).getCardTitle();
            boolean flag;
            if(this.inverted)
            {
                flag = false;
            }
            else
            {
                flag = true;
            }
            
            this.imageLoader.loadImage(url, flag);
            holder.head.setImageBitmap(ApplicationContext.getDefaultHeadBitmap());
        }
        else
        {
            holder.head.setImageBitmap(((CardInfo) this.items.get(position)).getCardImage());
        }
        
        // A getCardX of 10 shows the state text whatever the rank; otherwise rank 0 clears the
        // text and ranks 1 and 2 show the same text.
        if(((CardInfo) this.items.get(position)).getCardX() == 10)
        {
            holder.state.setText("\u5728\u7ebf");
        }
        else
        {
            // Any other rank matches no branch, so a recycled row keeps the state text it showed
            // before.
            if(((CardInfo) this.items.get(position)).getCardRank() == 0)
            {
                holder.state.setText("");
            }
            else if(((CardInfo) this.items.get(position)).getCardRank() == 1)
            {
                holder.state.setText("\u5728\u7ebf");
            }
            else if(((CardInfo) this.items.get(position)).getCardRank() == 2)
            {
                holder.state.setText("\u5728\u7ebf");
            }
        }
        
        // Name and signature are set on every bind, so recycled rows never keep another entry's
        // text.
        holder.name.setText(((CardInfo) this.items.get(position)).getCardName());
        
        NumberFormatter.getInstance();
        // The level text comes from NumberFormatter.formatLevel applied to getCardCost.
        holder.experienceCount.setText(NumberFormatter.formatLevel(((CardInfo) this.items.get(position)).getCardCost()));
        
        // Only counts strictly above 100000 are divided by 10000 and given a suffix character;
        // 100000 itself and anything lower shows the plain number.
        if(((CardInfo) this.items.get(position)).getCardSlot() > 100000)
        {
            holder.charmCount.setText((new StringBuilder(String.valueOf(((CardInfo) this.items.get(position)).getCardSlot() / 10000))).append("\u4e07").toString());
        }
        else
        {
            holder.charmCount.setText((new StringBuilder()).append(((CardInfo) this.items.get(position)).getCardSlot()).toString());
        }
        
        // Values 0, 1 and 2 pick the male, female and no-gender drawables; any other value leaves
        // a recycled row's icon as it was.
        if(((CardInfo) this.items.get(position)).getCardValue() == 0)
        {
            holder.sex.setBackgroundResource(R.drawable.app_male);
        }
        else if(((CardInfo) this.items.get(position)).getCardValue() ==1)
        {
            holder.sex.setBackgroundResource(R.drawable.app_female);
        }
        else if(((CardInfo) this.items.get(position)).getCardValue() == 2)
        {
            holder.sex.setBackgroundResource(R.drawable.app_no_gender);
        }
        
        holder.signature.setText(((CardInfo) this.items.get(position)).getCardNote());
        
        return convertView;
    }
}
