/*
 * Empties the given EditText whenever the watched view gains focus; losing focus leaves the text
 * alone.
 */
package com.jalveren.mahjong.util;

import android.view.View;
import android.widget.EditText;

final class ClearTextOnFocusListener implements View.OnFocusChangeListener {
    private final EditText editText;

    ClearTextOnFocusListener(EditText text) {
        this.editText = text;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            editText.setText("");
        }
    }
}
