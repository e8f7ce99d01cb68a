/*
 * Caches the four views of one customer_info_item row so a reused row needs no new lookups. Fields
 * start null until CustomerInfoAdapter fills them.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.Button;
import android.widget.TextView;

final class CustomerInfoHolder {
	final CustomerInfoAdapter adapter;
	TextView tableNum;
	TextView userCount;
	Button comingTableButton;
	Button lookInfoButton;
	
	CustomerInfoHolder(CustomerInfoAdapter adapter){
		this.adapter = adapter;
		this.tableNum = null;
		this.userCount = null;
		this.comingTableButton = null;
		this.lookInfoButton = null;
	}


}
