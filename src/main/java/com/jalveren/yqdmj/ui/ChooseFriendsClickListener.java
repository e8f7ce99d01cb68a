/*
 * Routes clicks on the friend-picking screen: opening the referrer picker, going back, toggling
 * select-all, and confirming. Back and confirm both depend on which page opened the screen, read
 * from wherePage.
 */
package com.jalveren.yqdmj.ui;

import android.content.Intent;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;

public final class ChooseFriendsClickListener implements View.OnClickListener {

	final ChooseFriends friends;

	public ChooseFriendsClickListener(ChooseFriends friends) {
		this.friends = friends;
	}

	@Override
	public final void onClick(View clickView) {
		Intent intent = null;
		switch (clickView.getId()) {
		case R.id.choose_friend_head_item:
			intent = new Intent(friends, ChooseReferrer.class);
			friends.startActivity(intent);
			break;
		case R.id.btn_back:
			// When opened from page 10, backing out discards the shared chosen-friends list; from
			// any other page the current picks are saved before closing.
			if (friends.wherePage == 10) {
				ApplicationContext.chooseFriendsList.clear();
			} else {
				ChooseFriends.saveSelectedFriends(friends);
			}
			friends.finish();
			break;
		case R.id.btn_choose:
			// The toggle does nothing until the list adapter exists; the button image shows the
			// action the next tap will take, and the count is refreshed either way.
			if (friends.adapter != null) {
				if (friends.isAllSelected()) {
					friends.clearSelection();
					friends.chooseButton
							.setBackgroundResource(R.drawable.app_all_choose);
				} else {
					ChooseFriends.selectAll(friends);
					friends.chooseButton
							.setBackgroundResource(R.drawable.app_cancel_choose);
				}
				friends.updateSelectedCount();
			}
			break;
		case R.id.btn_confirm:
			ChooseFriends.saveSelectedFriends(friends);
			// Confirm always saves the picks, but only from page 10 does it go on to the invite
			// screen; open room-choosing activities are closed before this screen finishes.
			if (friends.wherePage == 10) {
				intent = new Intent(friends, InvitePerson.class);
				friends.startActivity(intent);
			}
			com.jalveren.mahjong.ActivityStack.getInstance();
			com.jalveren.mahjong.ActivityStack.finishActivitiesOf(ChooseRoom.class);
			friends.finish();
			break;
		}
	}
}
