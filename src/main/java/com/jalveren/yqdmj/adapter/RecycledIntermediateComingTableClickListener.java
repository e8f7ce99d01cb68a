/*
 * Created by IntermediateCustomerInfoAdapter.getView for a reused row, carrying that row's current
 * position. On a tap it writes the item's Position X to the static ApplicationContext.tableId and
 * starts InGamingProgress with an int "mode" extra of 10.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Intent;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.Position;
import com.jalveren.yqdmj.widget.InGamingProgress;

/**
 * Listener set on recycled rows. It behaves the same as IntermediateComingTableClickListener.
 */
final class RecycledIntermediateComingTableClickListener implements View.OnClickListener {
	
	RecycledIntermediateComingTableClickListener(IntermediateCustomerInfoAdapter adapter, int position){
		this.adapter = adapter;
		this.position = position;
	}
	final IntermediateCustomerInfoAdapter adapter;
	private final int position;
	
	@Override
	public final void onClick(View view) {
		
		try {
			
			// The shared field is written before startActivity, so it already holds this row's
			// value. A failed lookup or launch is caught, leaving no screen opened.
			ApplicationContext.tableId = ((Position)adapter.items.get(position)).getPositionX();
			
			Intent intent = new Intent(adapter.activity, InGamingProgress.class);
			intent.putExtra("mode", 10);
			adapter.activity.startActivity(intent);
			
		}catch(Exception e){}

	}

}
