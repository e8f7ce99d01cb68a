/*
 * Handles taps on the invite grid, whose adapter has a delete mode. In delete mode, tapping a
 * placeholder (add, delete or empty) just leaves delete mode. Tapping a player removes it, and
 * delete mode stays on only if another real player is left; otherwise the list is refilled by
 * GameDataUtil.fillDmList. Outside delete mode, add opens ChooseFriends and delete turns delete
 * mode on. Every mode change sets a fresh GridAdapter over avatarList on the grid.
 */
package com.jalveren.yqdmj.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.adapter.GridAdapter;
import com.jalveren.mahjong.util.GameDataUtil;

public final class InvitePersonItemClickListener implements AdapterView.OnItemClickListener
{
	final InvitePerson invitePersonCallback;

	public InvitePersonItemClickListener(InvitePerson invitePerson)
	{
		this.invitePersonCallback = invitePerson;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		boolean isDeleteMode;
		com.jalveren.yqdmj.model.AvatarInfo user = (com.jalveren.yqdmj.model.AvatarInfo) invitePersonCallback.adapter.getItem(position);

		if (invitePersonCallback.adapter.isDeleteMode())
		{
			if (user.getAvatarName().equals("add") || user.getAvatarName().equals("delete") || user.getAvatarName().equals("empty"))
			{
				invitePersonCallback.adapter = new GridAdapter(invitePersonCallback.getApplicationContext(), ApplicationContext.avatarList);
				invitePersonCallback.adapter.setDeleteMode(false);
				invitePersonCallback.gridView.setAdapter(invitePersonCallback.adapter);
				invitePersonCallback.adapter.notifyDataSetChanged();
				return;
			}

			InvitePerson.removeInviteEntry(user.getAvatarId());
			// position can index avatarList directly because each adapter set here is built over
			// that same list.
			ApplicationContext.avatarList.remove(position);
			invitePersonCallback.adapter.setDeleteMode(false);
			// For example, removing one of two friends leaves one real entry, so delete mode is
			// turned back on; removing the only friend leaves it off.
			for (int i = 0; i < ApplicationContext.avatarList.size(); i++)
			{
				user = (com.jalveren.yqdmj.model.AvatarInfo) ApplicationContext.avatarList.get(i);
				if (!user.getAvatarName().equals("add") && !user.getAvatarName().equals("delete")
						&& !user.getAvatarName().equals("empty"))
				{
					invitePersonCallback.adapter.setDeleteMode(true);
					break;
				}
			}
			isDeleteMode = invitePersonCallback.adapter.isDeleteMode();
			if (!isDeleteMode)
			{
				ApplicationContext.avatarList.clear();
				GameDataUtil.fillDmList();
			}

			// The adapter is replaced rather than updated, and the mode computed above is applied
			// to the new one.
			invitePersonCallback.adapter = new GridAdapter(invitePersonCallback.getApplicationContext(), ApplicationContext.avatarList);
			invitePersonCallback.gridView.setAdapter(invitePersonCallback.adapter);
			invitePersonCallback.adapter.setDeleteMode(isDeleteMode);
			invitePersonCallback.adapter.notifyDataSetChanged();
		}
		else if (user.getAvatarName().equals("add"))
		{
			Intent tmpIntent = new Intent(invitePersonCallback, ChooseFriends.class);
			invitePersonCallback.startActivity(tmpIntent);
		}
		else if (user.getAvatarName().equals("delete"))
		{
			invitePersonCallback.adapter = new GridAdapter(invitePersonCallback.getApplicationContext(), ApplicationContext.avatarList);
			invitePersonCallback.adapter.setDeleteMode(true);
			invitePersonCallback.gridView.setAdapter(invitePersonCallback.adapter);
			invitePersonCallback.adapter.notifyDataSetChanged();
		}
	}
}
