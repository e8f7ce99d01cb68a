package com.jalveren.yqdmj.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Caches one top-up row's views so recycled rows skip the findViewById calls.
 */
public final class TopUpViewHolder
{
	final TopUpAdapter adapter;
	ImageView headView;
	TextView basicGoldView;
	TextView priceView;
	ImageButton buyButton;
	LinearLayout explainLayout;
	
	public TopUpViewHolder (TopUpAdapter adapter_)
	{
		adapter = adapter_;
		
		headView = null;
		basicGoldView = null;
		priceView = null;
		buyButton = null;
		explainLayout = null;
	}
}
