/*
 * Wraps one private SharedPreferences file, "WEIBO_SDK_DEMO", in a single process-wide instance;
 * here it holds the Weibo token, uid, expiry, name and extra data. The file is opened with the
 * first Context passed in, and later contexts are ignored. Every put and remove commits
 * synchronously.
 */
package com.jalveren.yqdmj.share;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPrefs
{
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private static SharedPrefs getInstance;
	
	private SharedPrefs(Context context)
	{
		if ((this.prefs == null) || (this.editor == null))
		{
			try
			{
				this.prefs = context.getSharedPreferences("WEIBO_SDK_DEMO",Context.MODE_PRIVATE);
				this.editor = this.prefs.edit();
				return;
			}
			catch (Exception e)
			{
				return;
			}
		}
	}

	public static SharedPrefs getInstance(Context context)
	{
		if (getInstance == null)
			getInstance = new SharedPrefs(context);
		return getInstance;
	}

	public final void putLong(String key, long value)
	{
		this.editor.putLong(key, value);
		// commit writes to disk before returning, unlike apply.
		this.editor.commit();
	}

	public final long getLong(String key)
	{
		// A missing key reads as 0, which checkSession then uses as the expiry.
		return this.prefs.getLong(key, 0L);
	}

	public final String getString(String key, String defaultValue)
	{
		return this.prefs.getString(key, defaultValue);
	}

	public final void putString(String key, String value)
	{
		this.editor.putString(key, value);
		this.editor.commit();
	}

	public final void remove(String key)
	{
		this.editor.remove(key);
		this.editor.commit();
	}
}
