/*
 * Opens the card screen for the tapped follower.
 */
package com.jalveren.yqdmj.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.ClubInfo;

// 关注我的人选中监听器：跳转到ObjectCards
final class ConcernMeItemClickListener implements AdapterView.OnItemClickListener {
	final ConcernMe concern;

	ConcernMeItemClickListener(ConcernMe concern) {
		this.concern = concern;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// position is used directly as the adapter row, with no header-view offset.
		final ClubInfo info = (ClubInfo) concern.concernAdapter.getItem(position);
		final Intent intent = new Intent(concern, ObjectCards.class);
		// The chosen id goes through the shared ApplicationContext.targetUserId rather than an
		// intent extra, so it is set before startActivity.
		ApplicationContext.targetUserId = info.getClubId();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		concern.startActivity(intent);
	}
}
