/*
 * Shows a one-to-one letter conversation with one friend and lets the user send new letters.
 * onCreate reads the friend from the "LetterContent" ChatMessage extra and keeps the friend id in
 * ApplicationContext.letterFriendId. It also starts a three-second status timer and registers a
 * broadcast receiver. onResume loads that friend's stored letters into the shared messages list
 * and binds a fresh LetterAdapter. sendMessage appends an outgoing MessageInfo, saves it, and
 * mirrors it into the message-box row and the notice store. onDestroy undoes the registrations and
 * clears the static fields, so the next conversation starts empty.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.LetterAdapter;
import com.jalveren.yqdmj.image.ImageListener;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.model.ChatMessage;
import com.jalveren.yqdmj.model.TableInfo;
import com.jalveren.yqdmj.model.MessageInfo;
import com.jalveren.mahjong.util.GameDataUtil;
import com.jalveren.mahjong.util.MessageParser;
import com.jalveren.mahjong.util.NotificationHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public class LetterMessage extends BaseActivity implements ImageListener {
	private Button backButton = null;
	private RelativeLayout inviteLayout = null;
	private RelativeLayout lostCardLayout = null;
	ListView messageListView = null;
	LetterAdapter adapter = null;
	private TextView nameView = null;
	private ImageView publishImage = null;
	private Bitmap headBitmap = null;

	RelativeLayout breakLinePrompt = null;
	ImageButton reconnectButton = null;
	ImageButton lookBreakLineButton = null;
	ProgressBar breakLineBar = null;

	/**
	 * Set in onCreate and reset to null in onDestroy, so it is non-null only while a LetterMessage
	 * exists.
	 */
	public static LetterMessage instance = null;

	/**
	 * Static so code outside the activity can reach the input box; onDestroy nulls it so the view
	 * is not held after the activity ends.
	 */
	public static EditText messageInput = null;

	/**
	 * Starts as the ChatMessage's message text and is replaced in sendMessage by the last entry's
	 * owner. onImageLoaded forwards only bitmaps whose URL equals it, and onResume passes it to
	 * the adapter.
	 */
	String faceId = "";
	private LetterMessageReceiver receiver = null;
	private String chatName;
	/**
	 * Shared across the class and holds MessageInfo entries only, since sendMessage casts to that
	 * type. onResume refills it and onDestroy empties it.
	 */
	public static List messages = new ArrayList(); // 声明一个对象集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.letter_message_list);

		// instance, letterMessageOpen and the image listener added here stay in place until
		// onDestroy reverses all three.
		instance = this;
		ApplicationContext.letterMessageOpen = true;
		ImageLoader.getInstance(this).addListener(this);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 界面一上来始终隐藏软键盘
		backButton = (Button) findViewById(R.id.btn_back);
		messageInput = (EditText) findViewById(R.id.letter_message_list_edit);
		nameView = (TextView) findViewById(R.id.letter_message_list_name);
		// setBoldText returns the view to keep using, so the field is reassigned from its result.
		nameView = GameDataUtil.setBoldText(nameView);
		publishImage = (ImageView) findViewById(R.id.publish);
		messageListView = (ListView) findViewById(R.id.letter_message_list);
		inviteLayout = (RelativeLayout) findViewById(R.id.letter_message_invite);
		lostCardLayout = (RelativeLayout) findViewById(R.id.letter_message_lood_card);

		messageListView.setDividerHeight(0);
		// 调用监听
		backButton.setOnClickListener(new LetterMessageClickListener(this));
		publishImage.setOnClickListener(new LetterMessageClickListener(this));
		inviteLayout.setOnClickListener(new LetterMessageClickListener(this));
		lostCardLayout
				.setOnClickListener(new LetterMessageClickListener(this));
		messageListView
				.setOnScrollListener(new LetterMessageScrollListener(this));
		// The starting intent must carry a ChatMessage under "LetterContent", or this line throws.
		// Its fields are reused: the sender name becomes the title, the message text becomes
		// faceId, and the send time becomes the friend id.
		ChatMessage cm = (ChatMessage) getIntent().getExtras().get(
				"LetterContent");
		chatName = cm.getSenderName();
		nameView.setText(cm.getSenderName());
		faceId = cm.getMessageText();
		// letterFriendId is what onResume, sendMessage and updateConversation use to pick this
		// friend's letters and message-box row.
		ApplicationContext.letterFriendId = cm.getSendTime();

		breakLinePrompt = (RelativeLayout) findViewById(R.id.network_breakline_prompt);
		reconnectButton = (ImageButton) findViewById(R.id.network_reconnected);
		lookBreakLineButton = (ImageButton) findViewById(R.id.network_look_breakline);
		breakLineBar = (ProgressBar) findViewById(R.id.breakline_bar);

		reconnectButton.setOnClickListener(new LetterMessageClickListener(this));
		lookBreakLineButton
				.setOnClickListener(new LetterMessageClickListener(this));
		// 计时器
		refreshTimer.schedule(new LetterMessageStatusTask(this), 100, 1000 * 3);
		// 注册广播
		receiver = new LetterMessageReceiver(this, (byte) 0);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalveren.lobbyAndMessageAndMycard");
		registerReceiver(receiver, filter);
	}

	/**
	 * Declared after onCreate but still initialised when the object is built, so it is non-null by
	 * the time onCreate schedules on it.
	 */
	private Timer refreshTimer = new Timer();

	/**
	 * Takes a View so it can serve as a layout click target; it ignores the view and opens
	 * MyselfCard.
	 */
	public void btn_right_head(View v) {
		startActivity(new Intent(this, MyselfCard.class));

	}

	// 发送消息
	public final void sendMessage(String actionID) {
		// Builds an outgoing letter from actionID and pushes it to four places: the shared list
		// and adapter, the per-user store via insertLetter, the matching message-box row, and
		// MessageParser's notice store. adapter must already exist, which onResume guarantees
		// since it binds one on every path. The timestamp is a 19-character, 24-hour local time
		// string that becomes the letter's tag.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(date);
		int CurrentListSize = messages.size();
		// With an empty list, the name and face id read in onCreate are used unchanged. Otherwise
		// the name is re-read from the title and faceId is taken from the last entry's owner, so
		// the new letter carries the same face as the latest one.
		if (CurrentListSize > 0) {

			chatName = nameView.getText().toString();
			faceId = ((MessageInfo) messages.get(CurrentListSize - 1))
					.getTableOwner();
		}
		MessageInfo letter = new MessageInfo();
		letter.setTableSize(5);
		letter.setTableDesc("right");
		letter.setTableName(chatName);
		letter.setTableTag(dateString);
		letter.setTableHost(actionID);
		letter.setTableStatus("true");
		// The friend id is stored as the table rule; onResume and MessageDetail read getTableRule
		// back as the friend id.
		letter.setTableRule(ApplicationContext.letterFriendId);
		letter.setTableOwner(faceId);
		messages.add(letter);
		// The adapter gets the grown list and its time labels before notifyDataSetChanged redraws
		// it.
		adapter.setLetters(messages);
		adapter.updateTimeLabels(messages);
		ApplicationContext.getUtilInstance(ApplicationContext.userId)
				.insertLetter(letter);
		adapter.notifyDataSetChanged();
		updateConversation(letter.getTableSize(), letter.getTableName(),
				letter.getTableTag(), letter.getTableHost());
		// The same constant 2236419 that updateConversation matches against getTableIndex is
		// passed here.
		MessageParser.getInstance().saveNotice(letter.getTableSize(),
				letter.getTableRule(), letter.getTableName(),
				letter.getTableOwner(), letter.getTableHost(),
				letter.getTableTag(), 0, 2236419);

	}

	/**
	 * Finds the first message-box entry whose index is 2236419 and whose max equals
	 * letterFriendId. It overwrites that entry's type, name, content and tag with the newest
	 * letter, sets its stake to 0, and stops. If no entry matches, nothing changes. Being static,
	 * it relies on the global friend id rather than on an instance.
	 */
	private static void updateConversation(int type, String name,
			String content, String tag) {
		for (int i = 0, n = ApplicationContext.messageBoxList.size(); i < n; i++) {
			TableInfo tmp = (TableInfo) ApplicationContext.messageBoxList.get(i);
			if (tmp.getTableIndex() == 2236419
					&& tmp.getTableMax() == ApplicationContext.letterFriendId) {
				tmp.setTableCurrent(type);
				tmp.setTableTitleText(name);
				tmp.setTableHostName(content);
				tmp.setTableStatus(tag);
				tmp.setTableStake(0);
				break;
			}
		}
	}

	// 按下返回键的事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the global chatLetters cache and finishes without calling super, returning
		// true to consume the key. Every other key goes to super.
		boolean InvokeSuper = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ApplicationContext.chatLetters.clear();
			this.finish();
			InvokeSuper = true;
		} else {
			InvokeSuper = super.onKeyDown(keyCode, event);
		}
		return InvokeSuper;
	}

	// 隐藏虚拟键盘
	@Override
	protected void onPause() {
		super.onPause();
		// adapter is always set here, because onResume runs before onPause and binds an adapter on
		// both of its paths.
		adapter.notifyDataSetChanged();
		View view = LetterMessage.this.getWindow().peekDecorView();
		InputMethodManager minputmanger = (InputMethodManager) LetterMessage.this
				.getSystemService(LetterMessage.this.INPUT_METHOD_SERVICE);
		minputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Only touches not taken by a child view reach here; they hide the keyboard and are consumed
	 * by returning true.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 点击空白部分时收起键盘
		View view = LetterMessage.this.getWindow().peekDecorView();
		InputMethodManager inputmanger = (InputMethodManager) LetterMessage.this
				.getSystemService(LetterMessage.this.INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		return true;
	}

	@Override
	public final void onImageLoaded(String strUrl, Bitmap bmp) {
		// Only this friend's face is forwarded; an empty URL is ignored even when faceId is empty.
		if (!TextUtils.isEmpty(strUrl) && strUrl.equals(faceId)) {
			Message message = new Message();
			message.what = 69921;
			message.obj = bmp;
			// The bitmap goes through uiHandler instead of touching views here. uiHandler is built
			// with the activity on the main thread, so its messages are handled there.
			uiHandler.sendMessage(message);
		}
	}

	Handler uiHandler = new LetterMessageHandler(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check together with nulling the field keeps a second cancel from running.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		unregisterReceiver(receiver);
		messageInput = null;
		ApplicationContext.chatLetters.clear();
		ApplicationContext.letterMessageOpen = false;
		ImageLoader.getInstance(this).removeListener(this);
		// messages is static, so it is cleared here to keep this friend's letters out of the next
		// conversation.
		messages.clear();
		instance = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ApplicationContext.hasNewLetter) {
			ApplicationContext.hasNewLetter = false;
		}
		// Removes this friend's entries from unreadLetters. Stepping i back after each remove
		// rechecks the element that shifted into slot i. For example, with [A(friend), B(friend),
		// C] both A and B go and C stays.
		for (int i = 0; i < ApplicationContext.unreadLetters.size(); i++) {
			if (((MessageInfo) ApplicationContext.unreadLetters.get(i)).getTableRule() == ApplicationContext.letterFriendId) {
				ApplicationContext.unreadLetters.remove(i);
				i--;
			}
		}
		NotificationHelper.getInstance().cancelNotification(
				getApplicationContext());
		// 获取聊天内容
		ApplicationContext.chatLetters.clear();
		// chatLetters is replaced by the store's list for this friend and copied into messages in
		// reverse order.
		ApplicationContext.chatLetters = ApplicationContext.getUtilInstance(
				ApplicationContext.userId).getLettersOfId(ApplicationContext.letterFriendId);
		int tag = ApplicationContext.chatLetters.size();
		if (tag > 0) {
			messages.clear();
			for (int i = tag - 1; i >= 0; i--) {
				MessageInfo info = (MessageInfo) ApplicationContext.chatLetters.get(i);
				messages.add(info);
			}
		} else {
			adapter = new LetterAdapter(this, messages, "");
			messageListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			messageListView.setSelection(messageListView.getCount() - 1);
			return;
		}

		adapter = new LetterAdapter(this, messages, faceId);
		messageListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		messageListView.setSelection(messageListView.getCount() - 1);
		ApplicationContext.getUtilInstance(ApplicationContext.userId)
				.markLetterRead(ApplicationContext.letterFriendId);
		ApplicationContext.getUtilInstance(ApplicationContext.userId)
				.clearUnreadById(ApplicationContext.letterFriendId);
	}
}
