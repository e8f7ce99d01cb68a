/*
 * Returns true as soon as ConnectivityManager reports an active NetworkInfo, without asking
 * whether it is connected. A missing service or no active network both count as offline.
 */
package com.jalveren.yqdmj.share;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil
{
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean b = false;
		if (cm != null)
		{
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null)
			{
				b = true;
			}
		}
		return b;
	}
}
