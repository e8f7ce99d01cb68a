/*
 * Shows the shared ApplicationContext.avatarList in a grid, next to a label for the current VIP
 * room type. The grid adapter is rebuilt in onResume and on every touch the activity receives,
 * with delete mode always off. Clicks, scrolls and grid items go to the InvitePerson listener
 * classes, and a status task runs every 3000 ms. Loaded avatars go into the adapter, and then code
 * 69922 is posted to InvitePersonHandler. Leaving by the back key, or destroying the activity,
 * empties avatarList.
 */
package com.jalveren.yqdmj.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.GridAdapter;
import com.jalveren.yqdmj.image.ImageListener;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.model.AvatarInfo;
import com.jalveren.mahjong.util.DialogHelper;

import java.util.Timer;

public class InvitePerson extends BaseActivity implements ImageListener
{
	private Button backButton = null;
	private Button confirmButton = null;
	
	GridView gridView = null;
	GridAdapter adapter = null;
	
	private RelativeLayout roomTypeLayout = null;
	private TextView tableTypeText = null;
	
	RelativeLayout breaklineLayout = null;
	
	ImageButton reconnectButton = null;
	ImageButton lookBreaklineButton = null;
	ProgressBar breaklineBar = null;
	/**
	 * Receives code 69922 from onImageLoaded after each avatar bitmap is set.
	 */
	Handler handler = new InvitePersonHandler(this);
	
	private Timer timer = new Timer();

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_person);
		
		ImageLoader.getInstance(this).addListener(this);
		
		backButton = (Button) findViewById(R.id.btn_back);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		tableTypeText = (TextView) findViewById(R.id.table_type);
		
		gridView = (GridView) findViewById(R.id.grid_view);
		
		roomTypeLayout = (RelativeLayout) findViewById(R.id.room_type);
		
		backButton.setOnClickListener(new InvitePersonClickListener(this));
		confirmButton.setOnClickListener(new InvitePersonClickListener(this));
		roomTypeLayout.setOnClickListener(new InvitePersonClickListener(this));
		
		gridView.setOnScrollListener(new InvitePersonScrollListener(this));
		gridView.setOnItemClickListener(new InvitePersonItemClickListener(this));
	
		breaklineLayout = (RelativeLayout) findViewById(R.id.network_breakline_prompt);
		reconnectButton = (ImageButton) findViewById(R.id.network_reconnected);
		lookBreaklineButton = (ImageButton) findViewById(R.id.network_look_breakline);
		breaklineBar = (ProgressBar) findViewById(R.id.breakline_bar);
		
		reconnectButton.setOnClickListener(new InvitePersonClickListener(this));
		lookBreaklineButton.setOnClickListener(new InvitePersonClickListener(this));
		
		// The status task first runs after 100 ms and repeats every 3000 ms until onDestroy
		// cancels the timer.
		timer.schedule(new InvitePersonStatusTask(this), 100, 3000);
	}
	
	// removes the first entry with the given id
	static void removeInviteEntry(int id)
	{
		// An id with no match leaves inviteEntries unchanged; the break also keeps the loop from
		// going on with indices shifted by the removal.
		for( int index = 0; index < ApplicationContext.inviteEntries.size(); index++ )
		{
			if( id == ((AvatarInfo)ApplicationContext.inviteEntries.get(index)).getAvatarId() )
			{
				ApplicationContext.inviteEntries.remove(index);
				break;
			}
		}
	}
	
	/**
	 * Shows the lack-gold dialog with the toast_no_gold text, attached to the given activity.
	 */
	static void showNoGoldToast(InvitePerson person)
	{
		DialogHelper.showLackGoldDialog(person, person.getResources().getString(R.string.toast_no_gold));
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		
		if( timer != null )
		{
			timer.cancel();
			timer = null;
		}
		
		// Clearing the shared list means the next visit opens with an empty grid unless other code
		// fills it again.
		ApplicationContext.avatarList.clear();
		ImageLoader.getInstance(this).removeListener(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			ApplicationContext.avatarList.clear();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Rebuilds the adapter from avatarList on any touch that reaches the activity, so entries
	 * added while it is open appear, and returns true to consume every such event.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		adapter = new GridAdapter(getApplicationContext(), ApplicationContext.avatarList);
		adapter.setDeleteMode(false);
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		return true;
	}

	protected void onResume()
	{
		super.onResume();
	
		// Room types 3, 4, 5 and 6 map to the four VIP wager labels; any other value leaves the
		// label as it was.
		if ( ApplicationContext.roomType == 3 )
		{
			tableTypeText.setText(R.string.room_vip_1_wager);
		}
		else
		if ( ApplicationContext.roomType == 4 )
		{
			tableTypeText.setText(R.string.room_vip_5_wager);
		}
		else
		if ( ApplicationContext.roomType == 5 )
		{
			tableTypeText.setText(R.string.room_vip_20_wager);
		}
		else
		if ( ApplicationContext.roomType == 6 )
		{
			tableTypeText.setText(R.string.room_vip_100_wager);
		}
		
		// A new adapter on each resume, so changes made to avatarList on another screen show on
		// return.
		adapter = new GridAdapter(getApplicationContext(), ApplicationContext.avatarList);
		adapter.setDeleteMode(false);
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onImageLoaded(String url, Bitmap bitmap)
	{
	    // The adapter in place when the image arrives takes the bitmap, then code 69922 is posted
	    // to InvitePersonHandler.
	    Message msg = new Message();
		adapter.setBitmapByUrl(url, bitmap);
		msg.what = 69922;
		handler.sendMessage(msg);
	}
}
