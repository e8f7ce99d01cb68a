/*
 * Forwards each finished edit of one SetPassword field to SetPassword.onPasswordChanged, passing
 * which so the handler knows which field changed; the other two TextWatcher callbacks do nothing.
 */
package com.jalveren.yqdmj.ui;

import android.text.Editable;
import android.text.TextWatcher;

public final class PasswordTextWatcher implements TextWatcher{

	final SetPassword password;
	/**
	 * Fixed at construction, so each watched field gets its own watcher.
	 */
	private int which;

	public PasswordTextWatcher(SetPassword setPassword, int which) {
		this.password = setPassword;
		this.which = which;
	}

	public final void afterTextChanged(Editable edit) {
		SetPassword.onPasswordChanged(this.password, edit, this.which);
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
