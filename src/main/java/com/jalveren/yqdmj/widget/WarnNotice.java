/*
 * Shows a warning whose title and content come from ApplicationContext.gradeTitle and
 * gradeContent, so both must be set before this screen starts. Orientation follows Scene.isBusy()
 * once, at creation, and either the know button or back closes it.
 */
package com.jalveren.yqdmj.widget;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.mahjong.game.Scene;
import com.jalveren.yqdmj.ui.BaseActivity;

public class WarnNotice extends BaseActivity
	implements View.OnClickListener
{
	
	private TextView titleView = null;
	
	private TextView contentView = null;
	
	private ImageButton knowButton = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.system_warn_notice);
		
		if(!Scene.isBusy())
		{
			//场景不忙时竖屏显示
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			//场景忙时横屏显示
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		titleView = (TextView) this.findViewById(R.id.system_warn_tital);
		contentView = (TextView) this.findViewById(R.id.system_warn_content);
		knowButton = (ImageButton) this.findViewById(R.id.system_warn_know);
		
		titleView.setText(ApplicationContext.gradeTitle);
		contentView.setText(ApplicationContext.gradeContent);
		
		knowButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		// The know button is the only view registered here, so any click means acknowledge and
		// close.
		finish();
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
	
}
