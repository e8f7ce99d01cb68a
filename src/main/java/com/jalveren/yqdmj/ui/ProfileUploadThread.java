/*
 * Runs off the UI thread to save the head images before a profile submit. When both small and
 * large heads exist, it saves small then large and reports 39320 to the edit screen's handler on
 * the first failure. Otherwise, including when either head is null, it reports 39321, which makes
 * the handler send the edited info.
 */
package com.jalveren.yqdmj.ui;

import android.os.Message;

import com.jalveren.mahjong.ApplicationContext;

public final class ProfileUploadThread extends Thread {

	final MyselfEdit edit;

	public ProfileUploadThread(MyselfEdit myselfEdit) {
		this.edit = myselfEdit;
	}

	@Override
    public final void run() {
        super.run();
        if (ApplicationContext.smallHead != null && ApplicationContext.largeHead != null) {
            if (edit.saveHeadBitmap(ApplicationContext.smallHead, false)) {
                // The large head is tried only after the small one succeeds; if the large save
                // fails, the small one stays saved.
                if (!edit.saveHeadBitmap(ApplicationContext.largeHead, true)) {
                    Message message = new Message();
                    message.what = 39320;
                    edit.resultHandler.sendMessage(message);
                    return;
                }
            } else {
            	Message message = new Message();
                message.what = 39320;
                edit.resultHandler.sendMessage(message);
                return;
            }
        }
        // Reached when both saves succeed or when at least one head is null.
        Message message = new Message();
        message.what = 39321;
        edit.resultHandler.sendMessage(message);
    }
}
