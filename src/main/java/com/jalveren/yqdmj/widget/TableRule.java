/*
 * Shows the table rules in a full-screen window; back, or a touch that no view consumed, closes
 * it.
 */
package com.jalveren.yqdmj.widget;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.ui.BaseActivity;

public class TableRule extends BaseActivity implements View.OnClickListener
{
	private RelativeLayout frame = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.table_rule);
		
		getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		
		frame = (RelativeLayout) this.findViewById(R.id.table_rule_frame);
		
		frame.setOnClickListener(this);
	}

	/**
	 * Does nothing, but because the frame registers this listener its taps are consumed and the
	 * page stays open; onTouchEvent closes it only for touches outside clickable views.
	 */
	@Override
	public void onClick(View v)
	{
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		finish();
		
		return super.onTouchEvent(event);
	}
}
