/*
 * Activity listing table messages. onCreate stores the activity in the static instance, resets the
 * shared message caches, loads the recommend list from the per-user util object and marks it read,
 * sorts it by time, binds it to TableMessageAdapter and registers a receiver for
 * "com.jalveren.lobbyAndMessageAndMycard". As an ImageLoader listener, it hands each loaded head
 * image to the adapter and posts a message to TableMessageHandler. messageActive is true from
 * onResume until onStop, and onDestroy removes the static reference, the receiver and the image
 * listener.
 */
package com.jalveren.yqdmj.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ListView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.NotificationHelper;
import com.jalveren.yqdmj.adapter.TableMessageAdapter;
import com.jalveren.yqdmj.image.ImageListener;
import com.jalveren.yqdmj.image.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

public class TableMessage extends BaseActivity implements ImageListener {
	public static TableMessage instance = null;
	/**
	 * The pattern parseDate expects; a string in any other shape yields null.
	 */
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private Button backButton = null;
	private ListView messageList = null;
	public TableMessageAdapter adapter = null;
	private TableMessageReceiver receiver = null;
	/**
	 * Value placed in message.what of every image-loaded message sent to handler.
	 */
	int messageWhat = 0x119988;

	/**
	 * Created along with the activity on the main thread, so messages posted from onImageLoaded
	 * are handled on that thread, whatever thread reported the image.
	 */
	private Handler handler = new TableMessageHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.table_message_list);
		instance = this;
		ApplicationContext.messagePageOpen = false;
		ImageLoader.getInstance((Context) this).addListener((ImageListener) this);
		// This empties the list object held until now. The field is then pointed at the list
		// returned by getRecommendList a few lines below.
		ApplicationContext.tableMessageCache.clear();
		ApplicationContext.tableMessageList.clear();
		NotificationHelper.getInstance().cancelNotification(
				getApplicationContext());
		backButton = (Button) this.findViewById(R.id.btn_back);
		messageList = (ListView) this.findViewById(R.id.table_message_list);
		ApplicationContext.tableMessageList = ApplicationContext
				.getUtilInstance(ApplicationContext.userId)
				.getRecommendList();
		ApplicationContext.getUtilInstance(ApplicationContext.userId)
				.clearUnreadByMode(2236420);
		ApplicationContext.getUtilInstance(ApplicationContext.userId)
				.markRecommendRead();
		// Sorting comes before the adapter is built, so the first draw is already in time order.
		this.sortMessages();
		adapter = new TableMessageAdapter(this,
				ApplicationContext.tableMessageList);
		messageList.setAdapter(adapter);
		messageList.setDividerHeight(0);
		messageList.setOnScrollListener(new TableScrollListener(this));
		messageList.setOnItemClickListener(new TableItemClickListener(this));
		backButton.setOnClickListener(new TableBackClickListener(this));
		receiver = new TableMessageReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalveren.lobbyAndMessageAndMycard");
		this.registerReceiver(receiver, filter);
	}

	final void sortMessages() {
		Collections.sort(ApplicationContext.tableMessageList,
				new MessageTimeComparator(this));
	}

	/**
	 * Returns null when the text does not match "yyyy-MM-dd HH:mm:ss" (for example, when the
	 * seconds are missing), because the ParseException is swallowed. Callers have to handle a null
	 * result.
	 */
	public static Date parseDate(String dateStr) {

		Date date = null;
		try {
			date = dateFormat.parse(dateStr);
		} catch (ParseException e) {

		}
		return date;
	}

	@Override
	public final void onImageLoaded(String imageUrl, Bitmap bitmap) {

		// A null or empty URL is ignored: no bitmap is stored and no message is sent.
		if (TextUtils.isEmpty(imageUrl))
			return;
		adapter.setHeadBitmap(imageUrl, bitmap);
		// The adapter gets the bitmap here, and any further work is left to the message handled on
		// the handler's thread.
		Message message = new Message();
		message.what = this.messageWhat;
		this.handler.sendMessage(message);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ApplicationContext.messageActive = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ApplicationContext.messageActive = true;
		// The list is redrawn every time the activity comes back to the front.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so code that reads TableMessage.instance can't reach a destroyed activity. The
		// lines below undo the shared list, the receiver registration and the image listener added
		// in onCreate.
		instance = null;
		ApplicationContext.tableMessageList.clear();
		this.unregisterReceiver(receiver);
		ApplicationContext.messageActive = false;
		ImageLoader.getInstance((Context) this).removeListener(this);
	}
}
