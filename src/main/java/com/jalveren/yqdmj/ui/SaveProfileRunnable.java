/*
 * Copies the edited name, signature, sex and birthday text into the shared userInfo. It then shows
 * a success toast, finishes the screen and dismisses the submit dialog.
 */
package com.jalveren.yqdmj.ui;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.ToastHelper;

final class SaveProfileRunnable implements Runnable {

	final MyselfEdit edit;

	SaveProfileRunnable(MyselfEdit edit) {
		this.edit = edit;
	}

	@Override
	public final void run() {
		ApplicationContext.userInfo.setUserNote(edit.nameText.getText().toString());
		ApplicationContext.userInfo.setUserTitle(edit.signatureText.getText().toString());
		// Sex codes: the male label gives 0, the female label gives 1, and any other text gives 2.
		if (edit.sexText.getText().toString().equals("男")) {
			ApplicationContext.userInfo.setSex(0);
		} else if (edit.sexText.getText().toString().equals("女")) {
			ApplicationContext.userInfo.setSex(1);
		} else {
			ApplicationContext.userInfo.setSex(2);
		}
		// The birthday text is stored through setProvince.
		ApplicationContext.userInfo.setProvince(edit.birthdayText.getText().toString());
		ToastHelper.showToastResId(edit.getApplicationContext(), R.string.toast_up_success, 1000);
		edit.finish();
		edit.dismissSubmitDialog();
	}
}
