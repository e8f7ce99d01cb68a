/*
 * Listener for the user lookup made after login when no screen name came back. It reads the name
 * from the JSON response, stores it under NAME_KEY, then runs the pending login callback. A
 * malformed response is only logged, and the callback is not run.
 */
package com.jalveren.yqdmj.share;

import org.json.JSONException;
import org.json.JSONObject;

final class UserInfoCallback
implements com.weibo.sdk.android.net.g
{
	UserInfoCallback(WeiboAuth owner)
	{
		this.owner = owner;
	}

	public final void a(com.weibo.sdk.android.l paraml)
	{
	}

	public final void a(String response)
	{
		try
		{
			// optString returns an empty string when the field is absent, and that empty name is
			// stored.
			String screenName = new JSONObject(response).optString(AuthKeys.SCREEN_NAME_JSON_KEY);
			SharedPrefs.getInstance(WeiboAuth.activity).putString(AuthKeys.NAME_KEY, screenName);
			if ((this.owner).callback != null)
				(this.owner).callback.onComplete();
		}
		catch (JSONException exception)
		{
			exception.printStackTrace();
		}
	}
	final WeiboAuth owner;
}
