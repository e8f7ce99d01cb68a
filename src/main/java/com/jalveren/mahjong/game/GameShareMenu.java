/*
 * Shows a full-screen share menu whose frame and two buttons all report to
 * GameShareMenuClickListener. On creation it starts BitmapSaver on its own thread, in parallel
 * with the view setup. shareToWxCircle reads the image at the storage root plus
 * ApplicationContext.shareFilePath, so nothing is sent until that file exists. Any touch reaching
 * the activity closes it. onDestroy drops the ShareLauncher singleton. Activity results with code
 * 32973 are passed on to WeiboAuth.
 */
package com.jalveren.mahjong.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.share.ShareLauncher;
import com.jalveren.yqdmj.share.WeiboAuth;
import com.jalveren.yqdmj.ui.BaseActivity;
import com.jalveren.yqdmj.wx.WxUtil;

import java.io.File;

public class GameShareMenu extends BaseActivity
{
	/**
	 * Computed once when the class loads; shareToWxCircle appends shareFilePath to it.
	 */
	static final String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	private RelativeLayout shareFrame=null;
	private ImageButton sinaButton=null;
	private ImageButton wxCircleButton=null;
	private Context context=null;
	com.tencent.mm.sdk.a.b wxApi;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_menu);
		
		// Nothing here waits for this thread, so the share buttons can be pressed before it
		// finishes.
		Thread imageSaver=new Thread(new BitmapSaver(this));
		imageSaver.start();
	
		context=this;
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		shareFrame=(RelativeLayout)this.findViewById(R.id.share_frame);
		sinaButton=(ImageButton)this.findViewById(R.id.share_sina);
		wxCircleButton=(ImageButton)this.findViewById(R.id.share_wx_circle);
		
		// Each view gets its own listener instance, and each instance points back to this
		// activity.
		shareFrame.setOnClickListener(new GameShareMenuClickListener(this));
		sinaButton.setOnClickListener(new GameShareMenuClickListener(this));
		wxCircleButton.setOnClickListener(new GameShareMenuClickListener(this));
	}
	
	@Override
    protected void onDestroy()
    {
		super.onDestroy();
		// Points the singleton at this activity with socialMode false, creating it and its Handler
		// if absent. Clearing instance afterwards makes the next getInstance build a new launcher
		// and Handler.
		ShareLauncher.getInstance(this,false);
		ShareLauncher.instance=null;
    }
	
	//把保存的截图作为图片消息发给微信朋友圈
	static void shareToWxCircle(GameShareMenu menu)
	{
		// The two parts are joined by plain concatenation, with no separator inserted.
		String path=new StringBuilder(String.valueOf(sdcardPath)).append(ApplicationContext.shareFilePath).toString();
		// When the file is missing, a long toast shows a message and the full path, and nothing is
		// sent.
		if(!new File(path).exists())
		{
			Toast.makeText(menu,"\u6587\u4ef6\u4e0d\u5b58\u5728"+" path = "+path,Toast.LENGTH_LONG).show();
		}
		else
		{
			com.tencent.mm.sdk.a.g imageObject=new com.tencent.mm.sdk.a.g();
			imageObject.b=path;
			com.tencent.mm.sdk.a.h mediaMessage=new com.tencent.mm.sdk.a.h();
			mediaMessage.e=imageObject;
			Bitmap bitmap=BitmapFactory.decodeFile(path);
			// Thumbnail at one tenth of each side by integer division; for example, 1280x720
			// becomes 128x72. The full bitmap is recycled right after because only the thumbnail
			// is kept.
			Bitmap thumb=Bitmap.createScaledBitmap(bitmap,bitmap.getWidth()/10,bitmap.getHeight()/10,true);
			bitmap.recycle();
			mediaMessage.d=WxUtil.bitmapToBytes(thumb);
			com.tencent.mm.sdk.a.d request=new com.tencent.mm.sdk.a.d();
			// Appending the current milliseconds gives each call its own identifier string.
			request.a="img"+System.currentTimeMillis();
			request.b=mediaMessage;
			request.c_3=1;
			menu.wxApi.a(request);
		}
	}
	
	/**
	 * Any touch the views don't consume closes the screen; the event still reaches the base class.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		finish();
		return super.onTouchEvent(event);
	}
	
	protected void onActivityResult(int requestCode,int resultCode,Intent data) 
	{   
		super.onActivityResult(requestCode, resultCode, data);
		// getInstance first makes this activity WeiboAuth's static activity; the static handler
		// then processes the result.
		if (requestCode==32973)
		{
			WeiboAuth.getInstance(this);
			WeiboAuth.onActivityResult(requestCode,resultCode,data);
		}
	}
}
