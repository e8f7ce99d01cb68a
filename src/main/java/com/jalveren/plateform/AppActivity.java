/*
 * Activity subclass that leaves the onInitConfig hook empty, so it adds no setup.
 */
package com.jalveren.plateform;

import android.app.Activity;

import com.jalveren.gamesdk.activity.FYActivity;

public class AppActivity extends FYActivity
{
	@Override
	protected void onInitConfig(Activity activity) {
		//在activity中此处复写onInitConfig方法，初始化渠道SDK配置数据
	}
}
