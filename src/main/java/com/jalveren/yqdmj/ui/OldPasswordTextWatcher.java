/*
 * Passes each finished edit of the old-password field to ModifyOldPassword.onInputChanged; the
 * other two TextWatcher callbacks are empty.
 */
package com.jalveren.yqdmj.ui;

import android.text.Editable;
import android.text.TextWatcher;

public final class OldPasswordTextWatcher implements TextWatcher {

	final ModifyOldPassword oldPassword;

    public OldPasswordTextWatcher(ModifyOldPassword password) {
		oldPassword = password;
	}

	public final void afterTextChanged(Editable edit) {
        ModifyOldPassword.onInputChanged(oldPassword, edit);
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

	public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
