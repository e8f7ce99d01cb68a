/*
 * Caches one top-up row's icon, texts, buy button and optional explain row, stored as the row's
 * tag by TopupAdapter. explainLayout stays null for layouts without a top_up_item_explain view.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class TopupViewHolder {
    ImageView head = null;
    TextView basicGold = null;
    TextView price = null;
    ImageButton buyButton = null;
    LinearLayout explainLayout = null;
    final TopupAdapter adapter;

    public TopupViewHolder(TopupAdapter paramTopupAdapter)
    {
        this.adapter = paramTopupAdapter;
    }
}
