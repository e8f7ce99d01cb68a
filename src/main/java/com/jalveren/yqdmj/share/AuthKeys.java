package com.jalveren.yqdmj.share;

/**
 * Weibo app registration, the SharedPrefs keys of the stored session and the keys of the
 * authorisation bundle and user JSON.
 */
final class AuthKeys
{
	static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	static final String REDIRECT_URL = "http://127.0.0.1/weibo/callback";

	static final String TOKEN_KEY = "token";
	static final String EXPIRES_KEY = "expires_time";
	static final String UID_KEY = "uid";
	static final String NAME_KEY = "user_name";
	static final String EXTRA_KEY = "remind_in";

	static final String TOKEN_BUNDLE_KEY = "access_token";
	static final String UID_BUNDLE_KEY = "uid";
	static final String NAME_BUNDLE_KEY = "userName";
	static final String EXPIRES_BUNDLE_KEY = "expires_in";
	static final String EXTRA_BUNDLE_KEY = "remind_in";

	static final String SCREEN_NAME_JSON_KEY = "screen_name";
}
