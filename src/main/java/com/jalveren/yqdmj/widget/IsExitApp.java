/*
 * An exit confirmation built on the shared dialog_prompt layout, filled with the exit-prompt text.
 * Each button gets its own IsExitAppClickListener bound to this activity, and Back closes the
 * dialog.
 */
package com.jalveren.yqdmj.widget;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.ui.BaseActivity;

public class IsExitApp extends BaseActivity{

	private ImageButton confirmButton = null;
	private ImageButton cancelButton = null;
	private TextView contentView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_prompt);
		
		confirmButton = (ImageButton)findViewById(R.id.dialog_confirm);
		cancelButton = (ImageButton)findViewById(R.id.dialog_cancel);
		contentView = (TextView)findViewById(R.id.dialog_content);
		
		contentView.setText(getResources().getString(R.string.dialog_prompt_exit));
		
		confirmButton.setOnClickListener(new IsExitAppClickListener(IsExitApp.this));
		cancelButton.setOnClickListener(new IsExitAppClickListener(IsExitApp.this));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the dialog and still passes the key to the base class.
			IsExitApp.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
