package com.jalveren.yqdmj.ui;

import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;

// 选择推荐人界面的按钮监听：返回、关闭（关掉客栈邀请）、换一批
final class ChooseReferrerClickListener implements View.OnClickListener {
	final ChooseReferrer referrer;

	ChooseReferrerClickListener(ChooseReferrer referrer) {
		this.referrer = referrer;
	}

	/**
	 * Change shows the next page of 20, back to the first after the last (pageCount pages after
	 * the first).
	 */
	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			referrer.finish();
			break;
		case R.id.choose_referrer_close:
			ApplicationContext.clubInviteEnabled = false;
			referrer.finish();
			break;
		case R.id.choose_referrer_change:
			referrer.pageIndex++;
			if (referrer.pageIndex > referrer.pageCount) {
				referrer.pageIndex = 0;
			}
			ChooseReferrer.refreshCurrentPage(referrer);
			referrer.referrerAdapter.notifyDataSetChanged();
			break;
		}
	}
}
