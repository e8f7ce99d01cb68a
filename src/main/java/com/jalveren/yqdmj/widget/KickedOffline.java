/*
 * Shown after the account is kicked offline. onCreate marks ApplicationContext.loggedIn false. The
 * single button stores the kicked-offline mark as the string "false", then has ActivityStack
 * finish every activity and restart. Back is swallowed, so the button is the only way out.
 */
package com.jalveren.yqdmj.widget;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.jalveren.mahjong.ActivityStack;
import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.ui.BaseActivity;
import com.jalveren.mahjong.util.PreferenceStore;

public class KickedOffline  extends BaseActivity implements View.OnClickListener {

	int kickCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kicked_offline);

		ApplicationContext.loggedIn = false;


		 ImageButton btnKnow = (ImageButton) findViewById(R.id.dialog_know);
		 btnKnow.setOnClickListener(KickedOffline.this);

	}

	@Override
	public void onClick(View v) { 
		PreferenceStore.saveKickedOfflineMark(this, "false");
		
		ActivityStack.getInstance();
		ActivityStack.finishAllAndRestart(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true without finishing keeps this screen open on Back.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


}
