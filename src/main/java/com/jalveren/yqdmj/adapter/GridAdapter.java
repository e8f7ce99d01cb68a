/*
 * Binds AvatarInfo entries to grid_item tiles. Each tile is either a player avatar or one of three
 * control tiles named "add", "delete" and "empty". The deleteMode flag, set by the caller and
 * followed by a redraw, shows a delete icon on avatar tiles and hides the add and delete tiles.
 * Avatar bitmaps load lazily: getView requests the name as a URL from ImageLoader and shows the
 * default head until setBitmapByUrl stores the bitmap on every matching entry.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.model.AvatarInfo;
import com.jalveren.mahjong.util.RoundBitmapMessage;

import java.util.List;

public final class GridAdapter extends BaseAdapter {
    private List items = null;
    private LayoutInflater inflater = null;
    private boolean paused = false;
    /**
     * Read only in getView, so a change shows only after the grid redraws.
     */
    private boolean deleteMode = false;
    private ImageLoader imageLoader;

    public GridAdapter(Context context, List items)
    {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.imageLoader = ImageLoader.getInstance(context);
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final void setDeleteMode(boolean deleteMode)
    {
        this.deleteMode = deleteMode;
    }

    public final boolean isDeleteMode() {
        return this.deleteMode;
    }

    public final void setBitmapByUrl(String url, Bitmap bitmap)
    {
        for (int i = 0;i< this.items.size();i++) {
            AvatarInfo avatarInfo = (AvatarInfo)this.items.get(i);

            if ((avatarInfo.getAvatarName() == null) || (!(avatarInfo.getAvatarName().equals(url))))
                continue;
            avatarInfo.setAvatarBitmap(bitmap);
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
        GridViewHolder holder;
        if (view == null) {
            holder = new GridViewHolder(this);
            view = this.inflater.inflate(R.layout.grid_item, null);

            holder.head = ((RoundBitmapMessage)view.findViewById(R.id.grid_head));
            holder.deleteIcon = ((ImageView)view.findViewById(R.id.grid_delete));

            view.setTag(holder);
        }
        else
        {
            holder = (GridViewHolder)view.getTag();
        }

        // Delete mode shows the delete icon, and the control
        // tiles below hide it again.
        if (this.deleteMode)
            holder.deleteIcon.setVisibility(View.VISIBLE);
        else {
            holder.deleteIcon.setVisibility(View.GONE);
        }
        // Drops any bitmap a recycled tile still shows, so control tiles draw only their
        // background.
        holder.head.setImageBitmap(null);

        // getView calls equals on the name, so every entry needs a non-null name here, while
        // setBitmapByUrl skips nulls.
        if (((AvatarInfo)this.items.get(position)).getAvatarName().equals("add")) {
            holder.head.setBackgroundResource(R.drawable.app_add_invite);
            if (this.deleteMode) {
                holder.head.setVisibility(View.GONE);
            }
            else {
                holder.head.setVisibility(View.VISIBLE);
            }

            holder.deleteIcon.setVisibility(View.GONE);
        }
        else if (((AvatarInfo)this.items.get(position)).getAvatarName().equals("delete")) {
            holder.head.setBackgroundResource(R.drawable.app_minus);
            if (this.deleteMode) {
                holder.head.setVisibility(View.GONE);
            }
            else {
                holder.head.setVisibility(View.VISIBLE);
            }

            holder.deleteIcon.setVisibility(View.GONE);
        }
        else if (((AvatarInfo)this.items.get(position)).getAvatarName().equals("empty")) {
            // An empty tile draws a transparent background with no bitmap and no delete icon.
            holder.head.setBackgroundResource(R.color.transparent);
            holder.deleteIcon.setVisibility(View.GONE);
        }
        else {
            // Visibility is set again because a recycled view may have been a control tile hidden
            // in delete mode.
            holder.head.setVisibility(View.VISIBLE);
            holder.head.setBackgroundResource(R.color.transparent);
            if (((AvatarInfo)this.items.get(position)).getAvatarBitmap() == null) {
                if (this.paused)
                    this.imageLoader.loadImage(((AvatarInfo)this.items.get(position)).getAvatarName(), false);
                else {
                    this.imageLoader.loadImage(((AvatarInfo)this.items.get(position)).getAvatarName(), true);
                }
                holder.head.setImageBitmap(ApplicationContext.getDefaultHeadBitmap());
            }
            else {
                holder.head.setImageBitmap(((AvatarInfo)this.items.get(position)).getAvatarBitmap());
            }
        }

        return view;
    }
}
