/*
 * Details screen whose only control is the back button, handed to DisconnectClickListener; the
 * back key finishes the activity.
 */
package com.jalveren.yqdmj.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import com.jalveren.mahjong.R;

public class DisconnectDetails extends BaseActivity{
	
	/** 返回 */
	private Button backButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disconnect_details);// 设置Content View

		// 获取NavBar控件
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new DisconnectClickListener(this));

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes the activity first, then passes the key on to the base class as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
