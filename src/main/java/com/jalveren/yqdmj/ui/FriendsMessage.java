/*
 * Shows the stored friend messages: onCreate loads them from LocalDataManager into
 * ApplicationContext.friendMessages, sorts them with FriendsTimeComparator and binds
 * FriendsMessageAdapter. While the screen is open it sets ApplicationContext.friendsMessageOpen
 * and clears lobbyActive. onDestroy clears the shared list and resets the open flag. Each loaded
 * head image is stored in the adapter, and a message is then posted to FriendsMessageHandler.
 */
package com.jalveren.yqdmj.ui;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.FriendsMessageAdapter;
import com.jalveren.yqdmj.image.ImageListener;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.mahjong.util.LocalDataManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

public class FriendsMessage extends BaseActivity implements ImageListener{
	/**
	 * One shared formatter used by parseTime; input must follow the year-month-day
	 * hour:minute:second pattern.
	 */
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private Button backButton = null;
	private ListView messageList = null;
	FriendsMessageAdapter messageAdapter = null;
	private FriendsMessageReceiver messageReceiver = null;
	private Handler handler = new FriendsMessageHandler(this);
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_message_list);
		// The open flag is reset in onDestroy; lobbyActive is not set back in this class.
		ApplicationContext.friendsMessageOpen = true;
		ApplicationContext.lobbyActive = false;
		
		ImageLoader.getInstance(this).addListener(this);
		
		backButton = (Button) findViewById(R.id.btn_back);
		messageList = (ListView) findViewById(R.id.friends_message_list);
		
		messageList.setDividerHeight(0);
		backButton.setOnClickListener(new FriendsClickListener(this));
		messageList.setOnScrollListener(new FriendsScrollListener(this));
		messageList.setOnItemClickListener(new FriendsItemClickListener(this));
		
		// The pending list is emptied, and the shared list is replaced, not filled, by the stored
		// list below.
		ApplicationContext.pendingFriendMessages.clear();
		ApplicationContext.friendMessages.clear();
		// getUtilInstance is called with the current user id before each LocalDataManager call.
		ApplicationContext.getUtilInstance(ApplicationContext.userId);
		ApplicationContext.friendMessages = LocalDataManager.getTypeTwoGiftPraiseList();
		Collections.sort(ApplicationContext.friendMessages, new FriendsTimeComparator(this));
		
		// Runs after loading, so the list is read before the read marks and the unread count for
		// this mode change.
		ApplicationContext.getUtilInstance(ApplicationContext.userId);
		LocalDataManager.markTypeTwoGiftPraiseRead();
		ApplicationContext.getUtilInstance(ApplicationContext.userId);
		LocalDataManager.clearUnreadByMode(2236416);
		messageAdapter = new FriendsMessageAdapter(this, ApplicationContext.friendMessages);
		messageList.setAdapter(messageAdapter);
		messageAdapter.notifyDataSetChanged();
		
		messageReceiver = new FriendsMessageReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalveren.lobbyAndMessageAndMycard");
		registerReceiver(messageReceiver, filter);
	}
	
	/**
	 * Returns null when the start of the string does not match the pattern, so callers must handle
	 * null; DateFormat.parse ignores any text after a matching prefix.
	 */
	public static Date parseTime(String time){ 
        Date date = null; 
        try{ 
            date = FriendsMessage.timeFormat.parse(time);
        }catch(ParseException pe){ 
        }
        return date; 
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){ 
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public final void onImageLoaded(String imageUrl, Bitmap image) {
		// Empty urls are skipped. Otherwise the bitmap is stored in the adapter, and a message
		// with what 69923 is posted to the handler, which processes it on the thread that created
		// it.
		if(!TextUtils.isEmpty(imageUrl))
		{
			messageAdapter.updateHeadBitmap(imageUrl, image);
			Message msg = new Message();
			msg.what = 69923;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared list that onCreate filled.
		ApplicationContext.friendMessages.clear();
		unregisterReceiver(messageReceiver);
		ApplicationContext.friendsMessageOpen = false;
		ImageLoader.getInstance(this).removeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
