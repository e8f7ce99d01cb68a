/*
 * Click handler for the post screen: clear empties the input field, and publish sends the text
 * through GameShareSina.publishToWeibo and then closes the activity.
 */
package com.jalveren.mahjong.game;

import android.view.View;

import com.jalveren.mahjong.R;

public final class GameShareSinaClickListener implements View.OnClickListener {

	final GameShareSina sina;

	public GameShareSinaClickListener(GameShareSina wb) {
		this.sina = wb;
	}

	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.game_share_sina_clear:
			sina.inputText.setText("");
			break;
		case R.id.game_share_sina_publish:
			GameShareSina.publishToWeibo(sina);
			sina.finish();
			break;
		}
	}
}
