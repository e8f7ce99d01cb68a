/*
 * Pops up ApplicationContext.systemNotices through SystemNoticeAdapter, or the no_notice text when
 * the list is empty. The exit button and the background frame each have their own listener, and a
 * touch that no view consumed finishes the screen.
 */
package com.jalveren.yqdmj.widget;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.SystemNoticeAdapter;
import com.jalveren.yqdmj.ui.BaseActivity;

public class SystemNotice extends BaseActivity
{
	
	private TextView emptyView = null;
	
	private ListView  noticeList = null;
	
	private ImageButton exitButton = null;
	
	private RelativeLayout frame = null;
	
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.system_notice_prompt);
        
        emptyView = (TextView) this.findViewById(R.id.no_notice);
       
        exitButton = (ImageButton) this.findViewById(R.id.system_notice_prompt_exit);
        noticeList = (ListView) this.findViewById(R.id.system_notice_prompt_list);
        
        frame      = (RelativeLayout) this.findViewById(R.id.system_notice_frame);
        
        // Expects systemNotices to be non-null; ScoreRankActivity checks that before opening this
        // screen.
        if(ApplicationContext.systemNotices.size() > 0)
        {
        	//关闭空提示文字显示
        	emptyView.setVisibility(View.GONE);
        	
        	SystemNoticeAdapter noticeAdapter = new SystemNoticeAdapter(this, ApplicationContext.systemNotices);
        	
        	noticeList.setAdapter(noticeAdapter);
        }
        else
        {
        	//开启空提示文字显示
        	emptyView.setVisibility(View.VISIBLE);
        }
        
        
        exitButton.setOnClickListener(new SystemNoticeCloseListener(this));
        
        // Being clickable, the frame consumes taps inside it, so those go to
        // SystemNoticeBackgroundListener instead of onTouchEvent.
        frame.setOnClickListener(new SystemNoticeBackgroundListener(this));

	}

	
	//点击事件
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		finish();
		
		return super.onTouchEvent(event);
	}
}
