package com.jalveren.yqdmj.widget;

import android.view.View;

import com.jalveren.mahjong.R;

final class SocialShareSinaClickListener implements View.OnClickListener {

	final SocialShareSina sina;

	SocialShareSinaClickListener(SocialShareSina sina) {
		this.sina = sina;
	}

	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.game_share_sina_clear:
			// Empty text makes SocialShareSinaTextWatcher skip its update, so the counter keeps
			// its last value.
			sina.inputView.setText("");
			break;
		case R.id.game_share_sina_publish:
			// Sends the text, then closes this screen.
			SocialShareSina.publishShare(sina);
			sina.finish();
			break;
		}
	}
}
