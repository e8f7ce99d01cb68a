/*
 * Dispatches button clicks on the friends screen. Back closes the screen. Reconnect hides the
 * reconnect controls, shows a progress bar, asks the bound service to reconnect and schedules
 * ReconnectRunnable to restore the controls. The other two buttons open the disconnect details or
 * the room chooser.
 */
package com.jalveren.yqdmj.ui;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;

public final class GoodFriendsClickListener implements View.OnClickListener {

	final GoodFriends friends;
	
	public GoodFriendsClickListener(GoodFriends friends) {
		super();
		this.friends = friends;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			friends.finish();
			break;
		case R.id.network_reconnected:
			friends.reconnectButton.setVisibility(View.GONE);
			friends.lookBreaklineButton.setVisibility(View.INVISIBLE);
			friends.breaklineBar.setVisibility(View.VISIBLE);
			ApplicationContext.bindService.reconnect();
			// The delay is 10 * 1000 ms, which is 10 s. The controls come back after it whether or
			// not the reconnect succeeded.
			new Handler().postDelayed(new ReconnectRunnable(this),
					10 * 1000);
			break;
		case R.id.network_look_breakline:
			Intent disconnectDetails = new Intent(friends,
					DisconnectDetails.class);
			friends.startActivity(disconnectDetails);
			break;
		case R.id.btn_open:
			Intent intent = new Intent(friends,
					ChooseRoom.class);
			intent.putExtra("comingPage", 10);
			friends.startActivity(intent);
			break;
		}
	}

}
