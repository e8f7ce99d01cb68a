/*
 * Puts the text on the system clipboard as plain text with the label copy, then reports to the
 * script under the copy callback with code 0 and the copied text as the message.
 */
package com.jalveren.gamesdk.bridge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.jalveren.gamesdk.model.ResultBase;

/**
 * 复制文本到剪贴板。
 */
public class CopyTask implements Runnable {
    private final String text;

    public CopyTask(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        ClipboardManager clipboard = (ClipboardManager) FYJavaJsBridge.mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("copy", text));
        // Success is reported only after setPrimaryClip returns, so any exception thrown before
        // that point means no callback is sent.
        FYJavaJsBridge.callJs("copy", FYJavaJsBridge.buildResult(new ResultBase(0, text)));
    }
}
