/*
 * Caches the room image, condition text and dice image of an inflated room row for reuse.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class VipRoomViewHolder
{
    ImageView roomImage = null;
    TextView condition = null;
    ImageView diceImage = null;
    final ChooseVipRoomAdapter adapter;
    
    public VipRoomViewHolder(ChooseVipRoomAdapter adapter)
    {
        this.adapter = adapter;
    }
}
