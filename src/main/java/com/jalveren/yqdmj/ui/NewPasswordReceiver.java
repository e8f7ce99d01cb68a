/*
 * Applies the server's answer to a password change. Code 57 stores the new hash in preferences,
 * the account file and ApplicationContext.password, then closes both password screens. It has no
 * break, so it falls into code 64, and both codes dismiss the loading indicator.
 */
package com.jalveren.yqdmj.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.util.FileUtil;
import com.jalveren.mahjong.util.PreferenceStore;

final class NewPasswordReceiver extends BroadcastReceiver {

	final ModifyNewPassword password;

    private NewPasswordReceiver(ModifyNewPassword newPassword) {
    	password = newPassword;
    }

    /* synthetic */ NewPasswordReceiver(ModifyNewPassword newPassword, byte b) {
        this(newPassword);
    }

    public final void onReceive(Context context, Intent intent) {
        switch (intent.getIntExtra("com.jalveren.withAccountAndReferrer", 0)) {
        case 57:
        	PreferenceStore.savePassword(password.getApplicationContext(), password.newPassword);
        	FileUtil.saveAccount(ApplicationContext.accountName, password.newPassword);
        	ApplicationContext.password = password.newPassword;
        	password.finish();
        	// The old-password screen is closed through its static instance so neither step
        	// remains on the back stack.
        	ModifyOldPassword.instance.finish();
        case 64:
        	ModifyNewPassword.dismissLoading(password);
            break;
        default:
        	break;
        }
    }
}
