package com.jalveren.yqdmj.share;

import org.json.JSONException;
import org.json.JSONObject;

final class UserInfoCallback
implements com.weibo.sdk.android.net.g
{
	UserInfoCallback(WeiboAuth paramWeiboAuth)
	{
		this.owner = paramWeiboAuth;
	}

	/**
	 * Errors are ignored, so the waiting callback never completes.
	 */
	public final void a(com.weibo.sdk.android.l paraml)
	{
	}

	public final void a(String paramString)
	{
		try
		{
			// optString returns "" when the field is absent, and that "" is stored.
			String str = new JSONObject(paramString).optString(AuthKeys.SCREEN_NAME_JSON_KEY);
			SharedPrefs.getInstance(WeiboAuth.activity).putString(AuthKeys.NAME_KEY, str);
			if ((this.owner).callback != null)
				(this.owner).callback.onComplete();
		}
		catch (JSONException localJSONException)
		{
			((Exception) localJSONException).printStackTrace();
		}
	}
	final WeiboAuth owner;
}
