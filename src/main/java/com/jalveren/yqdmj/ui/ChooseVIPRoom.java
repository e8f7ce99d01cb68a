/*
 * Lists four VIP rooms and enters the one the user picks. The item list holds four placeholder
 * zeros, so the adapter draws four rows. A tap maps rows 0 to 3 onto roomType 3 to 6 and clears
 * allReferrers. If the user has enough gold, it queues packet 12 and opens InGamingProgress;
 * otherwise it shows a lack-of-gold dialog.
 */
package com.jalveren.yqdmj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.ChooseVipRoomAdapter;
import com.jalveren.mahjong.util.DialogHelper;
import com.jalveren.mahjong.util.GameDataUtil;
import com.jalveren.mahjong.util.PacketQueue;
import com.jalveren.yqdmj.widget.InGamingProgress;

import java.util.ArrayList;
import java.util.List;

public class ChooseVIPRoom extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/** 返回 */
	private Button backButton = null;
	private ListView roomList = null;
	private ChooseVipRoomAdapter roomAdapter = null;

	private List<Integer> items = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_vip_room);// 设置Content View

		// 获取NavBar控件
		backButton = (Button) this.findViewById(R.id.btn_back);

		roomList = (ListView) this.findViewById(R.id.choose_vip_room_list);
		items.clear();
		items.add(0);
		items.add(0);
		items.add(0);
		items.add(0);
		roomAdapter = new ChooseVipRoomAdapter(this, items);

		roomList.setDividerHeight(0);
		roomList.setAdapter(roomAdapter);

		backButton.setOnClickListener(this);
		roomList.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View v) {
		this.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps that GameDataUtil reports as too rapid are ignored entirely.
		if (!GameDataUtil.isRapidClick()) {
			if (position == 0) {
				ApplicationContext.roomType = 3;
			} else if (position == 1) {
				ApplicationContext.roomType = 4;
			} else if (position == 2) {
				ApplicationContext.roomType = 5;
			} else if (position == 3) {
				ApplicationContext.roomType = 6;
			}

			// This runs before the gold check, so the referrer list is emptied even when entry is
			// refused.
			ApplicationContext.allReferrers.clear();

			// The minimum is looked up by the type just set; for example, row 3 checks
			// roomMinGold[6].
			if (ApplicationContext.userInfo.getGold() < ApplicationContext.roomMinGold[ApplicationContext.roomType]) {
				DialogHelper.showLackGoldDialog(ChooseVIPRoom.this,
						getResources().getString(R.string.toast_no_gold));
				return;
			}

			PacketQueue.queuePacket(12);
			Intent intent = new Intent(ChooseVIPRoom.this,
					InGamingProgress.class);
			startActivity(intent);
		}
	}
}
