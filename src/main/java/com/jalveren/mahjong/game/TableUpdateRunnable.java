/*
 * Calls Open_Table.loginSdk() when run, and drops any exception it throws so the calling thread
 * carries on.
 */
package com.jalveren.mahjong.game;

final class TableUpdateRunnable implements Runnable
{
	final Open_Table table;

	TableUpdateRunnable(Open_Table paramOpen_Table)
	{
		this.table = paramOpen_Table;
	}

	public final void run()
	{
		try
		{
			Open_Table.loginSdk();
		}
		catch (Exception e)
		{

		}

	}
}
