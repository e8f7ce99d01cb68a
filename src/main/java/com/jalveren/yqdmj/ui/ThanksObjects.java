/*
 * Activity for writing a thanks message. It forces the soft keyboard open, fills the edit field
 * with the toast_gift_thanks text with the cursor placed after it, and gives the back, send and
 * clear buttons a ThanksClickListener instance each.
 */
package com.jalveren.yqdmj.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.jalveren.mahjong.R;

public class ThanksObjects extends BaseActivity {
	private Button backButton = null;
	private ImageButton sendButton = null;
	EditText thanksEdit = null;
	private ImageButton clearButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.thanks_objects);
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(thanksEdit, InputMethodManager.SHOW_FORCED);
		// SHOW_FORCED keeps the keyboard open until it is hidden explicitly; HIDE_IMPLICIT_ONLY
		// lets the toggle hide the keyboard only if it was shown implicitly.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
		backButton = (Button) this.findViewById(R.id.btn_back);
		sendButton = (ImageButton) this.findViewById(R.id.btn_send);
		clearButton = (ImageButton) this.findViewById(R.id.btn_clear);
		String hint = this.getResources().getString(R.string.toast_gift_thanks);
		thanksEdit = (EditText) this.findViewById(R.id.thanks_objects_edit);
		thanksEdit.setText(hint);
		// Puts the cursor after the prefilled text (a 10-character hint leaves it at index 10), so
		// typing adds to the text instead of replacing it.
		thanksEdit.setSelection(hint.length());
		backButton.setOnClickListener(new ThanksClickListener(this));
		sendButton.setOnClickListener(new ThanksClickListener(this));
		clearButton.setOnClickListener(new ThanksClickListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish() is called, and then the default key handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
