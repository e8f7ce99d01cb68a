package com.jalveren.mahjong.game;

import android.text.Editable;
import android.text.TextWatcher;

import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.ToastHelper;

import java.io.UnsupportedEncodingException;

/**
 * Enforces a 140-unit limit measured as GB2312 bytes halved: a Chinese character counts 1, an
 * ASCII letter 1/2.
 */
public final class WeiboTextWatcher implements TextWatcher {

	final GameShareSina sina;
	private int byteCount;
	private int insertEnd;

	public WeiboTextWatcher(GameShareSina wb) {
		this.sina = wb;
	}

	public final void afterTextChanged(Editable s) {
		// Empty text leaves the counter at its previous value.
		if (s.length() > 0) {

			try {
				this.byteCount = s.toString().getBytes("GB2312").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Example: 10 Chinese characters and 3 letters are 23 bytes, so 140 - 23/2 = 140 - 11
			// = 129 is shown.
			sina.countText.setText((140 - byteCount / 2) + "");

			int lastIndex = (insertEnd > 0 && insertEnd <= s.length()) ? insertEnd - 1
					: s.length() - 1;
			s.charAt(lastIndex);
			boolean lastLetterAvailable = true;

			// Above 280 bytes the last character of the new input is removed. The deletion
			// fires this method again, so oversized text is trimmed one character per call until
			// it fits.
			if (byteCount > 140 * 2) {
				lastLetterAvailable = false;
			}
			if (!lastLetterAvailable) {
				s.delete(lastIndex, lastIndex + 1);

				ToastHelper.showToastResId(sina.getApplicationContext(),
						R.string.toast_max_letter, 1000);
			}
		}
	}

	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		this.insertEnd = start + count;
	}
}
