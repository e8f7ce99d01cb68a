/*
 * A small chooser with a demand button and a give button, each handled by its own
 * ChooseGiftClickListener bound to this activity. A touch that no button takes, or Back, closes
 * the chooser.
 */
package com.jalveren.yqdmj.widget;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;

import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.ui.BaseActivity;

public class ChooseGiftPage extends BaseActivity{

	private Button demandButton = null;
	private Button giveButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_gift_page);
		
		demandButton = (Button)findViewById(R.id.btn_demand);
		giveButton = (Button)findViewById(R.id.btn_give);
		demandButton.setOnClickListener(new ChooseGiftClickListener(ChooseGiftPage.this));
		giveButton.setOnClickListener(new ChooseGiftClickListener(ChooseGiftPage.this));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The screen finishes first, and then the base class still decides the return value.
		finish();
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ChooseGiftPage.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
