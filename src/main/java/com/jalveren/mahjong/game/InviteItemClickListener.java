/*
 * Toggles one row of the invite list. It keeps the adapter's shared checked-state map and the
 * screen's selectedIds list in step, using the row's match id. It then sets the choose-all button
 * image from isAllSelected().
 */
package com.jalveren.mahjong.game;

import android.view.View;
import android.widget.AdapterView;

import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.GamingInviteAdapter;
import com.jalveren.yqdmj.model.MatchInfo;

public final class InviteItemClickListener implements AdapterView.OnItemClickListener
{
	final GamingInvite invite;

	public InviteItemClickListener(GamingInvite invite)
	{
		this.invite = invite;
	}

	public final void onItemClick(AdapterView adapterview, View view, int position, long id)
	{
		MatchInfo inviteItem = (MatchInfo) this.invite.adapter.getItem(position);
		// The checked flag for the clicked position decides the direction. A checked row is turned
		// off, and an unchecked row is turned on.
		if ((Boolean) GamingInviteAdapter.getChecked().get(position))
		{
			// Every entry equal to the row's match id is removed from selectedIds before the flag
			// is cleared.
			for (int k = 0; k < this.invite.selectedIds.size(); k++)
			{
				if (inviteItem.getMatchId() == ((Integer) this.invite.selectedIds.get(k)).intValue())
				{
					this.invite.selectedIds.remove(k);
				}
			}

			GamingInviteAdapter.getChecked().put(position, false);
			this.invite.adapter.notifyDataSetChanged();
		}
		else
		{
			// The id is added only if it is not already present, so checking a row again does not
			// duplicate it.
			boolean found = false;
			for (int i = 0; i < this.invite.selectedIds.size(); i++)
			{
				if (inviteItem.getMatchId() == ((Integer) this.invite.selectedIds.get(i)).intValue())
					found = true;
			}
			if (!found)
				this.invite.selectedIds.add(Integer.valueOf(inviteItem.getMatchId()));
			GamingInviteAdapter.getChecked().put(position, true);
			this.invite.adapter.notifyDataSetChanged();
		}
		// After either branch the button shows the cancel-all image when every row is selected,
		// and the select-all image otherwise.
		if (this.invite.isAllSelected())
		{
			this.invite.chooseButton.setBackgroundResource(R.drawable.app_game_invite_cancel_all_choose);
		}
		else
		{
			this.invite.chooseButton.setBackgroundResource(R.drawable.app_game_invite_all_choose);
		}

	}

}
