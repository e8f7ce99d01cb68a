/*
 * Handles clicks on the signature editing screen. The back button copies the edit text into
 * newSignature, hides the soft keyboard, flags in ApplicationContext whether the text differs from
 * the stored signature, stores it and closes the screen. The clear button empties the edit field.
 */
package com.jalveren.yqdmj.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;

public final class ChangeSignatureClickListener implements View.OnClickListener {

	final ChangeSignature signature;
	
	public ChangeSignatureClickListener(ChangeSignature signature) {
		super();
		this.signature = signature;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			signature.newSignature = signature.signatureEdit.getText().toString();
			InputMethodManager imm = (InputMethodManager) signature.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			View decor = signature.getWindow().peekDecorView();
			imm.hideSoftInputFromWindow(decor.getWindowToken(), 0);
			// profileChanged is decided here before editedSignature is overwritten on the next
			// line, so this order matters. Unchanged text clears the flag.
			if (ApplicationContext.editedSignature.equals(signature.newSignature)) {
				ApplicationContext.profileChanged = false;
			} else {
				ApplicationContext.profileChanged = true;
			}
			ApplicationContext.editedSignature = signature.newSignature;
			signature.finish();
			break;
		}
		switch (v.getId()) {
		case R.id.btn_clear:
			signature.signatureEdit.setText("");
			break;
		}
	}

}
