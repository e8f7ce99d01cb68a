/*
 * Caches the six views of one gift_item row, found once when GiftAdapter inflates it and kept as
 * the row's tag so that recycled rows skip findViewById.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class GiftViewHolder {
    RelativeLayout frame = null;
    TextView name = null;
    ImageView head = null;
    TextView goldCount = null;
    TextView addCharm = null;
    TextView count = null;
    final GiftAdapter adapter;
    public GiftViewHolder(GiftAdapter adapter)
    {
        this.adapter = adapter;
    }
}
