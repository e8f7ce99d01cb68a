package com.jalveren.yqdmj.widget;

import android.text.Editable;
import android.text.TextWatcher;

import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.ToastHelper;

import java.io.UnsupportedEncodingException;

/**
 * Enforces the 140-unit limit measured as GB2312 bytes halved, as WeiboTextWatcher does for the
 * table's share screen.
 */
final class SocialShareSinaTextWatcher implements TextWatcher {

	final SocialShareSina sina;
	private int byteCount;

	SocialShareSinaTextWatcher(SocialShareSina sina) {
		this.sina = sina;
	}

	public final void afterTextChanged(Editable s) {
		// Empty text leaves the counter at its previous value.
		if (s.length() > 0) {
			try {
				this.byteCount = s.toString().getBytes("GB2312").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sina.countView.setText((140 - byteCount / 2) + "");
			// Above 280 bytes the final character is removed; the deletion fires this method
			// again until the text fits.
			if (byteCount > 140 * 2) {
				int lastIndex = s.length() - 1;
				s.delete(lastIndex, lastIndex + 1);
				ToastHelper.showToastResId(sina.getApplicationContext(), R.string.toast_max_letter, 1000);
			}
		}
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
