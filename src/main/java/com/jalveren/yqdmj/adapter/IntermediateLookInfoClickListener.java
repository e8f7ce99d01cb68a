/*
 * On a tap of a row's info button, opens SupplyUserInfo with the row's Position X as the int
 * "tableId" extra, using the adapter's activity.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Intent;
import android.view.View;

import com.jalveren.yqdmj.model.Position;
import com.jalveren.yqdmj.ui.SupplyUserInfo;

final class IntermediateLookInfoClickListener implements View.OnClickListener {

	IntermediateLookInfoClickListener(IntermediateCustomerInfoAdapter adapter, int position){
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
			// The new-task flag is added before launch. Any exception, such as an index past the
			// list end, is caught and no screen opens.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			adapter.activity.startActivity(intent);
		}catch(Exception e){}


	}

}
