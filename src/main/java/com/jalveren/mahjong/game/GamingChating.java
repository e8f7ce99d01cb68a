/*
 * Shows a full-screen in-game chat screen. The list shows the app-wide
 * ApplicationContext.chatMessages through GamingChatAdapter, and tapping an item copies its text
 * into the input. sendMessage trims the input, encodes it with PacketCodec, queues the packet on
 * ApplicationContext.sendQueue, and schedules ChatCloseRunnable. A touch outside the views hides
 * the soft keyboard and finishes the screen; the back key also finishes it.
 */
package com.jalveren.mahjong.game;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.GamingChatAdapter;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.ui.BaseActivity;
import com.jalveren.mahjong.util.ToastHelper;

import java.nio.ByteBuffer;

public class GamingChating extends BaseActivity implements OnItemClickListener
{
	EditText inputEdit=null;
	private ImageButton sendButton=null;
	private ImageButton speakButton=null;
	private ImageButton faceButton=null;
	private ListView chatList=null;
	RelativeLayout inputFrame=null;
	LinearLayout listFrame=null;
	/**
	 * sendMessage overwrites this with the trimmed input on every call.
	 */
	String draft="";
	
	private GamingChatAdapter adapter=null;
	
	RelativeLayout.LayoutParams inputLayoutParams=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gaming_chating);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		inputEdit=(EditText)this.findViewById(R.id.gaming_chating_input);
		sendButton=(ImageButton)this.findViewById(R.id.gaming_chating_send);
		speakButton=(ImageButton)this.findViewById(R.id.gaming_chating_speak);
		faceButton=(ImageButton)this.findViewById(R.id.gaming_chating_face);
		chatList=(ListView)this.findViewById(R.id.gaming_chating_list);
		inputFrame=(RelativeLayout)this.findViewById(R.id.gaming_chating_farme);
		listFrame=(LinearLayout)this.findViewById(R.id.gaming_chating_list_frame);
		// getLayoutParams returns the frame's own params object, so changes made through this
		// field apply to the frame on its next layout.
		inputLayoutParams=(RelativeLayout.LayoutParams)inputFrame.getLayoutParams();
		// Focus changes on the input go to ChatFocusListener.
		inputEdit.setOnFocusChangeListener(new ChatFocusListener(this));
		
		adapter=new GamingChatAdapter(getApplicationContext(),ApplicationContext.chatMessages);
		chatList.setAdapter(adapter);
		
		sendButton.setOnClickListener(new ChatClickListener(this));
		speakButton.setOnClickListener(new ChatClickListener(this));
		faceButton.setOnClickListener(new ChatClickListener(this));
		inputFrame.setOnClickListener(new ChatClickListener(this));
		chatList.setOnItemClickListener(this);
		inputEdit.setOnEditorActionListener(new ChatEditorActionListener(this));
	}
	
	//发送聊天内容，空内容时给出提示
	static void sendMessage(GamingChating chating)
	{
		// Trimming first sends whitespace-only input, such as "   ", to the toast branch as an
		// empty string.
		chating.draft=chating.inputEdit.getText().toString().trim();
		if(!TextUtils.isEmpty(chating.draft))
		{
			ByteBuffer buffer=PacketCodec.buildChatRequest(ApplicationContext.userInfo,chating.draft);
			// The packet is only queued here; this method does not write it out.
			ApplicationContext.sendQueue.add(buffer);
			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one. ChatCloseRunnable runs 300 ms later.
			new Handler().postDelayed(new ChatCloseRunnable(chating),300L);
		}
		else
		{
			// Uses the application context; 1000 is passed to ToastHelper as the duration.
			ToastHelper.showToastResId(chating.getApplicationContext(),R.string.toast_input_not_space,1000);
		}
	}
	
	public void onItemClick(AdapterView parent,View view,int position,long id)
	{
		// Casts the item to String, so the adapter's items must be Strings.
		String str=(String)adapter.getItem(position);
		inputEdit.setText(str);
		// Puts the cursor after the copied text.
		inputEdit.setSelection(str.length());
	}
	
	//触屏监听
	public boolean onTouchEvent(MotionEvent event)
	{		
		//隐藏软键盘
		View view=getWindow().peekDecorView();
		// Hides the keyboard with the decor view's window token before finishing, so it does not
		// stay open over the previous screen.
		InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),0);
		//返回上一窗口
		finish();
		return super.onTouchEvent(event);
	}
	
	//back键监听
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// Back finishes the screen here; all keys, back included, still go to the default
		// handling.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return super.onKeyDown(keyCode,event);
	}
}
