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

/**
 * Adapter for the avatar grid. The names "add", "delete" and "empty" mark control and blank tiles,
 * and any other name is an avatar URL.
 */
public final class GridAdapter extends BaseAdapter {
    private List items = null;
    private LayoutInflater inflater = null;
    private boolean paused = false;
    private boolean deleteMode = false;
    private ImageLoader imageLoader;

    public GridAdapter(Context paramContext, List paramList)
    {
        this.inflater = LayoutInflater.from(paramContext);
        this.items = paramList;
        this.imageLoader = ImageLoader.getInstance(paramContext);
    }

    public final void setPaused(boolean paramBoolean) {
        this.paused = paramBoolean;
    }

    /**
     * The caller must refresh the grid after changing this, because the icons only update in
     * getView.
     */
    public final void setDeleteMode(boolean paramBoolean)
    {
        this.deleteMode = paramBoolean;
    }

    public final boolean isDeleteMode() {
        return this.deleteMode;
    }

    /**
     * Stores a downloaded bitmap on every entry whose name equals the URL. Entries with a null
     * name are skipped.
     */
    public final void setBitmapByUrl(String paramString, Bitmap paramBitmap)
    {
        for (int i = 0;i< this.items.size();i++) {
            AvatarInfo localAvatarInfo = (AvatarInfo)this.items.get(i);

            if ((localAvatarInfo.getAvatarName() == null) || (!(localAvatarInfo.getAvatarName().equals(paramString))))
                continue;
            localAvatarInfo.setAvatarBitmap(paramBitmap);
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
     * Builds or rebinds a grid tile. getAvatarName() must be non-null here, because equals is
     * called on it.
     */
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        GridViewHolder localGridViewHolder;
        if (paramView == null) {
            localGridViewHolder = new GridViewHolder(this);
            paramView = this.inflater.inflate(R.layout.grid_item, null);

            localGridViewHolder.head = ((RoundBitmapMessage)paramView.findViewById(R.id.grid_head));
            localGridViewHolder.deleteIcon = ((ImageView)paramView.findViewById(R.id.grid_delete));

            paramView.setTag(localGridViewHolder);
        }
        else
        {
            localGridViewHolder = (GridViewHolder)paramView.getTag();
        }

        // 0 is View.VISIBLE and 8 is View.GONE. Delete mode shows the delete icon, and the control
        // tiles below hide it again.
        if (this.deleteMode)
            localGridViewHolder.deleteIcon.setVisibility(0);
        else {
            localGridViewHolder.deleteIcon.setVisibility(8);
        }
        // Clears any bitmap left on a recycled tile, so the background set next for control tiles
        // is not covered.
        localGridViewHolder.head.setImageBitmap(null);

        if (((AvatarInfo)this.items.get(paramInt)).getAvatarName().equals("add")) {
            localGridViewHolder.head.setBackgroundResource(R.drawable.app_add_invite);
            // The add and delete tiles are hidden in delete mode and shown otherwise.
            if (this.deleteMode) {
                localGridViewHolder.head.setVisibility(8);
            }
            else {
                localGridViewHolder.head.setVisibility(0);
            }

            localGridViewHolder.deleteIcon.setVisibility(8);
        }
        else if (((AvatarInfo)this.items.get(paramInt)).getAvatarName().equals("delete")) {
            localGridViewHolder.head.setBackgroundResource(R.drawable.app_minus);
            if (this.deleteMode) {
                localGridViewHolder.head.setVisibility(8);
            }
            else {
                localGridViewHolder.head.setVisibility(0);
            }

            localGridViewHolder.deleteIcon.setVisibility(8);
        }
        else if (((AvatarInfo)this.items.get(paramInt)).getAvatarName().equals("empty")) {
            // A blank tile gets a transparent background and no delete icon.
            localGridViewHolder.head.setBackgroundResource(R.color.transparent);
            localGridViewHolder.deleteIcon.setVisibility(8);
        }
        else {
            // Forces the head visible, because a recycled add or delete tile may have left it
            // gone.
            localGridViewHolder.head.setVisibility(0);
            localGridViewHolder.head.setBackgroundResource(R.color.transparent);
            // With no bitmap yet, this starts a load and shows the default head for now. The
            // loader gets false while paused and true otherwise.
            if (((AvatarInfo)this.items.get(paramInt)).getAvatarBitmap() == null) {
                if (this.paused)
                    this.imageLoader.loadImage(((AvatarInfo)this.items.get(paramInt)).getAvatarName(), false);
                else {
                    this.imageLoader.loadImage(((AvatarInfo)this.items.get(paramInt)).getAvatarName(), true);
                }
                localGridViewHolder.head.setImageBitmap(ApplicationContext.getDefaultHeadBitmap());
            }
            else {
                localGridViewHolder.head.setImageBitmap(((AvatarInfo)this.items.get(paramInt)).getAvatarBitmap());
            }
        }

        return paramView;
    }
}
