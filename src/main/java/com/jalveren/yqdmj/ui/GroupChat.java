/*
 * Runs the group chat screen over the shared ApplicationContext.groupChatMessages list. onCreate
 * first merges queued messages into that list under groupChatLock, then binds the list to the view
 * and scrolls to the newest entry. It also registers a receiver for com.jalveren.GroupChating,
 * starts a repeating status task and shows the connection state read from IrcStateController and
 * IrcChatManager. Messages go out through IrcChatManager.sendMessage; leaving by the back button
 * or key marks the chat read and strips each message before finishing. Loaded images update the
 * adapter and post code 291 to GroupChatHandler.
 */
package com.jalveren.yqdmj.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.GroupLetterAdapter;
import com.jalveren.backstage.IrcChatManager;
import com.jalveren.backstage.IrcStateController;
import com.jalveren.yqdmj.image.ImageListener;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.model.RoomInfo;
import com.jalveren.mahjong.util.GroupListView;
import com.jalveren.mahjong.util.LocalDataManager;
import com.jalveren.mahjong.util.ToastHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public class GroupChat extends BaseActivity implements View.OnClickListener, ImageListener
{
	private Button backButton = null;
	private ImageButton chooseButton = null;
	
	TextView nameText = null;
	TextView countText = null;
	
	GroupListView chatListView = null;
	private ImageView publishButton = null;
	
	/**
	 * Static, so one field is shared by every instance; onDestroy sets it to null, and any reader
	 * must allow for that.
	 */
	public static EditText messageInput = null;
	GroupLetterAdapter adapter = null;
	
	private GroupChat activity = null;
	
	private GroupChatReceiver receiver;
	
	/**
	 * Sent to ChooseGroupChat in the channel extra; this class only reads it.
	 */
	String channel = "";
	
	RelativeLayout breaklineLayout = null;
	
	ImageButton reconnectButton = null;
	ImageButton lookBreaklineButton = null;
	ProgressBar breaklineBar = null;
	
	private Timer timer = new Timer();
	
	Handler handler = new GroupChatHandler(this);
	
	LinearLayout disconnectedLayout = null;
	ProgressBar connectingBar = null;
	ImageView connectingIcon = null;

	boolean ready = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_chat_list);
		activity = this;
		
		// Must run before the adapter is created, so the first draw already includes messages that
		// arrived while the screen was closed.
		flushPendingMessages();
		
		backButton = (Button)findViewById(R.id.btn_back);
		nameText = (TextView) findViewById(R.id.group_chat_list_name);
		countText = (TextView) findViewById(R.id.group_chat_list_count);
		
		chatListView = (GroupListView) findViewById(R.id.group_chat_list);
		publishButton = (ImageView)findViewById(R.id.publish);
		messageInput = (EditText)findViewById(R.id.group_chat_list_edit);
		chooseButton = (ImageButton) findViewById(R.id.group_chat_list_choose);
		disconnectedLayout = (LinearLayout) findViewById(R.id.group_chat_disconnected);
		connectingBar = (ProgressBar) findViewById(R.id.group_chat_bar);
		connectingIcon = (ImageView) findViewById(R.id.group_chat_connect);
	
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		adapter = new GroupLetterAdapter(this, ApplicationContext.groupChatMessages);
		chatListView.setAdapter(adapter);
		// Scrolls to the last, newest message; with an empty list this passes -1.
		chatListView.setSelection(adapter.getCount()-1);
		
		backButton.setOnClickListener(this);
		publishButton.setOnClickListener(this);
		chooseButton.setOnClickListener(this);
		
		chatListView.setOnScrollListener(new GroupChatScrollListener(this));

		ImageLoader.getInstance(this).addListener(this);
	
		receiver = new GroupChatReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jalveren.GroupChating");
		registerReceiver(receiver, intentFilter);
	
		breaklineLayout = (RelativeLayout) findViewById(R.id.network_breakline_prompt);
		reconnectButton = (ImageButton) findViewById(R.id.network_reconnected);
		lookBreaklineButton = (ImageButton) findViewById(R.id.network_look_breakline);
		breaklineBar = (ProgressBar) findViewById(R.id.breakline_bar);

		reconnectButton.setOnClickListener(new GroupChatClickListener(this));
		lookBreaklineButton.setOnClickListener(new GroupChatClickListener(this));
		
		timer.schedule(new GroupChatStatusTask(this), 100, 3000);
		
		IrcChatManager.refreshChatViews();
		
		// When joined, the disconnected banner is hidden. Otherwise the name and count are hidden,
		// and the banner shows either a static not-connected image on the default channel or a
		// spinner with a connecting image; that second branch leaves the banner's visibility as
		// the layout set it.
		if( IrcStateController.isJoined() )
		{
			disconnectedLayout.setVisibility(LinearLayout.GONE);
		}
		else
		{
			if( IrcChatManager.isDefaultChannel() )
			{
				disconnectedLayout.setVisibility(LinearLayout.VISIBLE);
				connectingBar.setVisibility(ProgressBar.GONE);
				connectingIcon.setBackgroundResource(R.drawable.app_group_chat_unconnecting_txt);
			}
			else
			{
 				connectingBar.setVisibility(ProgressBar.VISIBLE);
				connectingIcon.setBackgroundResource(R.drawable.app_group_chat_connecting_txt);
			}
				
			nameText.setVisibility(TextView.GONE);
			countText.setVisibility(TextView.GONE);
		}
	}
	
	/**
	 * Moves every pending RoomInfo into groupChatMessages and then empties the pending list,
	 * holding groupChatLock for the whole pass so code that takes the same lock never sees a
	 * half-merged state. getRoomCapacity picks the kind: 0 appends a new message, 1 edits stored
	 * ones, and any other value is discarded by the final clear.
	 */
	static void flushPendingMessages()
	{
		ApplicationContext.groupChatLock.lock();
		Iterator loop = ApplicationContext.pendingGroupChatMessages.iterator();
		while( loop.hasNext() )
		{
			RoomInfo roomInfo = (RoomInfo)loop.next();
			switch( roomInfo.getRoomCapacity() )
			{
			case 0:
				// keep at most about 100 messages
				if( ApplicationContext.groupChatMessages.size() > 100 )
					ApplicationContext.groupChatMessages.remove(0);
				// The trim runs before the append: at 101 entries one is removed and one added, so
				// the list settles at 101; below that it only grows.
				ApplicationContext.groupChatMessages.add(roomInfo);
				break;
			case 1:
				// Updates every stored message with the same seat value, not just the first,
				// copying owner name and description; if none matches, the update is lost.
				for( int index = 0; index < ApplicationContext.groupChatMessages.size(); index++ )
				{
					RoomInfo tmp = (RoomInfo)ApplicationContext.groupChatMessages.get(index);
					if( tmp.getRoomSeats() == roomInfo.getRoomSeats() )
					{
						tmp.setRoomOwnerName(roomInfo.getRoomOwnerName());
						tmp.setRoomDesc(roomInfo.getRoomDesc());
					}
				}
				break;
			}
		}
		
		ApplicationContext.pendingGroupChatMessages.clear();
		ApplicationContext.groupChatLock.unlock();
	}
	
	public void btn_right_head(View view)
	{
		Intent ownPerson = new Intent(GroupChat.this, MyselfCard.class);
		startActivity(ownPerson);
	}

	public void onClick(View view)
	{
		switch ( view.getId() )
		{
		case R.id.publish:
			String msg = messageInput.getText().toString();
			// Empty input shows a toast and returns without sending; otherwise the text goes to
			// IrcChatManager and the field is cleared.
			if (TextUtils.isEmpty(msg))
			{
				ToastHelper.showToastResId(this, R.string.toast_input_not_space, 1000);
				return;
			}
			
		   IrcChatManager.sendMessage(msg);
		
		   messageInput.setText("");
		   return;
		case R.id.btn_back:
			// getUtilInstance for the current user id is called before markGroupChatRead; the back
			// key runs the same three steps before finishing.
			ApplicationContext.getUtilInstance(ApplicationContext.userId);
			LocalDataManager.markGroupChatRead();
			recycleMessages(ApplicationContext.groupChatMessages);
			finish();
			break;
		case R.id.group_chat_list_choose:
			Intent intent = new Intent(this, ChooseGroupChat.class);
			intent.putExtra("channel", channel);
			startActivity(intent);
			break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			// There is no early return, so after finish the event is also passed to
			// super.onKeyDown.
			ApplicationContext.getUtilInstance(ApplicationContext.userId);
			LocalDataManager.markGroupChatRead();
			recycleMessages(ApplicationContext.groupChatMessages);
			
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onDestroy()
	{
		if( timer != null )
		{
			timer.cancel();
			timer = null;
		}
		activity = null;
		// Nulling the static reference stops it from holding this destroyed activity's EditText.
		messageInput = null;
		
		unregisterReceiver(receiver);
		
		recycleMessages(ApplicationContext.groupChatMessages);
		
		ImageLoader.getInstance(this).removeListener(this);
		super.onDestroy();
	}
	
	/**
	 * Sets each message's cover to null and its creator to the string "true"; every element must
	 * be a RoomInfo.
	 */
	private static void recycleMessages(List boarder)
	{
		for( int index = 0; index < boarder.size(); index++ )
		{
			RoomInfo info = (RoomInfo) boarder.get(index);
			info.setRoomCover(null);
			info.setRoomCreator("true");
		}
	}
	
	@Override
	public final void onImageLoaded(String url, Bitmap bitmap)
	{
		// A null or empty URL is ignored; otherwise the adapter takes the bitmap and code 291 is
		// posted to the handler.
		if (!TextUtils.isEmpty(url))
		{
			adapter.setAvatarBitmap(url, bitmap);

			Message message = new Message();
			message.what = 291;
			handler.sendMessage(message);
		}
	}
}
