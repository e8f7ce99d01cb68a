/*
 * Binds a list of MatchInfo entries to rows that show a round head image, a name and a checked or
 * unchecked box. getView shows each entry's banner bitmap, or when none is stored shows the
 * default head and asks the shared ImageLoader for the image keyed by getMatchRound.
 * updateHeadBitmap later stores a delivered bitmap on every entry with that key. Checked states
 * live in a static map from row index to Boolean, which each constructed adapter rebuilds with
 * every entry false, so all instances share the most recent map.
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
import com.jalveren.yqdmj.model.MatchInfo;
import com.jalveren.mahjong.util.RoundBitmapMessage;

import java.util.HashMap;
import java.util.List;

public final class ChooseFriendsAdapter extends BaseAdapter
{
    private LayoutInflater inflater = null;
    private List items = null;
    private boolean inverted = false;
    private ImageLoader imageLoader = null;
    /**
     * Static, so constructing a new adapter replaces the map that getCheckedStates hands to any
     * other code.
     */
    private static HashMap checkedStates = null;
    
    public ChooseFriendsAdapter(Context context, List items)
    {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.imageLoader = ImageLoader.getInstance(context);
        checkedStates = new HashMap();
        this.initCheckedStates();
    }
    
    public final void setInverted(boolean inverted)
    {
        this.inverted = inverted;
    }
    
    /**
     * Sets the bitmap on each entry whose getMatchRound equals url, skipping null keys; nothing is
     * redrawn here, so the image appears only when getView next binds that row.
     */
    public final void updateHeadBitmap(String url, Bitmap bitmap)
    {
        int i = 0;
        while(i < this.items.size())
        {
            MatchInfo item = (MatchInfo) this.items.get(i);
            if(item.getMatchRound() != null && item.getMatchRound().equals(url))
            {
                item.setMatchBanner(bitmap);
            }            
            i++;
        }
    }
    
    /**
     * Puts false under each index from 0 to size-1 of the list as it is at construction; entries
     * added to the list later get no map entry.
     */
    private void initCheckedStates()
    {
        int i = 0;
        while(i < this.items.size())
        {
            getCheckedStates().put(Integer.valueOf(i), Boolean.valueOf(false));
            i++;
        }
    }
    
    /**
     * Creates the map lazily when no adapter has been constructed yet, so callers never receive
     * null.
     */
    public static HashMap getCheckedStates()
    {
        if(checkedStates == null)
        {
            checkedStates = new HashMap();
        }
        return checkedStates;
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
        ChooseFriendsViewHolder holder;
        if(convertView == null)
        {
            holder = new ChooseFriendsViewHolder(this);
            convertView = this.inflater.inflate(R.layout.choose_friends_item, null);
            holder.head= (RoundBitmapMessage)convertView.findViewById(R.id.choose_friends_item_head);
            holder.name = (TextView)convertView.findViewById(R.id.choose_friends_item_name);
            holder.checkBox = (ImageView)convertView.findViewById(R.id.choose_friends_item_checked);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ChooseFriendsViewHolder) convertView.getTag();
        }
        
        // Unboxes the stored Boolean, so the map must hold an entry for this position.
        if(((Boolean)getCheckedStates().get(Integer.valueOf(position))).booleanValue())
        {
            holder.checkBox.setBackgroundResource(R.drawable.app_invite_checked);
        }
        else
        {
            holder.checkBox.setBackgroundResource(R.drawable.app_invite_check);
        }
        
        if(((MatchInfo) this.items.get(position)).getMatchBanner() == null)
        {
            String url = ((MatchInfo) this.items.get(position)).getMatchRound();
            boolean flag;
            
            // loadImage receives the negation of inverted: false when inverted, true otherwise.
            if(this.inverted)
            {
                flag = false;
            }
            else
            {
                flag = true;
            }
            
            this.imageLoader.loadImage(url, flag);
            // The default head stays until updateHeadBitmap stores the loaded bitmap and the row
            // is bound again.
            holder.head.setImageBitmap(ApplicationContext.getDefaultHeadBitmap());
        }
        else
        {
            holder.head.setImageBitmap(((MatchInfo) this.items.get(position)).getMatchBanner());
        }
        
        holder.name.setText(((MatchInfo) this.items.get(position)).getMatchName());
        
        return convertView;
    }
}
