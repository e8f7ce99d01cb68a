package com.jalveren.yqdmj.share;

import android.text.TextUtils;

public final class WeiboApi
{
	private String accessToken;
	private com.weibo.sdk.android.a_2 token;
	
	public WeiboApi(com.weibo.sdk.android.a_2 token)
	{
		this.token = token;
		if (token != null)
			this.accessToken = token.b();
	}
	
	/**
	 * Every call gets the access token, which stays null when the constructor was given null.
	 */
	private void request(String paramString1, com.weibo.sdk.android.m paramm, String paramString2, com.weibo.sdk.android.net.g paramg)
	{
		paramm.a("access_token", this.accessToken);
		com.weibo.sdk.android.net.a_2.a(paramString1, paramm, paramString2, paramg);
	}

	/**
	 * GET users/show for a single uid.
	 */
	public final void fetchUser(long paramLong,com.weibo.sdk.android.net.g pg)
	{
		com.weibo.sdk.android.m parampm = new com.weibo.sdk.android.m();
		parampm.a("uid", paramLong);
		request("https://api.weibo.com/2/users/show.json", parampm, "GET", pg);
	}

	/**
	 * POST statuses/upload with the status text and the picture path.
	 */
	public final void uploadStatus(String paramString1, String paramString2,com.weibo.sdk.android.net.g paramg)
	{
		com.weibo.sdk.android.m paramm = new com.weibo.sdk.android.m();
		paramm.a("status", paramString1);
		paramm.a("pic", paramString2);
		if (!TextUtils.isEmpty(null))
			paramm.a("long", null);
		if (!TextUtils.isEmpty(null))
			paramm.a("lat", null);
		request("https://api.weibo.com/2/statuses/upload.json", paramm, "POST", paramg);
	}
}
