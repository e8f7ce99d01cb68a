/*
 * Dialog that applies the ImageloadingDialogStyle theme on construction and inflates
 * dialog_imageloading as its content when created.
 */
package com.jalveren.mahjong.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.jalveren.mahjong.R;

public final class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        // The style is fixed here, so callers supply only the Context.
        super(context, R.style.ImageloadingDialogStyle);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_imageloading);
    }
}
