/*
 * Caches a grid tile's round head image and its delete icon. GridAdapter keeps them as the tile's
 * tag so that recycled tiles skip findViewById.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.ImageView;

import com.jalveren.mahjong.util.RoundBitmapMessage;

final class GridViewHolder {
    RoundBitmapMessage head = null;
    ImageView deleteIcon = null;
    final GridAdapter adapter;

    GridViewHolder(GridAdapter adapter)
    {
        this.adapter = adapter;
    }
}
