/*
 * Focus listener that empties the given text box each time the box gains focus; losing focus
 * leaves the text as it is. The gaming letter dialog's input uses it.
 */
package com.jalveren.mahjong.util;

import android.view.View;
import android.widget.EditText;

final class ClearOnFocusListener implements View.OnFocusChangeListener {
    private final EditText letterInput;

    ClearOnFocusListener(EditText inLetterInput) {
        this.letterInput = inLetterInput;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            letterInput.setText("");
        }
    }
}
