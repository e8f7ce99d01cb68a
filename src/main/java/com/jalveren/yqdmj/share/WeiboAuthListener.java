/*
 * Receives login outcomes from the handler set up in WeiboAuth.login. The Bundle overload builds a
 * session from the returned token and expiry string. When that session is valid, it stores the
 * token, uid, expiry and extra data. The name is saved directly when present; otherwise a user
 * lookup by uid saves it and runs the callback later. The no-argument overload logs out and drops
 * the WeiboAuth singleton.
 */
package com.jalveren.yqdmj.share;

import android.os.Bundle;
import android.text.TextUtils;

final class WeiboAuthListener
implements com.weibo.sdk.android.g
{
	WeiboAuthListener(WeiboAuth owner)
	{
		this.owner = owner;
	}

	public final void a()
	{
		WeiboAuth.logout(this.owner.callback);
        // With instance cleared, the next getInstance builds a new WeiboAuth and a new SDK object.
        WeiboAuth.instance=null;
	}

	public final void a(Bundle paramBundle)
	{
		String str1 = paramBundle.getString(AuthKeys.TOKEN_BUNDLE_KEY);
		String str2 = paramBundle.getString(AuthKeys.UID_BUNDLE_KEY);
		String str3 = paramBundle.getString(AuthKeys.NAME_BUNDLE_KEY);
		String str4 = paramBundle.getString(AuthKeys.EXPIRES_BUNDLE_KEY);
		String str5 = paramBundle.getString(AuthKeys.EXTRA_BUNDLE_KEY);
		WeiboAuth.session=new com.weibo.sdk.android.a_2(str1, str4);
		// An invalid session stores nothing and runs no callback.
		if (WeiboAuth.session.a())
		{
			SharedPrefs.getInstance(WeiboAuth.activity).putString(AuthKeys.TOKEN_KEY, str1);
			SharedPrefs.getInstance(WeiboAuth.activity).putString(AuthKeys.UID_KEY, str2);
			// Stores session.d(), not the raw str4 string.
			SharedPrefs.getInstance(WeiboAuth.activity).putLong(AuthKeys.EXPIRES_KEY, WeiboAuth.session.d());
			SharedPrefs.getInstance(WeiboAuth.activity).putString(AuthKeys.EXTRA_KEY, str5);
			if (TextUtils.isEmpty(str3))
			{
				WeiboAuth localWeiboAuth2 = this.owner;
				// A null or non-numeric uid makes parseLong throw NumberFormatException before any
				// lookup.
				long l = Long.parseLong(str2);
				localWeiboAuth2.fetchUserInfo(l);
			}
			else
			{
				SharedPrefs.getInstance(WeiboAuth.activity).putString(AuthKeys.NAME_KEY, str3);
				// Completion runs only if login was given a callback.
				if ((this.owner).callback != null)
					(this.owner).callback.onComplete();
			}
		}
	}

	public final void a(com.weibo.sdk.android.k paramk)
	{
	}

	public final void a(com.weibo.sdk.android.l paraml)
	{
	}

	final WeiboAuth owner;
}
