/*
 * Handles back and save on the profile edit screen. Back asks for confirmation while the shared
 * changed flag is set; otherwise it puts edit.headBitmap back into userInfo and closes. Save
 * refuses an empty name. With changes it starts the submit path; without changes it calls
 * submitInfo and posts SaveDelayedRunnable, whose success message closes the screen two seconds
 * later.
 */
package com.jalveren.yqdmj.ui;

import android.os.Handler;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.ToastHelper;

public final class MyselfEditClickListener implements View.OnClickListener {

	final MyselfEdit edit;

	public MyselfEditClickListener(MyselfEdit myselfEdit) {
		this.edit = myselfEdit;
	}

	@Override
	public final void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_back:
            if (ApplicationContext.profileChanged) {
            	edit.confirmExit();
            } else {
                ApplicationContext.profileChanged = false;
                ApplicationContext.userInfo.setAvatarImage(edit.headBitmap);
                edit.finish();
            }
            break;
        case R.id.btn_save:
            // An empty name only shows a toast; nothing is submitted.
            if (edit.nameText.length() == 0) {
            	ToastHelper.showToastResId(edit.getApplicationContext(), R.string.toast_name_empty, 1000);
            } else {
            	if (ApplicationContext.profileChanged) {
            		MyselfEdit.startSubmit(edit);
                } else {
                	edit.submitInfo();
                    // The Handler is created on the click thread, so the runnable runs there after
                    // 2000 ms.
                    new Handler().postDelayed(new SaveDelayedRunnable(this), 2000);
                }	
            }
            break;
        }
    }
}
