/*
 * Holds the head, name and checkbox views found once when a row is inflated, so rebinding a
 * recycled row skips findViewById.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.jalveren.mahjong.util.RoundBitmapMessage;

public final class ChooseFriendsViewHolder
{
    RoundBitmapMessage head = null;
    TextView name = null;
    ImageView checkBox = null;
    final ChooseFriendsAdapter adapter;

    public ChooseFriendsViewHolder(final ChooseFriendsAdapter adapter)
    {
        this.adapter = adapter;
    }
}
