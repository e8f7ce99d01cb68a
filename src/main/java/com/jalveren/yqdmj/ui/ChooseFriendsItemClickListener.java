/*
 * Handles taps on the friend-picker list. Each tap flips the row's check state in the adapter's
 * shared map, adds or removes the matching AvatarInfo in pendingFriends, redraws the rows,
 * switches the select-all button's image, and updates the selected count.
 */
package com.jalveren.yqdmj.ui;

import android.view.View;
import android.widget.AdapterView;

import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.ChooseFriendsAdapter;
import com.jalveren.yqdmj.model.AvatarInfo;
import com.jalveren.yqdmj.model.MatchInfo;

public final class ChooseFriendsItemClickListener implements AdapterView.OnItemClickListener
{
	final ChooseFriends friends;

	public ChooseFriendsItemClickListener(ChooseFriends friends)
	{
		this.friends = friends;
	}

	/**
	 * Toggles the row's check mark and keeps pendingFriends in step, matching by user id. Rows
	 * count after the head view.
	 */
	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// ListView positions include header views; with one header, position 1 is adapter row 0,
		// and a tap on the header itself gives -1 and is ignored.
		int index = position - this.friends.friendsList.getHeaderViewsCount();
		if (index < 0 || this.friends.adapter == null)
		{
			return;
		}
		MatchInfo match = (MatchInfo) this.friends.adapter.getItem(index);
		if ((Boolean) ChooseFriendsAdapter.getCheckedStates().get(index))
		{
			// The loop walks backwards so that removing an element does not skip the next one, and
			// it removes every entry with that id, duplicates included.
			for (int i = this.friends.pendingFriends.size() - 1; i >= 0; i--)
			{
				if (((AvatarInfo) this.friends.pendingFriends.get(i)).getAvatarId() == match.getMatchId())
				{
					this.friends.pendingFriends.remove(i);
				}
			}
			ChooseFriendsAdapter.getCheckedStates().put(index, false);
		}
		else
		{
			AvatarInfo avatar = new AvatarInfo();
			avatar.setAvatarId(match.getMatchId());
			avatar.setAvatarName(match.getMatchName());
			this.friends.pendingFriends.add(avatar);
			ChooseFriendsAdapter.getCheckedStates().put(index, true);
		}
		this.friends.adapter.notifyDataSetChanged();
		// The button shows the cancel-all image only when every row is checked; otherwise it shows
		// select-all.
		if (this.friends.isAllSelected())
		{
			this.friends.chooseButton.setBackgroundResource(R.drawable.app_cancel_choose);
		}
		else
		{
			this.friends.chooseButton.setBackgroundResource(R.drawable.app_all_choose);
		}
		this.friends.updateSelectedCount();
	}
}
