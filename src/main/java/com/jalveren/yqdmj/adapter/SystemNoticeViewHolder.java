/*
 * Holds the title and content views of one notice row for SystemNoticeAdapter's reuse.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.TextView;

final class SystemNoticeViewHolder {
	
	final SystemNoticeAdapter adapter;
	
	
	TextView title;
	TextView content;
	
	SystemNoticeViewHolder(SystemNoticeAdapter adapter){
		this.adapter = adapter;
	}
}
