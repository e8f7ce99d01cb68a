/*
 * Click handler for FindFriends: back closes the screen, search validates the typed id and queues
 * a request packet, and the two network views either retry the connection or open
 * DisconnectDetails.
 */
package com.jalveren.yqdmj.ui;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.backstage.BindService;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.mahjong.util.ToastHelper;

import java.nio.ByteBuffer;

public final class FindFriendsClickListener implements View.OnClickListener {
	final FindFriends findFriends;

	public FindFriendsClickListener(FindFriends findfriends) {
		super();
		this.findFriends = findfriends;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			findFriends.finish();
			break;
		case R.id.search_confirm:
			String number = findFriends.findPersonInput.getText().toString();
			// Accepts 1 to 9 characters. Nine digits is at most 999999999, so parseInt cannot
			// overflow. Empty or longer input gets the wrong-id toast.
			if (number.length() > 0 && number.length() < 10) {
				// The regex requires every character to be a digit, so signs, spaces and letters
				// get the wrong-id toast.
				boolean result = number.matches("[0-9]+");
				if (result) {
					// The parsed id is kept in lastTab, then a packet built from it with action 12
					// is added to the shared send queue.
					findFriends.lastTab = Integer.parseInt(number);
					ByteBuffer buffer = PacketCodec.buildTimedAction(
							findFriends.lastTab, 12);
					ApplicationContext.sendQueue.add(buffer);
					break;
				} else {
					ToastHelper.showToastResId(
							findFriends.getApplicationContext(),
							R.string.toast_wrong_id, 1000);
					break;
				}
			} else {
				ToastHelper.showToastResId(
						findFriends.getApplicationContext(),
						R.string.toast_wrong_id, 1000);
				break;
			}

		case R.id.network_reconnected:
			// Swaps the reconnect button for the progress bar, asks BindService to reconnect, and
			// 10 seconds later runs VisibilityRunnable on this thread's looper.
			findFriends.networkReconnected.setVisibility(View.GONE);
			findFriends.networkLookBreakline.setVisibility(View.INVISIBLE);
			findFriends.breaklineBar.setVisibility(View.VISIBLE);
			BindService.reconnect();
			new Handler().postDelayed(new VisibilityRunnable(this), 10000);
			break;
		case R.id.network_look_breakline:
			Intent intent = new Intent(findFriends, DisconnectDetails.class);
			findFriends.startActivity(intent);
			break;
		}
	}
}
