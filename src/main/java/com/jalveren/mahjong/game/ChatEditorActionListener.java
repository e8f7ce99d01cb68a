/*
 * Sends the typed chat message when the editor action id is 6, which is
 * EditorInfo.IME_ACTION_DONE, and reports the event as handled. Any other action returns false.
 */
package com.jalveren.mahjong.game;

import android.view.KeyEvent;
import android.widget.TextView;

public final class ChatEditorActionListener implements TextView.OnEditorActionListener {
	final GamingChating chating;

	public ChatEditorActionListener(GamingChating chating) {
		this.chating = chating;
	}

	public final boolean onEditorAction(TextView view, int actionId,
			KeyEvent event) {
		if (actionId == 6) {
			GamingChating.sendMessage(this.chating);
			return true;
		}
		return false;
	}

}
