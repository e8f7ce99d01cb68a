/*
 * Handles the invite screen's two buttons. The choose button toggles between selecting and
 * clearing every row and swaps its image to match. The OK button gathers friend ids into
 * selectedIds, taking a whole page from the global recommend list when the first checked flag is
 * set. It then queues one int-list request on the global send queue, records the ids as invited,
 * moves the page index on and closes the screen.
 */
package com.jalveren.mahjong.game;

import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.ToastHelper;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.yqdmj.adapter.GamingInviteAdapter;
import com.jalveren.yqdmj.model.FriendInfo;

import java.nio.ByteBuffer;

public final class InviteClickListener implements View.OnClickListener
{

	final GamingInvite invite;

	public InviteClickListener(GamingInvite invite)
	{
		this.invite = invite;
	}

	public final void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.gaming_invite_choose:
			if (this.invite.adapter != null)
			{
				// When every row is already selected, the click clears them all and the button
				// goes back to the select-all image.
				if (this.invite.isAllSelected())
				{
					this.invite.deselectAll();
					this.invite.chooseButton.setBackgroundResource(R.drawable.app_game_invite_all_choose);
				}
				else
				{
					// If GamingInvite.areAllChecked() is true, only the no-selection toast is
					// shown and the selection is left as it is.
					if (GamingInvite.areAllChecked())
					{
						ToastHelper.showToastResId(this.invite, R.string.toast_no_select, 1000);

					}
					else
					{
						this.invite.selectAll();
						this.invite.chooseButton.setBackgroundResource(R.drawable.app_game_invite_cancel_all_choose);
					}
				}
			}
			break;

		case R.id.gaming_invite_ok:
			// The same check on OK returns early, so the screen stays open and nothing is sent.
			if (GamingInvite.areAllChecked())
			{
				ToastHelper.showToastResId(this.invite, R.string.toast_no_select, 1000);

				return;
			}

			boolean currentPageSelected;
			// With no adapter or an empty checked list, the whole-page flag is false and only ids
			// already in selectedIds are sent.
			if (this.invite.adapter != null && GamingInviteAdapter.getChecked().size() > 0)
			{
				// A true first flag means the whole current page is sent. That is min(totalCount,
				// 20) friends, read 20 per page, so page 2, item 5 is recommendList[45]. A page index
				// past pageCount - 1 wraps to 0.
				currentPageSelected = (((Boolean) GamingInviteAdapter.getChecked().get(0)).booleanValue());
				int k = 0;
				if (currentPageSelected)
				{
					if (this.invite.totalCount > 20)
					{
						k = 20;
					}
					else
					{
						k = this.invite.totalCount;
					}
					for (int i1 = 0; i1 < k; i1++)
					{
						if (ApplicationContext.invitePageIndex > this.invite.pageCount - 1)
						{
							ApplicationContext.invitePageIndex = 0;
						}
						this.invite.selectedIds.add(Integer.valueOf(((FriendInfo) ApplicationContext.recommendList.get(ApplicationContext.invitePageIndex
								* 20 + i1)).getFriendId()));

					}
				}
			}
			else
			{
				currentPageSelected = false;
			}
			// With no gathered id, nothing is sent or recorded, but the screen still closes below.
			if (this.invite.selectedIds.size() > 0)
			{
				// The page index moves on after each send, so the next whole-page invite reads the
				// next block of 20 friends.
				ApplicationContext.invitePageIndex++;
				if (currentPageSelected)
				{
					// fullPageInviteCount grows only for sends that included a whole page.
					ApplicationContext.fullPageInviteCount++;
				}
				// All gathered ids go out together in one buffer built by
				// PacketCodec.buildIntListRequest.
				ByteBuffer buf = PacketCodec.buildIntListRequest(this.invite.selectedIds);
				ApplicationContext.sendQueue.add(buf);
				for (int i = 0; i < this.invite.selectedIds.size(); i++)
				{
					ApplicationContext.invitedIds.add((Integer) this.invite.selectedIds.get(i));
				}

				// The round timer starts and isDiscardDone is set only when something was sent.
				GameGlobals.startRoundTimer();
				GameGlobals.isDiscardDone = true;
			}
			this.invite.finish();
			break;
		}
	}
}
