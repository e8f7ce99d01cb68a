/*
 * Built by IntermediateCustomerInfoAdapter.getView when a row is reused. A tap opens
 * SupplyUserInfo, passing the item's Position X, read from the adapter list at the stored
 * position, as the int "tableId" extra.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Intent;
import android.view.View;

import com.jalveren.yqdmj.model.Position;
import com.jalveren.yqdmj.ui.SupplyUserInfo;

/**
 * Listener set on recycled rows. It behaves the same as IntermediateLookInfoClickListener.
 */
final class RecycledIntermediateLookInfoClickListener implements View.OnClickListener {
	
	RecycledIntermediateLookInfoClickListener(IntermediateCustomerInfoAdapter adapter, int position){
		this.adapter = adapter;
		this.position = position;
	}
	final IntermediateCustomerInfoAdapter adapter;
	private final int position;
	
	@Override
	public final void onClick(View view) {
		try {
			
			Intent intent = new Intent(adapter.activity, SupplyUserInfo.class);
			intent.putExtra("tableId", ((Position)adapter.items.get(position)).getPositionX());
			// The new-task flag is added to the intent. If any step throws, such as an
			// out-of-range index, the exception is caught and nothing opens.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			adapter.activity.startActivity(intent);
			
		}catch(Exception e){}

	}

}
