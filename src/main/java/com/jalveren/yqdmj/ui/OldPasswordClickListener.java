/*
 * Drives the old-password screen. Back closes it, and clear empties and refocuses the input. Next
 * hashes the input with MD5 and compares it with ApplicationContext.password. Only a match opens
 * ModifyNewPassword with the hash as the "old" extra; a mismatch shows a toast and stays.
 */
package com.jalveren.yqdmj.ui;

import android.content.Intent;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.Md5Hasher;
import com.jalveren.mahjong.util.ToastHelper;

public final class OldPasswordClickListener implements View.OnClickListener {
	
	final ModifyOldPassword oldPassword;

    public OldPasswordClickListener(ModifyOldPassword password) {
		this.oldPassword = password;
	}

	public final void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_back:
        	oldPassword.finish();
            break;
        case R.id.btn_clear:
        	oldPassword.oldPwdInput.setText("");
        	oldPassword.oldPwdInput.setFocusable(true);
        	oldPassword.oldPwdInput.setFocusableInTouchMode(true);
        	oldPassword.oldPwdInput.requestFocus();
        	break;
        case R.id.btn_next:
        	// compare old password:
        	new Md5Hasher();
        	// Empty input is hashed and compared like any other text.
        	String tempPassword = Md5Hasher.md5(oldPassword.oldPwdInput.getText().toString());
        	// ApplicationContext.password is compared as an MD5 hash, so the typed text must be
        	// hashed first.
        	if (tempPassword.equals(ApplicationContext.password)) {
        		Intent intent = new Intent(oldPassword, ModifyNewPassword.class);
                // The hash, not the typed text, is handed to the next screen.
                intent.putExtra("old", tempPassword);
                oldPassword.startActivity(intent);
        	} else {
        		ToastHelper.showToastResId(oldPassword.getApplicationContext(), R.string.app_wrong_old_password, 1000);
        	}
            break;
        }
    }
}
