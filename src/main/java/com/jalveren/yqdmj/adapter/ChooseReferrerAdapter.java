/*
 * Binds FriendInfo entries to rows with a round avatar and a name. getView shows the stored
 * avatar, or when none is stored shows the default head and asks the shared ImageLoader for the
 * image keyed by getFriendSign. updateHeadBitmap later stores a delivered bitmap on every entry
 * whose getFriendSign equals that key.
 */
package com.jalveren.yqdmj.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.model.FriendInfo;
import com.jalveren.mahjong.util.RoundBitmapMessage;

import java.util.List;

public final class ChooseReferrerAdapter extends BaseAdapter
{
    private LayoutInflater inflater = null;
    private List items = null;
    /**
     * Set through setInverted and passed negated to loadImage.
     */
    private boolean inverted = false;
    private ImageLoader imageLoader = null;
    
    public ChooseReferrerAdapter(Activity activity, List items)
    {
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
        this.imageLoader = ImageLoader.getInstance(activity);
    }
    
    public final void setInverted(boolean inverted)
    {
        this.inverted = inverted;
    }
    
    /**
     * Null keys never match, and no row is redrawn here, so the avatar shows once getView binds
     * the row again.
     */
    public final void updateHeadBitmap(String url, Bitmap bitmap)
    {
        for(int i = 0; i < items.size(); i++)
        {
            FriendInfo friendInfo = (FriendInfo) this.items.get(i);
            if(friendInfo.getFriendSign() != null && friendInfo.getFriendSign().equals(url))
            {
                friendInfo.setFriendAvatar(bitmap);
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
    public final long getItemId(int i)
    {
        return i;
    }
    
    @Override
    public final View getView(int i, View view, ViewGroup parent)
    {
        ReferrerViewHolder holder;
        // A null view means there is no row to recycle, so the layout is inflated and its views
        // are cached in a ReferrerViewHolder stored as the tag.
        if(view == null)
        {
            holder = new ReferrerViewHolder(this);
            view = this.inflater.inflate(R.layout.choose_referrer_item, null);
            holder.head= (RoundBitmapMessage)view.findViewById(R.id.choose_referrer_item_head);
            holder.name = (TextView)view.findViewById(R.id.choose_referrer_item_name);
            view.setTag(holder);
        }
        else
        {
            holder = (ReferrerViewHolder)view.getTag();
        }
        
        // Requests the image again on every bind until updateHeadBitmap stores an avatar for this
        // entry.
        if(((FriendInfo) this.items.get(i)).getFriendAvatar() == null)
        {
            String url = ((FriendInfo) this.items.get(i)).getFriendSign();
            boolean flag;
            // flag is the negation of inverted: false when inverted, true otherwise.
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
            holder.head.setImageBitmap(((FriendInfo) this.items.get(i)).getFriendAvatar());
        }
        holder.name.setText(((FriendInfo) this.items.get(i)).getFriendName());
        return view;
    }
}
