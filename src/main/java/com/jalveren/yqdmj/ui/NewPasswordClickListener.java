/*
 * Drives the new-password screen. Each clear button empties one field and refocuses it. Done
 * requires both fields, requires them to match, hashes the confirmation with MD5 and rejects a
 * hash equal to the old one. Otherwise it queues a request with the old and new hashes on the
 * shared send queue and shows loading. NewPasswordReceiver later reads password.newPassword, which
 * is set here.
 */
package com.jalveren.yqdmj.ui;

import android.text.TextUtils;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.mahjong.util.Md5Hasher;
import com.jalveren.mahjong.util.ToastHelper;

import java.nio.ByteBuffer;

public final class NewPasswordClickListener implements View.OnClickListener {

	final ModifyNewPassword password;

    public NewPasswordClickListener(ModifyNewPassword newPassword) {
		password = newPassword;
    }

    public final void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_back:
        	password.finish();
            break;

        case R.id.btn_clear_up:
        	password.newPwdInput.setText("");
        	// requestFocus works only on a focusable view, so both flags are set first.
        	password.newPwdInput.setFocusable(true);
        	password.newPwdInput.setFocusableInTouchMode(true);
        	password.newPwdInput.requestFocus();
            break;

        case R.id.btn_clear_down:
        	password.confirmPwdInput.setText("");
        	password.confirmPwdInput.setFocusable(true);
        	password.confirmPwdInput.setFocusableInTouchMode(true);
        	password.confirmPwdInput.requestFocus();
        	break;

        case R.id.btn_done:
            String newPwd = password.newPwdInput.getText().toString();
            String confirmPwd = password.confirmPwdInput.getText().toString();
            // If either field is empty, the fail5 toast is shown before any comparison.
            if (!TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(confirmPwd)) {
                if (newPwd.equals(confirmPwd)) {
                	// The instance is discarded; md5 is called statically.
                	new Md5Hasher();
                	// newPassword is assigned before the reuse check, so it holds the hash even
                	// when the change is rejected.
                	password.newPassword = Md5Hasher.md5(confirmPwd);
                    // The check compares hashes, so reusing the current password is caught without
                    // the plain text.
                    if (!password.newPassword.equals(password.oldPassword)) {
                    	// The packet takes the old hash first, then the new hash.
                    	ByteBuffer packet = PacketCodec.buildStringPairRequest(password.oldPassword, password.newPassword);
                    	ApplicationContext.sendQueue.add(packet);
                    	// Loading stays up until NewPasswordReceiver gets code 57 or 64.
                    	ModifyNewPassword.showLoading(password);
                    } else {
                        ToastHelper.showToastResId(password.getApplicationContext(), R.string.app_pwd_again_fail3, 1000);
                    }
                    
                } else {
                    ToastHelper.showToastResId(password.getApplicationContext(), R.string.app_pwd_again, 1000);
                }
            } else {
                ToastHelper.showToastResId(password.getApplicationContext(), R.string.app_pwd_again_fail5, 1000);
            }
            break;
        }
    }
}
