/*
 * Keeps the four views of one row so IntermediateCustomerInfoAdapter can reuse them. They are null
 * until the adapter assigns them.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.Button;
import android.widget.TextView;

final class IntermediateCustomerInfoHolder {
	final IntermediateCustomerInfoAdapter adapter;
	TextView tableNum;
	TextView userCount;
	Button comingTableButton;
	Button lookInfoButton;
	
	IntermediateCustomerInfoHolder(IntermediateCustomerInfoAdapter adapter){
		this.adapter = adapter;
		this.tableNum = null;
		this.userCount = null;
		this.comingTableButton = null;
		this.lookInfoButton = null;
	}


}
