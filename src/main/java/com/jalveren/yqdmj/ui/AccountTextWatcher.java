/*
 * Shows the account screen's clear button only while its text field holds at least one character,
 * by checking the length after every edit; the other two callbacks do nothing.
 */
package com.jalveren.yqdmj.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public final class AccountTextWatcher implements
		TextWatcher {

	final SetAccountNumber number;

	public AccountTextWatcher(SetAccountNumber number) {
		this.number = number;
	}

	@Override
	public final void afterTextChanged(Editable editable) {
		if (editable.length() > 0) {
			number.clearButton.setVisibility(View.VISIBLE);
		} else {
			number.clearButton.setVisibility(View.GONE);
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence text, int start, int count,
			int after) {

	}

	@Override
	public final void onTextChanged(CharSequence text, int start, int before,
			int count) {

	}

}
