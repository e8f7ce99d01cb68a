/*
 * Shows a four-page swipe guide, each page displaying a bitmap decoded once in onCreate from
 * R.drawable.app_page0 to app_page3. The last page holds a text link that opens a copy menu for
 * its text. Both the back button and the back key detach the four bitmaps from their views,
 * recycle them and finish, and any exception thrown during that cleanup is ignored.
 */
package com.jalveren.yqdmj.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.BitmapLoader;
import com.jalveren.mahjong.util.DialogHelper;
import com.jalveren.mahjong.util.GameDataUtil;

import java.util.ArrayList;

public class HowReferrerPerson extends BaseActivity implements View.OnClickListener
{
	private Button backButton = null;
	private ViewPager pager = null;
	
	ImageView page0Image;
	ImageView page1Image;
	ImageView page2Image;
	ImageView page3Image;
	
	private ImageView page0Thumb;
	private ImageView page1Thumb;
	private ImageView page2Thumb;
	private ImageView page3Thumb;
	
	private TextView linkText;
	
	int currentPage = 0;
	
	/**
	 * Kept in fields as well as in the views so the leave paths can recycle them; afterwards each
	 * field holds whatever GameDataUtil.recycleBitmap returns.
	 */
	private Bitmap page0Bitmap = null;
	private Bitmap page1Bitmap = null;
	private Bitmap page2Bitmap = null;
	private Bitmap page3Bitmap = null;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.how_referrer_person);
		
		backButton = (Button) findViewById(R.id.btn_back);
		pager = (ViewPager) findViewById(R.id.how_referrer_person_viewpage);
		
		page0Image = (ImageView) findViewById(R.id.how_referrer_person_page0);
		page1Image = (ImageView) findViewById(R.id.how_referrer_person_page1);
		page2Image = (ImageView) findViewById(R.id.how_referrer_person_page2);
		page3Image = (ImageView) findViewById(R.id.how_referrer_person_page3);
		
		// Each bitmap is decoded once here and shown by its page view; a null result just leaves
		// that page's image empty.
		page0Bitmap = BitmapLoader.getInstance().loadBitmap(this.getApplicationContext(), R.drawable.app_page0, null);
		page1Bitmap = BitmapLoader.getInstance().loadBitmap(this.getApplicationContext(), R.drawable.app_page1, null);
		page2Bitmap = BitmapLoader.getInstance().loadBitmap(this.getApplicationContext(), R.drawable.app_page2, null);
		page3Bitmap = BitmapLoader.getInstance().loadBitmap(this.getApplicationContext(), R.drawable.app_page3, null);
		
		pager.setOnPageChangeListener(new HowReferrerPersonPageChangeListener(this));
		backButton.setOnClickListener(this);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View page0_view = inflater.inflate(R.layout.page0, null);
		View page1_view = inflater.inflate(R.layout.page1, null);
		View page2_view = inflater.inflate(R.layout.page2, null);
		View page3_view = inflater.inflate(R.layout.page3, null);
		
		page0Thumb = (ImageView) page0_view.findViewById(R.id.app_page0_img);
		page1Thumb = (ImageView) page1_view.findViewById(R.id.app_page1_img);
		page2Thumb = (ImageView) page2_view.findViewById(R.id.app_page2_img);
		page3Thumb = (ImageView) page3_view.findViewById(R.id.app_page3_img);
		
		page0Thumb.setImageBitmap(page0Bitmap);
		page1Thumb.setImageBitmap(page1Bitmap);
		page2Thumb.setImageBitmap(page2Bitmap);
		page3Thumb.setImageBitmap(page3Bitmap);
		
		linkText = (TextView) page3_view.findViewById(R.id.linked);
		linkText.setOnClickListener(this);
	
		// Page order 0 to 3 matches the bitmap order and the positions the pager adapter shows.
		ArrayList views = new ArrayList();
		views.add(page0_view);
		views.add(page1_view);
		views.add(page2_view);
		views.add(page3_view);
		
		HowReferrerPersonPagerAdapter adapter = new HowReferrerPersonPagerAdapter(this, views);
		pager.setAdapter(adapter);
	}
	
	public void onClick(View v)
	{
		switch ( v.getId() )
		{
			case R.id.btn_back:
				try
				{
					// Views are cleared before their bitmaps are recycled, because a view that
					// later draws a recycled bitmap throws.
					page0Thumb.setImageBitmap(null);
					page1Thumb.setImageBitmap(null);
					page2Thumb.setImageBitmap(null);
					page3Thumb.setImageBitmap(null);
					
					page0Bitmap = GameDataUtil.recycleBitmap(page0Bitmap);
					page1Bitmap = GameDataUtil.recycleBitmap(page1Bitmap);
					page2Bitmap = GameDataUtil.recycleBitmap(page2Bitmap);
					page3Bitmap = GameDataUtil.recycleBitmap(page3Bitmap);
				}
				catch(Exception exx){}
				
				finish();
				break;
			case R.id.linked:
				// Offers the link's current text for copying under a fixed title.
				DialogHelper.showCopyMessageMenu(this, "下载链接", linkText.getText().toString());
				break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			// Same cleanup as the back button; afterwards the event also reaches super.onKeyDown.
			try
			{
				page0Thumb.setImageBitmap(null);
				page1Thumb.setImageBitmap(null);
				page2Thumb.setImageBitmap(null);
				page3Thumb.setImageBitmap(null);
				
				page0Bitmap = GameDataUtil.recycleBitmap(page0Bitmap);
				page1Bitmap = GameDataUtil.recycleBitmap(page1Bitmap);
				page2Bitmap = GameDataUtil.recycleBitmap(page2Bitmap);
				page3Bitmap = GameDataUtil.recycleBitmap(page3Bitmap);
			}
			catch(Exception exx){}
			
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
