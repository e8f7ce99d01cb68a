/*
 * Copies a fixed string to the system clipboard when a dialog button is pressed, using the legacy
 * text ClipboardManager looked up by the "clipboard" service name.
 */
package com.jalveren.mahjong.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.ClipboardManager;

final class CopyToClipboardClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final String text;

    CopyToClipboardClickListener(Activity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((ClipboardManager) activity.getSystemService("clipboard")).setText(text);
    }
}
