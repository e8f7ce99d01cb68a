/*
 * Shows the stored gift messages. onCreate loads them from LocalDataManager into
 * ApplicationContext.giftMessages, marks them read, clears the unread count for their mode, sorts
 * them with GiftTimeComparator and binds GiftMessageAdapter. ApplicationContext.giftMessageOpen
 * stays true from onCreate until onDestroy, which also clears the shared list. Each loaded image
 * is stored in the adapter, and a message with messageWhat is then posted to GiftMessageHandler.
 */
package com.jalveren.yqdmj.ui;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.GiftMessageAdapter;
import com.jalveren.yqdmj.image.ImageListener;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.mahjong.util.LocalDataManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

public class GiftMessage extends BaseActivity implements ImageListener{
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private Button backButton = null;
	private ListView giftList = null;
	GiftMessageAdapter giftAdapter = null;
	/**
	 * Value of Message.what for every image-loaded message sent to the handler.
	 */
	int messageWhat = 69923;
	private Handler handler = new GiftMessageHandler(this);
	private GiftMessageReceiver giftReceiver = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_message_list);
		ApplicationContext.giftMessageOpen = true;
		
		ImageLoader.getInstance(this).addListener(this);
		
		backButton = (Button) findViewById(R.id.btn_back);
		giftList = (ListView) findViewById(R.id.gift_message_list);
		
		giftList.setDividerHeight(0);
		backButton.setOnClickListener(new GiftClickListener(this));
		giftList.setOnScrollListener(new GiftMessageScrollListener(this));
		giftList.setOnItemClickListener(new GiftItemClickListener(this));
		
		// The old list is emptied, then the field is pointed at the list returned by
		// LocalDataManager.
		ApplicationContext.giftMessages.clear();
		ApplicationContext.getUtilInstance(ApplicationContext.userId);
		ApplicationContext.giftMessages = LocalDataManager.getTypeThreeGiftPraiseList();
		
		ApplicationContext.getUtilInstance(ApplicationContext.userId);
		LocalDataManager.markTypeThreeGiftPraiseRead();
		ApplicationContext.getUtilInstance(ApplicationContext.userId);
		LocalDataManager.clearUnreadByMode(2236417);
		
		// Sorting before the adapter is created means the first draw is already in comparator
		// order.
		sortGifts();
		giftAdapter = new GiftMessageAdapter(getApplicationContext(),
				ApplicationContext.giftMessages);
		giftList.setAdapter(giftAdapter);
		
		giftAdapter.notifyDataSetChanged();
		
		giftReceiver = new GiftMessageReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalveren.lobbyAndMessageAndMycard");
		registerReceiver(giftReceiver, filter);
	}

	final void sortGifts()
	{
		Collections.sort(ApplicationContext.giftMessages, new GiftTimeComparator(this));
	}
	
	/**
	 * Returns null for a string whose start does not match the pattern; text after a matching
	 * prefix is ignored.
	 */
	public static Date parseTime(String time){ 
        Date date = null; 
        try{ 
            date = timeFormat.parse(time);
        }catch(ParseException pe){ 
        }
        return date; 
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){  
		// Back finishes the activity and still passes the key to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}  
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ApplicationContext.giftMessages.clear();
		ApplicationContext.giftMessageOpen = false;
		
		unregisterReceiver(giftReceiver);
		ImageLoader.getInstance(this).removeListener(this);
	}

	@Override
	public final void onImageLoaded(String imageUrl, Bitmap image) {
		// Every image is stored by url with no empty-url check, and the handler then gets a
		// message with what set to messageWhat.
		Message msg = new Message();
		giftAdapter.setBitmapByUrl(imageUrl, image);
		msg.what = messageWhat;
		handler.sendMessage(msg);
	}
}
