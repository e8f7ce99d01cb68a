/*
 * A ListView that hides the soft keyboard tied to LetterMessage's static messageInput field on
 * every touch, then lets ListView handle the event.
 */
package com.jalveren.mahjong.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.jalveren.yqdmj.ui.LetterMessage;

public class MyListView extends ListView {
	private Context context;

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MyListView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The Context is kept only for this system service lookup, and the touch is passed on
		// unconsumed, so list scrolling and clicks are unaffected.
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(LetterMessage.messageInput.getWindowToken(),
				0);
		return super .onTouchEvent(ev);
	}
}
