/*
 * Lets the user pick one of four VIP room types, 3 to 6, and confirm it into
 * ApplicationContext.roomType. Each btn_vip_* method compares the user's gold with
 * ApplicationContext.roomMinGold for its type. If there is enough, it records the choice in
 * selectedRoom and redraws the marker images through refreshVipSelection; otherwise it shows a
 * not-enough-gold toast. Confirming clears both referrer lists when the type changes, then either
 * opens ChooseFriends or closes, depending on the comingPage extra.
 */
package com.jalveren.yqdmj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.ToastHelper;

public class ChooseRoom extends BaseActivity implements View.OnClickListener {

	private ImageView vip1Image = null;
	private ImageView vip5Image = null;
	private ImageView vip20Image = null;
	private ImageView vip100Image = null;
	private Button confirmButton = null;
	private Button backButton = null;
	/**
	 * Starts at 3, the first VIP type, and this first value gets no gold check.
	 */
	private int selectedRoom = 3;
	/**
	 * Read from the comingPage extra: 10 makes confirm open ChooseFriends, and any other value,
	 * including the default 0, just closes this screen.
	 */
	private int comingPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_room);// 设置Content View

		Intent intent = this.getIntent();
		comingPage = intent.getIntExtra("comingPage", 0);

		// 获取NavBar控件
		backButton = (Button) this.findViewById(R.id.btn_back);

		vip1Image = (ImageView) this.findViewById(R.id.room_vip_1);
		vip5Image = (ImageView) this.findViewById(R.id.room_vip_5);
		vip20Image = (ImageView) this.findViewById(R.id.room_vip_20);
		vip100Image = (ImageView) this.findViewById(R.id.room_vip_100);
		confirmButton = (Button) this.findViewById(R.id.btn_confrim);

		refreshVipSelection();

		confirmButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_confrim:
			// The referrer lists belong to one room type, so they are emptied only when the type
			// actually changes; confirming the same type again keeps them.
			if (ApplicationContext.roomType != selectedRoom) {
				ApplicationContext.shownReferrers.clear();
				ApplicationContext.allReferrers.clear();
				ApplicationContext.roomType = selectedRoom;
			}

			// ChooseFriends receives wherePage 10, and this activity stays on the back stack
			// because it is not finished on this path.
			if (comingPage == 10) {
				Intent intent = new Intent(ChooseRoom.this, ChooseFriends.class);
				intent.putExtra("wherePage", 10);
				startActivity(intent);
			} else {
				this.finish();
			}
			break;
		}
	}


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		this.finish();
    	}
    	return super.onKeyDown(keyCode, event);
    }

	public void btn_vip_1(View view) {
		// Gold equal to the minimum passes. When the check fails, selectedRoom and the markers
		// keep their previous state.
		if (ApplicationContext.userInfo.getGold() >= ApplicationContext.roomMinGold[3]) {
			selectedRoom = 3;
			refreshVipSelection();
		} else {
			ToastHelper.showToastResId(ChooseRoom.this,
					R.string.toast_not_gold, 1000);
		}
	}

	public void btn_vip_5(View view) {
		if (ApplicationContext.userInfo.getGold() >= ApplicationContext.roomMinGold[4]) {
			selectedRoom = 4;
			refreshVipSelection();
		} else {
			ToastHelper.showToastResId(ChooseRoom.this,
					R.string.toast_not_gold, 1000);
		}
	}

	public void btn_vip_20(View view) {
		if (ApplicationContext.userInfo.getGold() >= ApplicationContext.roomMinGold[5]) {
			selectedRoom = 5;
			refreshVipSelection();
		} else {
			ToastHelper.showToastResId(ChooseRoom.this,
					R.string.toast_not_gold, 1000);
		}
	}

	public void btn_vip_100(View view) {
		if (ApplicationContext.userInfo.getGold() >= ApplicationContext.roomMinGold[6]) {
			selectedRoom = 6;
			refreshVipSelection();
		} else {
			ToastHelper.showToastResId(ChooseRoom.this,
					R.string.toast_not_gold, 1000);
		}
	}

	/**
	 * Types 0 to 2 hide all four markers, types 3 to 6 show only their own marker, and any other
	 * value leaves visibility unchanged.
	 */
	private void refreshVipSelection() {
		if (selectedRoom == 0) {
			vip1Image.setVisibility(View.GONE);
			vip5Image.setVisibility(View.GONE);
			vip20Image.setVisibility(View.GONE);
			vip100Image.setVisibility(View.GONE);
		} else if (selectedRoom == 1) {
			vip1Image.setVisibility(View.GONE);
			vip5Image.setVisibility(View.GONE);
			vip20Image.setVisibility(View.GONE);
			vip100Image.setVisibility(View.GONE);
		} else if (selectedRoom == 2) {
			vip1Image.setVisibility(View.GONE);
			vip5Image.setVisibility(View.GONE);
			vip20Image.setVisibility(View.GONE);
			vip100Image.setVisibility(View.GONE);
		} else if (selectedRoom == 3) {
			vip1Image.setVisibility(View.VISIBLE);
			vip5Image.setVisibility(View.GONE);
			vip20Image.setVisibility(View.GONE);
			vip100Image.setVisibility(View.GONE);
		} else if (selectedRoom == 4) {
			vip1Image.setVisibility(View.GONE);
			vip5Image.setVisibility(View.VISIBLE);
			vip20Image.setVisibility(View.GONE);
			vip100Image.setVisibility(View.GONE);
		} else if (selectedRoom == 5) {
			vip1Image.setVisibility(View.GONE);
			vip5Image.setVisibility(View.GONE);
			vip20Image.setVisibility(View.VISIBLE);
			vip100Image.setVisibility(View.GONE);
		} else if (selectedRoom == 6) {
			vip1Image.setVisibility(View.GONE);
			vip5Image.setVisibility(View.GONE);
			vip20Image.setVisibility(View.GONE);
			vip100Image.setVisibility(View.VISIBLE);
		}
	}
}
