/*
 * Reads the first item of the primary clip as text and returns it to "paste" as the message of a
 * code-0 result.
 */
package com.jalveren.gamesdk.bridge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.jalveren.gamesdk.model.ResultBase;

/**
 * 读剪贴板文本交给脚本；剪贴板为空时回调失败。
 */
public class PasteTask implements Runnable {

    @Override
    public void run() {
        ClipboardManager clipboard = (ClipboardManager) FYJavaJsBridge.mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // A null clip, zero items, or a first item with no text (for example, a URI-only clip)
        // each count as empty.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            FYJavaJsBridge.callJs("paste", FYJavaJsBridge.buildResult(new ResultBase(1, "clipboard empty")));
            return;
        }
        FYJavaJsBridge.callJs("paste", FYJavaJsBridge.buildResult(new ResultBase(0, clip.getItemAt(0).getText().toString())));
    }
}
