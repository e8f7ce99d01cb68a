/*
 * Builds Weibo open API calls. Each public method fills a parameter object; request() adds the
 * access token taken from the session and passes the URL, parameters, HTTP method and listener to
 * a_2.a.
 */
package com.jalveren.yqdmj.share;

import android.text.TextUtils;

public final class WeiboApi
{
	private String accessToken;
	private com.weibo.sdk.android.a_2 token;
	
	public WeiboApi(com.weibo.sdk.android.a_2 token)
	{
		this.token = token;
		// A null session leaves accessToken null, and request() still adds that null as
		// access_token.
		if (token != null)
			this.accessToken = token.b();
	}
	
	private void request(String url, com.weibo.sdk.android.m params, String httpMethod, com.weibo.sdk.android.net.g listener)
	{
		params.a("access_token", this.accessToken);
		com.weibo.sdk.android.net.a_2.a(url, params, httpMethod, listener);
	}

	public final void fetchUser(long uid,com.weibo.sdk.android.net.g listener)
	{
		com.weibo.sdk.android.m params = new com.weibo.sdk.android.m();
		params.a("uid", uid);
		// GET users/show.json for the given uid.
		request("https://api.weibo.com/2/users/show.json", params, "GET", listener);
	}

	public final void uploadStatus(String status, String picPath,com.weibo.sdk.android.net.g listener)
	{
		com.weibo.sdk.android.m params = new com.weibo.sdk.android.m();
		params.a("status", status);
		// pic receives the local file path, not image bytes.
		params.a("pic", picPath);
		if (!TextUtils.isEmpty(null))
			params.a("long", null);
		if (!TextUtils.isEmpty(null))
			params.a("lat", null);
		request("https://api.weibo.com/2/statuses/upload.json", params, "POST", listener);
	}
}
