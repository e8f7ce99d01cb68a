/*
 * Closes the DisconnectDetails activity on any click, whatever view was pressed.
 */
package com.jalveren.yqdmj.ui;

import android.view.View;

final class DisconnectClickListener implements View.OnClickListener {
	final DisconnectDetails details;

	DisconnectClickListener(DisconnectDetails disconnectdetailsactivity) {
		super();
		this.details = disconnectdetailsactivity;
	}

	@Override
	public final void onClick(View v) {
		details.finish();
	}
}
