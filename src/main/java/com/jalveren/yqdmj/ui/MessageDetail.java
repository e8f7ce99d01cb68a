/*
 * Message box screen that lists conversations from the per-user cache, with a summary row on top.
 * onCreate uses the pending letters, unread letters and table invites to decide whether to jump
 * straight into a single detail screen, then clears the three new-item flags. Each onResume resets
 * letterFriendId to 0 and calls reloadMessages, which replaces messageBoxList from the cache,
 * sorts it, prepends the summary row and binds a new adapter. Loaded images are attached to the
 * adapter, and a refresh message is posted to refreshHandler.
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
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.MessageDetailAdapter;
import com.jalveren.yqdmj.image.ImageListener;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.model.ChatMessage;
import com.jalveren.yqdmj.model.RoomInfo;
import com.jalveren.yqdmj.model.TableInfo;
import com.jalveren.yqdmj.model.MessageInfo;
import com.jalveren.mahjong.util.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * 消息盒子
 */
public class MessageDetail extends BaseActivity implements ImageListener {

	private Button backButton = null;
	PullToRefreshListView messageListView = null;
	LinearLayout emptyView = null;

	MessageDetailAdapter adapter = null;

	private MessageDetailReceiver receiver;

	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Message code that onImageLoaded posts to refreshHandler.
	 */
	int refreshWhat = 69920;
	int defaultColor = 17895696;
	/**
	 * True between onResume and onStop.
	 */
	boolean isVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail_list);
		ImageLoader.getInstance(this).addListener(this);
		backButton = (Button) findViewById(R.id.btn_back);
		messageListView = (PullToRefreshListView) findViewById(R.id.message_detail_list);
		emptyView = (LinearLayout) findViewById(R.id.message_detail_list_no_message);
		messageListView.setDividerHeight(0);

		backButton.setOnClickListener(new MessageDetailBackClickListener(this));
		messageListView
				.setOnItemClickListener(new MessageDetailItemClickListener(this));
		messageListView
				.setOnItemLongClickListener(new MessageDetailItemLongClickListener(
						this));
		messageListView
				.setOnScrollListener(new MessageDetailScrollListener(this));
		messageListView
				.setOnRefreshListener(new MessageDetailRefreshListener(this));

		// Collects the distinct friend ids (getTableRule) across pending and unread letters; its
		// size shows whether all letters come from one friend.
		HashSet<Integer> distinct = new HashSet<Integer>();

		int letterSize = ApplicationContext.pendingLetters.size();
		int friendSize = ApplicationContext.unreadLetters.size();
		int gameSize = ApplicationContext.pendingTableInvites.size();

		for (int i = 0; i < letterSize; i++) {
			MessageInfo letter = (MessageInfo) ApplicationContext.pendingLetters.get(i);
			distinct.add(letter.getTableRule());
		}

		for (int i = 0; i < friendSize; i++) {
			MessageInfo letter = (MessageInfo) ApplicationContext.unreadLetters.get(i);
			distinct.add(letter.getTableRule());
		}

		boolean openDetail = false;

		// openDetail is true when there is any table invite, or when every letter comes from one
		// friend and at most one of the two letter lists is non-empty. Example: no invites and one
		// friend with 2 pending and 0 unread gives a distinct size of 1, so openDetail is true.
		// The same friend with 1 pending and 1 unread fills both lists, so it stays false. No
		// letters at all gives size 0, also false.
		if (gameSize == 0) {
			if (distinct.size() == 1) {

				if ((friendSize > 0) && (letterSize > 0)) {
					openDetail = false;
				} else {
					openDetail = true;
				}
			} else {
				openDetail = false;
			}
		} else {
			openDetail = true;
		}

		if (!openDetail) {
			ApplicationContext.hasNewLetter = false;
			ApplicationContext.hasNewFriendApply = false;
			ApplicationContext.hasNewTableInvite = false;
		} else {
			// A screen opens only when exactly one kind of news is flagged. With two or more flags
			// set, none of the three branches runs, yet the flags are still cleared below.
			if (ApplicationContext.hasNewLetter && !ApplicationContext.hasNewFriendApply
					&& !ApplicationContext.hasNewTableInvite) {
				// Filled the way LetterMessage.onCreate reads it back: send time holds the friend
				// id, and message text holds the face id. Null or empty strings become "".
				ChatMessage msg = new ChatMessage();
				msg.setSendTime(ApplicationContext.lastSenderId);
				if (TextUtils.isEmpty(ApplicationContext.lastSenderName)) {
					msg.setSenderName("");
				} else {
					msg.setSenderName(ApplicationContext.lastSenderName);
				}
				if (TextUtils.isEmpty(ApplicationContext.lastSenderSignature)) {
					msg.setMessageText("");
				} else {
					msg.setMessageText(ApplicationContext.lastSenderSignature);
				}
				// 将Bundle携带数据通过intent发送启动 LetterMessage activity
				Bundle bundle = new Bundle();
				bundle.putSerializable("LetterContent", msg); // 将对象转化为Bundle的数据
				Intent intent = new Intent(this, LetterMessage.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}

			if (ApplicationContext.hasNewFriendApply && !ApplicationContext.hasNewLetter
					&& !ApplicationContext.hasNewTableInvite) {

				startActivity(new Intent(this, FriendsMessage.class));
			}

			if (ApplicationContext.hasNewTableInvite && !ApplicationContext.hasNewLetter
					&& !ApplicationContext.hasNewFriendApply) {

				startActivity(new Intent(this, TableMessage.class));
			}
			ApplicationContext.hasNewLetter = false;
			ApplicationContext.hasNewFriendApply = false;
			ApplicationContext.hasNewTableInvite = false;
		}

		// Unregistered in onDestroy.
		receiver = new MessageDetailReceiver(this, (byte) 0);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalveren.lobbyAndMessageAndMycard");
		registerReceiver(receiver, filter);

	}

	/**
	 * messageBoxList is cleared first. A null or empty cache leaves it empty; otherwise the
	 * cache's list object becomes messageBoxList. Sorting runs before addUnreadSummary, so the
	 * summary row always ends up at index 0.
	 */
	final void reloadMessages() {
		List list = ApplicationContext.getUtilInstance(ApplicationContext.userId)
				.getMessageCacheList();
		ApplicationContext.messageBoxList.clear();
		if (list != null) {
			if (list.size() > 0)
				ApplicationContext.messageBoxList = list;
		}
		sortMessages();
		addUnreadSummary();

		adapter = new MessageDetailAdapter(getApplicationContext(),
				ApplicationContext.messageBoxList);
		messageListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		if (ApplicationContext.messageBoxList.size() == 0)
			emptyView.setVisibility(View.VISIBLE);
		else
			emptyView.setVisibility(View.GONE);
	}

	/**
	 * Static, so it works without an instance. roomList is read under dataLock. Rooms whose
	 * getRoomCreator is the string "false" are counted as unread, and the last room's tag becomes
	 * the host name. Example: creators ["false", "true", "false"] give unread 2 and the status
	 * "2条未读消息".
	 */
	public static void addUnreadSummary() {
		TableInfo unreadSummary = new TableInfo();
		ApplicationContext.dataLock.lock();
		int size = 0;
		int unread = 0;
		// If roomList is null, the status and host name stay unset and the stake is 0.
		if (ApplicationContext.roomList != null) {
			size = ApplicationContext.roomList.size();
			if (size > 0) {
				RoomInfo room = (RoomInfo) ApplicationContext.roomList.get(size - 1);
				for (int i = 0; i < size; i++) {
					String owner = ((RoomInfo) ApplicationContext.roomList.get(i))
							.getRoomCreator();
					if (!TextUtils.isEmpty(owner)) {
						if (owner.equals("false")) {
							unread++;
						}
					}
				}
				if (unread > 0) {
					unreadSummary.setTableStatus(unread + "条未读消息");
				} else {
					unreadSummary.setTableStatus("暂无新消息");
				}
				unreadSummary.setTableHostName(room.getRoomTag());
			} else {
				unreadSummary.setTableStatus("暂无新消息");
				unread = 0;
			}
		}
		ApplicationContext.dataLock.unlock();
		unreadSummary.setTableStake(unread);
		unreadSummary.setTableTitleText("麻友圈");
		// The title, stake and constant index 2236421 are set in every case before the row is
		// inserted at the front.
		unreadSummary.setTableIndex(2236421);
		ApplicationContext.messageBoxList.add(0, unreadSummary);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
		// No conversation counts as current while the box is on screen.
		ApplicationContext.letterFriendId = 0;
		reloadMessages();
	}

	final void sortMessages() {
		Collections.sort(ApplicationContext.messageBoxList, new MessageDetailComparator(
				this));
	}

	/**
	 * Returns null when the text does not match "yyyy-MM-dd HH:mm:ss". The SimpleDateFormat field
	 * is shared between calls.
	 */
	public final Date parseDate(String strDate) {
		Date date = null;
		try {
			date = dateFormat.parse(strDate);
		} catch (ParseException e) {
		}
		return date;
	}

	// 按下返回键的事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes and consumes the key; other keys go to super.
		boolean InvokeSuper = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			InvokeSuper = false;
			break;

		}
		if (InvokeSuper)
			return super.onKeyDown(keyCode, event);
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isVisible = false;
	}

	@Override
	public final void onImageLoaded(String strUrl, Bitmap bmp) {
		// Every loaded URL is passed to attachBitmap, with no filtering here. The redraw is
		// requested through refreshHandler, which was created on the main thread.
		adapter.attachBitmap(strUrl, bmp);
		Message message = new Message();
		message.what = refreshWhat;
		refreshHandler.sendMessage(message);
	}

	Handler refreshHandler = new MessageDetailHandler(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// messageBoxList is global and outlives this screen, so its entries drop their bitmaps
		// here.
		for (int i = 0; i < ApplicationContext.messageBoxList.size(); i++) {
			((TableInfo) ApplicationContext.messageBoxList.get(i))
					.setTableImage((Bitmap) null);
		}

		ImageLoader.getInstance(this).removeListener(this);
		unregisterReceiver(receiver);
	}

	private Handler handler = new Handler();
	public Runnable refreshTask = new MessageDetailLoadTask(this);

}
