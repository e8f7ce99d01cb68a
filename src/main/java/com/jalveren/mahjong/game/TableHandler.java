/*
 * Runs table-screen requests posted as message codes on the handler's thread. Some codes open
 * other activities: chat, rules, invite, share and top-up. Others show DialogHelper dialogs, show
 * a toast or refresh the scene. One pair opens and closes the single reconnect dialog held in
 * table.dialog.
 */
package com.jalveren.mahjong.game;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.mahjong.util.DialogHelper;
import com.jalveren.mahjong.util.ToastHelper;
import com.jalveren.yqdmj.widget.TableRule;

final class TableHandler extends Handler
{
	final Open_Table table;

	TableHandler(Open_Table table)
	{
		this.table = table;
	}

	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		default:
			break;
		case 20:
			// For code 20, msg.obj must be the String to show.
			ToastHelper.showToast(this.table, (String) msg.obj, 1000);
			break;
		case 1988:
			boolean soundEnabled = GameGlobals.soundEnabled;
			break;

		case 1989:
			Intent chatIntent = new Intent();
			chatIntent.setClass(this.table, GamingChating.class);
			table.startActivity(chatIntent);
			break;

		case 1990:
			Intent ruleIntent = new Intent(this.table, TableRule.class);
			table.startActivity(ruleIntent);
			break;

		case 1993:
			Intent inviteIntent = new Intent(this.table, GamingInvite.class);
			table.startActivity(inviteIntent);
			break;

		case 1994:
			Intent shareIntent = new Intent(this.table, GameShareMenu.class);
			table.startActivity(shareIntent);
			break;

		case 1995:
			// The box award dialog index follows the table rule: 10001 gives 0, 10002 gives 1 and
			// 10003 gives 2. Any other rule shows nothing.
			switch (GameGlobals.tableRule)
			{
			case 10002:
				DialogHelper.showBoxAwardDialog(this.table, 1);
				break;
			case 10001:
				DialogHelper.showBoxAwardDialog(this.table, 0);
				break;

			case 10003:
				DialogHelper.showBoxAwardDialog(this.table, 2);
			}
			break;
		case 1996:
			DialogHelper.showFirstTopDialog(this.table);
			break;

		case 1997:
			DialogHelper.showGamingLetterDialog(this.table);
			break;
		case 1998:
			table.startActivity(new Intent(table, GamingTopUp.class));
			break;

		case 629001:
			// Only one reconnect dialog exists at a time. 629001 opens it only when none is held,
			// and 629008 dismisses it and clears the field so a later 629001 can open it again.
			if (table.dialog == null)
			{
				table.dialog = DialogHelper.showReconnectedDialog(this.table);
			}
			break;
		case 629008:
			if (table.dialog != null)
			{
				table.dialog.dismiss();
				table.dialog = null;
			}
			break;
		case 629000:
			table.refreshScene();
			break;

		}
	}

}
