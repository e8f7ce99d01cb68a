/*
 * Closes the chat screen. It first hides the soft keyboard using the window token of the
 * activity's decor view, and then finishes the activity.
 */
package com.jalveren.mahjong.game;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class ChatCloseRunnable implements Runnable {
	final GamingChating chating;

	ChatCloseRunnable(GamingChating chating) {
		this.chating = chating;
	}

	public final void run() {
		View decorView = this.chating.getWindow().peekDecorView();
		((InputMethodManager) this.chating.getSystemService("input_method")).hideSoftInputFromWindow(decorView.getWindowToken(), 0);
		this.chating.finish();
	}

}
