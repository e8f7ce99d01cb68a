/*
 * Full-window share menu with the share_sina and share_wx_circle buttons. The frame and both
 * buttons each get their own SocialShareMenuClickListener, which decides what a tap does. Back, or
 * a touch that no view consumed, closes the menu. Results for request code 0x80CD are forwarded to
 * WeiboAuth, and other request codes are ignored.
 */
package com.jalveren.yqdmj.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.share.WeiboAuth;
import com.jalveren.yqdmj.ui.BaseActivity;

public class SocialShareMenu extends BaseActivity
{
	
	private RelativeLayout frame = null;
	
	private ImageButton sinaButton = null;
	
	private ImageButton wxCircleButton = null;

	private Context context = null;
	
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.share_menu);
        
        context = this;
        
        // Forces the window to fill the screen in both directions, whatever size the layout or
        // theme would give it.
        getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        
        frame = (RelativeLayout) this.findViewById(R.id.share_frame);
        
        sinaButton = (ImageButton) this.findViewById(R.id.share_sina);
        
        wxCircleButton = (ImageButton) this.findViewById(R.id.share_wx_circle);
        
        
        frame.setOnClickListener(new SocialShareMenuClickListener(this));
        
        sinaButton.setOnClickListener(new SocialShareMenuClickListener(this));
        
        wxCircleButton.setOnClickListener(new SocialShareMenuClickListener(this));
        
	}
	
	
	
	//点击事件
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		finish();
		
		return super.onTouchEvent(event);
	}
	
	
	//返回事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			SocialShareMenu.this.finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * 微客户端交流
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == 0x80CD)
		{
			//微客户端交互
			WeiboAuth.getInstance(this);
			
			// Preceded by getInstance with this activity, whose return value is not kept; the
			// static call then receives the result unchanged.
			WeiboAuth.onActivityResult(requestCode, resultCode, data);
		}
		
	}
}
