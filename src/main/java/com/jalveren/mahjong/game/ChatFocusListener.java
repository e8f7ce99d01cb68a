/*
 * Enlarges the chat input area when it gains focus. The message list is hidden and the input frame
 * is moved to the top with a fixed height.
 */
package com.jalveren.mahjong.game;

import android.view.View;

final class ChatFocusListener implements View.OnFocusChangeListener {

	final GamingChating chating;

	ChatFocusListener(GamingChating chating) {
		this.chating = chating;
	}

	public final void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			// 8 is View.GONE, so the list gives up its space. Rule 10 is RelativeLayout's
			// ALIGN_PARENT_TOP.
			this.chating.listFrame.setVisibility(8);
			this.chating.inputLayoutParams.addRule(10);
			this.chating.inputLayoutParams.height = 95;
			// The edited params are set again so the new rule and height take effect. Losing focus
			// changes nothing here.
			this.chating.inputFrame
					.setLayoutParams(this.chating.inputLayoutParams);

		}
	}

}
