/*
 * Shows the FindFriends search confirm control while the search field holds any text. Once the
 * field is empty it sets the control to GONE, which takes it out of the layout. The other two
 * TextWatcher callbacks do nothing.
 */
package com.jalveren.yqdmj.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public final class SearchTextWatcher implements  TextWatcher {
	final FindFriends activity;

	public SearchTextWatcher(FindFriends activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		if (s.length() > 0) {
			this.activity.searchConfirm.setVisibility(View.VISIBLE);
		} else {
			this.activity.searchConfirm.setVisibility(View.GONE);
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
}
