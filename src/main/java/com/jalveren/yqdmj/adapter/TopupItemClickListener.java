/*
 * Passes a buy tap for its row to the adapter's ActivityInitializer, ignoring taps flagged by
 * GameDataUtil.isRapidClick() and taps after release(). This listener is attached when a row view
 * is recycled.
 */
package com.jalveren.yqdmj.adapter;

import android.view.View;

import com.jalveren.mahjong.util.GameDataUtil;

final class TopupItemClickListener implements View.OnClickListener {
    final TopupAdapter adapter;
    private final int position;

    TopupItemClickListener(TopupAdapter paramTopupAdapter, int paramInt)
    {
        this.adapter = paramTopupAdapter;
        this.position = paramInt;
    }

    public final void onClick(View paramView)
    {
        // Reading callback on each tap makes release() take effect for this listener too.
        if ((GameDataUtil.isRapidClick()) || (this.adapter.callback == null))
            return;
        this.adapter.callback.purchase(this.position);
    }
}
