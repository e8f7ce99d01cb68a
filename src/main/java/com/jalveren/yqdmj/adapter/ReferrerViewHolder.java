/*
 * Caches the head and name views of an inflated referrer row, stored as its tag for reuse.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.TextView;

import com.jalveren.mahjong.util.RoundBitmapMessage;

final class ReferrerViewHolder
{
    RoundBitmapMessage head = null;
    TextView name = null;
    final ChooseReferrerAdapter adapter;
    
    ReferrerViewHolder(ChooseReferrerAdapter adapter)
    {
        this.adapter = adapter;
    }
}
