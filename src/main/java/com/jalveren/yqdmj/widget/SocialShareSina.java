/*
 * Screen for composing a Sina Weibo post. The input is prefilled with defaultText, and the counter
 * shows how many of maxLength units remain. The frame, publish and clear controls each get a
 * SocialShareSinaClickListener. publishShare appends the current time in parentheses to the typed
 * text and passes it, with an image path on external storage, to WeiboAuth.shareStatus. The text
 * watcher added in onCreate is removed in onDestroy.
 */
package com.jalveren.yqdmj.widget;

import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.share.WeiboAuth;
import com.jalveren.yqdmj.ui.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SocialShareSina extends BaseActivity
{	
	private RelativeLayout frame = null;
	
	private ImageView headImage = null;
	
	private ImageButton publishButton = null;
	
	private Button clearButton = null;
	
	TextView countView = null;
	
	EditText inputView = null;
	
	/**
	 * Counted in units of two GB2312 bytes, so a Chinese character counts one and two ASCII
	 * characters count one.
	 */
	private int maxLength = 140;
	
	private String defaultText = "妹妹你坐船头啊 ~~~~";
	
	private SocialShareSinaTextWatcher textWatcher = null;
	
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.game_share_sina);
        
        getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        
        frame = (RelativeLayout) this.findViewById(R.id.share_sina_frame);
        
        headImage = (ImageView) this.findViewById(R.id.game_share_sina_head);
        
        publishButton = (ImageButton) this.findViewById(R.id.game_share_sina_publish);
        
        clearButton = (Button) this.findViewById(R.id.game_share_sina_clear);
        
        countView = (TextView) this.findViewById(R.id.game_share_count);
        
        inputView = (EditText) this.findViewById(R.id.game_share_sina_input);
        
        inputView.setText(defaultText);
        // Puts the cursor after the prefilled text so typing continues it.
        inputView.setSelection(defaultText.length());
        
        try
		{
			// Remaining is maxLength minus GB2312 bytes / 2 with integer division: ten Chinese
			// characters take 20 bytes and show 130, and 21 bytes still count 10. If GB2312 is
			// unavailable the counter keeps its layout text.
			countView.setText(maxLength - (defaultText.getBytes("GB2312").length / 2) + "");
		} 
        catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
        
        //设置头像  
        headImage.setImageBitmap(ApplicationContext.headBitmap);
        
        
        frame.setOnClickListener(new SocialShareSinaClickListener(this));
        
        publishButton.setOnClickListener(new SocialShareSinaClickListener(this));
        
        clearButton.setOnClickListener(new SocialShareSinaClickListener(this));
        
        //注册文本改变侦听器
        textWatcher = new SocialShareSinaTextWatcher(this);

        inputView.addTextChangedListener(textWatcher);
        
	}

	/**
	 * 发布分享：输入文字后附加当前时间，并附带外部存储上的分享图片
	 */
	static void publishShare(SocialShareSina sina)
	{
		Date date = new Date(System.currentTimeMillis());
		// Uses the default locale and time zone, giving text shaped like "message(yyyy-MM-dd
		// HH:mm:ss)" with the fields filled in.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Plain concatenation, so shareFilePath must begin with a path separator to land under the
		// storage root.
		String imagePath = absolutePath + ApplicationContext.shareFilePath;
		WeiboAuth.getInstance(sina).shareStatus(sina.inputView.getText().toString() + "(" + time + ")", imagePath);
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
	
	/**
	 * 销毁用户字符串输入侦听器
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		inputView.removeTextChangedListener(textWatcher);
	}
	
}
