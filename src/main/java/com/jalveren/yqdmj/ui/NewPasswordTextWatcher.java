/*
 * Passes each finished edit of a new-password field to ModifyNewPassword.onInputChanged with the
 * index given at construction. This lets one class serve both fields; the before and during
 * callbacks do nothing.
 */
package com.jalveren.yqdmj.ui;

import android.text.Editable;
import android.text.TextWatcher;

public final class NewPasswordTextWatcher implements TextWatcher{

	final ModifyNewPassword password;
	/**
	 * Tells onInputChanged which field this watcher is attached to.
	 */
	private int index;

    public NewPasswordTextWatcher(ModifyNewPassword newPassword, int i) {
		this.password = newPassword;
		index = i;
	}

	public final void afterTextChanged(Editable edit) {
        ModifyNewPassword.onInputChanged(this.password, edit, this.index);
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

	public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
