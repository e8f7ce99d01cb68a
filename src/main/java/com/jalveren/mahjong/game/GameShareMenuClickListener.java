/*
 * Click handler for the share menu: the share_wx_circle button shares and closes the activity, and
 * the share_sina button only shows a not-open toast.
 */
package com.jalveren.mahjong.game;

import android.view.View;

import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.mahjong.util.ToastHelper;

public final class GameShareMenuClickListener implements View.OnClickListener {

	final GameShareMenu menu;

	public GameShareMenuClickListener(GameShareMenu sharemenu) {
		this.menu = sharemenu;
	}

	public final void onClick(View v) {
		switch (v.getId()) {
			case R.id.share_wx_circle:
			// Sharing waits until GameGlobals.isSeatChanged is false, which BitmapSaver sets after
			// saving the image.
			if(!GameGlobals.isSeatChanged){
				GameGlobals.isTileDrawn = true;
				
				menu.wxApi = com.tencent.mm.sdk.a.e.a(menu, "YOUR_WX_APP_ID");
				menu.wxApi.a("YOUR_WX_APP_ID");
				
				GameShareMenu.shareToWxCircle(menu);
				
				menu.finish();
			}
			break;
			case R.id.share_sina:
			ToastHelper.showToastResId(menu.getApplicationContext(),
					R.string.toast_function_not_open, 1000);
			break;
		}
	}
}
