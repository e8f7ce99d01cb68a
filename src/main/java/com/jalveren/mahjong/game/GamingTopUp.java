/*
 * Shows ApplicationContext.moneyList through a TopupAdapter in a list without dividers; the back
 * key or any touch not taken by a child view closes it.
 */
package com.jalveren.mahjong.game;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.TopupAdapter;
import com.jalveren.yqdmj.ui.BaseActivity;

public class GamingTopUp extends BaseActivity {
	private ListView topUpList = null;
	private TopupAdapter topUpAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.gaming_topup);

		topUpList = (ListView) findViewById(R.id.gaming_topup_list);
		topUpList.setDividerHeight(0);
		topUpAdapter = new TopupAdapter(this, ApplicationContext.moneyList);
		topUpList.setAdapter(topUpAdapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity here, yet the key still goes on to the default handling
			// below.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}
}
