/*
 * Opens a player card when a row in one of the FindFriends lists is tapped. tabIndex, fixed when
 * the listener is built, decides which adapter the row is read from. The user id is written to
 * ApplicationContext.targetUserId before any activity starts. On tab 0 the current user's own row
 * opens nothing; on tabs 1 to 4 it opens MyselfCard, and any other user opens ObjectCards.
 */
package com.jalveren.yqdmj.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.CardInfo;
import com.jalveren.yqdmj.model.SeatView;

public final class ListItemClickListener implements AdapterView.OnItemClickListener {
	private int tabIndex = 0;

	final FindFriends activity;

	public ListItemClickListener(FindFriends activity, int tabIndex) {
		super();
		this.activity = activity;
		this.tabIndex = tabIndex;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int pos, long id) {
		switch (this.tabIndex) {
		case 0:
			// Position 0 is ignored and the other positions are shifted down by one, so tapping
			// position 3 reads adapter item 2.
			if (pos == 0)
				return;
			Intent cardIntent;
			int userId;
			CardInfo playerCard = (CardInfo) this.activity.nearbyAdapter
					.getItem(pos - 1);
			userId = playerCard.getCardX();
			// targetUserId is set even when the tapped row is the current user's own, though no
			// activity is started in that case.
			ApplicationContext.targetUserId = userId;
			if (userId != ApplicationContext.userInfo.getCardX()) {
				cardIntent = new Intent(this.activity, ObjectCards.class);
				this.activity.startActivity(cardIntent);
			}
			break;
		case 1:
			SeatView seatView;
			// Ranking rows use pos with no offset, and the user id comes from getSeatCol. Tabs 2
			// to 4 below repeat this with their own adapters.
			userId = (seatView = (SeatView) this.activity.rankAdapter1
					.getItem(pos)).getSeatCol();
			ApplicationContext.targetUserId = userId;
			if (userId == ApplicationContext.userInfo.getCardX()) {
				cardIntent = new Intent(this.activity, MyselfCard.class);
				this.activity.startActivity(cardIntent);
			} else {
				cardIntent = new Intent(this.activity, ObjectCards.class);
				this.activity.startActivity(cardIntent);

			}

			break;
		case 2:
			userId = (seatView = (SeatView) this.activity.rankAdapter2
					.getItem(pos)).getSeatCol();
			ApplicationContext.targetUserId = userId;
			if (userId == ApplicationContext.userInfo.getCardX()) {
				cardIntent = new Intent(this.activity, MyselfCard.class);
				this.activity.startActivity(cardIntent);
			} else {
				cardIntent = new Intent(this.activity, ObjectCards.class);
				this.activity.startActivity(cardIntent);

			}
			break;
		case 3:
			userId = (seatView = (SeatView) this.activity.rankAdapter3
					.getItem(pos)).getSeatCol();
			ApplicationContext.targetUserId = userId;
			if (userId == ApplicationContext.userInfo.getCardX()) {
				cardIntent = new Intent(this.activity, MyselfCard.class);
				this.activity.startActivity(cardIntent);
			} else {
				cardIntent = new Intent(this.activity, ObjectCards.class);
				this.activity.startActivity(cardIntent);

			}
			break;
		case 4:
			userId = (seatView = (SeatView) this.activity.rankAdapter4
					.getItem(pos)).getSeatCol();
			ApplicationContext.targetUserId = userId;
			if (userId == ApplicationContext.userInfo.getCardX()) {
				cardIntent = new Intent(this.activity, MyselfCard.class);
				this.activity.startActivity(cardIntent);
			} else {
				cardIntent = new Intent(this.activity, ObjectCards.class);
				this.activity.startActivity(cardIntent);

			}
			break;

		}
	}
}
