/*
 * Limits the signature to 60 bytes in GB2312 and shows how many two-byte characters remain out of
 * 30. onTextChanged records where the last edit ended. afterTextChanged measures the text and,
 * when it is over the limit, deletes one character just before that point and shows a toast.
 */
package com.jalveren.yqdmj.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.ToastHelper;

import java.io.UnsupportedEncodingException;

public final class SignatureTextWatcher implements TextWatcher {

	private int byteLength;
	private int insertEnd;
	final ChangeSignature signature;

    public SignatureTextWatcher(ChangeSignature changeSignature) {
        signature = changeSignature;
    }

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // End of the inserted run, used to find the character just typed or pasted.
        insertEnd = start + count;
    }

    public final void afterTextChanged(Editable signatureText) {
        if (signatureText.length() > 0) {
        	signature.clearButton.setVisibility(View.VISIBLE);
            try {
				// If the charset is unsupported, byteLength keeps its previous value.
				byteLength = signatureText.toString().getBytes("GB2312").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
            // Ten Chinese characters are 20 bytes and show 20; five ASCII letters are 5 bytes, 5/2
            // is 2, so 28 shows.
            signature.countText.setText("" + (30 - byteLength / 2));
            // An insert end of 0 or past the text's length falls back to the last character.
            int i = insertEnd > 0 && insertEnd <= signatureText.length() ? insertEnd - 1 : signatureText.length() - 1;
			signatureText.charAt(i);
            if (byteLength > 60) {
            	// The deletion changes the text and fires the watcher again, so input far over the
            	// limit loses one character per pass until it fits.
            	signatureText.delete(i, i + 1);
            	ToastHelper.showToastResId(signature.getApplicationContext(), R.string.toast_max_thirty, 1000);
            }
        } else {
        	signature.clearButton.setVisibility(View.GONE);
        	signature.countText.setText("30");
        }
    }
}
