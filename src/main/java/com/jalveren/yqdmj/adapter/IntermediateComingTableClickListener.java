/*
 * Handles a tap on the table button of an IntermediateCustomerInfoAdapter row. It writes the row's
 * Position X to the static ApplicationContext.tableId and opens InGamingProgress with an int
 * "mode" extra of 10.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Intent;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.Position;
import com.jalveren.yqdmj.widget.InGamingProgress;

final class IntermediateComingTableClickListener implements View.OnClickListener {

	IntermediateComingTableClickListener(IntermediateCustomerInfoAdapter adapter, int position){
		this.adapter = adapter;
		this.position = position;
	}
	final IntermediateCustomerInfoAdapter adapter;
	private final int position;

	@Override
	public final void onClick(View view) {


		try {

			// The shared tableId is set first, so it holds this row's value once the screen
			// starts. A failure, such as an out-of-range position, is caught and leaves no screen
			// opened.
			ApplicationContext.tableId = ((Position)adapter.items.get(position)).getPositionX();

			Intent intent = new Intent(adapter.activity, InGamingProgress.class);
			intent.putExtra("mode", 10);
			adapter.activity.startActivity(intent);

		}catch(Exception e){}


	}

}
