package com.jalveren.yqdmj.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One store shared by every caller; each put commits straight away.
 */
public final class SharedPrefs
{
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private static SharedPrefs getInstance;
	
	private SharedPrefs(Context paramContext)
	{
		if ((this.prefs == null) || (this.editor == null))
		{
			try
			{
				this.prefs = paramContext.getSharedPreferences("WEIBO_SDK_DEMO",0);
				this.editor = this.prefs.edit();
				return;
			}
			catch (Exception e)
			{
				return;
			}
		}
	}

	/**
	 * The Context from the first call is kept; later Context arguments are ignored.
	 */
	public static SharedPrefs getInstance(Context paramContext)
	{
		if (getInstance == null)
			getInstance = new SharedPrefs(paramContext);
		return getInstance;
	}

	/**
	 * commit writes synchronously, so the value is saved by the time this returns.
	 */
	public final void putLong(String paramString, long paramLong)
	{
		this.editor.putLong(paramString, paramLong);
		this.editor.commit();
	}

	/**
	 * A key that was never stored reads as 0.
	 */
	public final long getLong(String paramString)
	{
		return this.prefs.getLong(paramString, 0L);
	}

	public final String getString(String paramString1, String paramString2)
	{
		return this.prefs.getString(paramString1, paramString2);
	}

	public final void putString(String paramString1, String paramString2)
	{
		this.editor.putString(paramString1, paramString2);
		this.editor.commit();
	}

	public final void remove(String paramString)
	{
		this.editor.remove(paramString);
		this.editor.commit();
	}
}
