/*
 * Passes a buy tap for its row to the adapter's ActivityInitializer, ignoring taps that
 * GameDataUtil.isRapidClick() flags and taps after the adapter's release(). This listener is
 * attached when a row is first inflated.
 */
package com.jalveren.yqdmj.adapter;

import android.view.View;

import com.jalveren.mahjong.util.GameDataUtil;

final class TopupBuyClickListener implements View.OnClickListener {
    private final int position;
    final TopupAdapter adapter;

    TopupBuyClickListener(TopupAdapter paramTopupAdapter, int paramInt)
    {
        this.adapter = paramTopupAdapter;
        this.position = paramInt;
    }

    public final void onClick(View paramView)
    {
        // callback is read on every tap, so release() also disables listeners attached before it.
        if ((GameDataUtil.isRapidClick()) || (this.adapter.callback == null))
            return;
        this.adapter.callback.purchase(this.position);
    }
}
