/*
 * Handles the cancel button of the gaming letter dialog. When a letter is current, it deletes that
 * letter through the per-user util instance, using the letter's table number and rule, and clears
 * LetterQueue.current. It then removes the queue head, if any, and closes the dialog.
 */
package com.jalveren.mahjong.util;

import android.app.Dialog;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.data.LetterQueue;

final class GamingLetterCancelListener implements View.OnClickListener {
    private final Dialog dialog;

    GamingLetterCancelListener(Dialog inDialog) {
        this.dialog = inDialog;
    }

    @Override
    public final void onClick(View v) {
        if (LetterQueue.current != null) {
            ApplicationContext.getUtilInstance(ApplicationContext.userId).deleteFriend(LetterQueue.current.getTableNo(), LetterQueue.current.getTableRule());
            LetterQueue.current = null;
        }

        if (LetterQueue.letters.size() > 0) {
            LetterQueue.letters.remove(0);
        }
        dialog.dismiss();
    }
}
