/*
 * Settings screen showing the avatar, account name and app version, plus public btn_ handlers that
 * open other screens or show toasts. onCreate derives ApplicationContext.accountName from the
 * stored account text, and the handlers and onResume then branch on whether that name is empty.
 * Only the back button gets a listener in code; the btn_ handlers take the clicked View and are
 * not registered here.
 */
package com.jalveren.yqdmj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.mahjong.util.DialogHelper;
import com.jalveren.mahjong.util.FileUtil;
import com.jalveren.mahjong.util.ToastHelper;
import com.jalveren.yqdmj.widget.SystemNotice;

public class SetInfo extends BaseActivity {
	
	private String accountInfo;
	private ImageButton backButton = null;
	private ImageView headImage = null;
	private TextView accountText = null;
	private ImageView accountArrow = null;   
	private ImageLoader infoManager = null;
	private TextView versionText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_info);
		
		infoManager = ImageLoader.getInstance(this.getApplicationContext());
		
		backButton = (ImageButton)findViewById(R.id.btn_back);
		headImage = (ImageView)findViewById(R.id.set_head);
		accountText = (TextView)findViewById(R.id.my_account);
		accountArrow = (ImageView)findViewById(R.id.my_account_arrow);
		versionText = (TextView)findViewById(R.id.version_code);
		
		//判断账号状态,确定显示内容
		accountInfo = FileUtil.readAccount();
		// readAccount's text must be non-null and, when non-empty, must contain a space. The name
		// is everything before the first space, so "alice 123" gives "alice". Text without a space
		// makes indexOf return -1, and substring then throws.
		if (accountInfo.length() > 0) {
			int divider = accountInfo.indexOf(" ");
			ApplicationContext.accountName = accountInfo.substring(0, divider);
		} else {
			ApplicationContext.accountName = "";
		}
		
		// With a name, the row shows it and hides the arrow; with none, the layout's defaults
		// stay.
		if (ApplicationContext.accountName.length() > 0) {
			accountText.setText(ApplicationContext.accountName);
			accountArrow.setVisibility(View.GONE);
		}
		
		versionText.setText("版本号：" + ApplicationContext.versionName + "(" + ApplicationContext.versionCode + ")");
		// The default head is stored back into userInfo, so later calls to getHeadBitmap return it
		// too.
		if (ApplicationContext.userInfo.getHeadBitmap() == null)
			ApplicationContext.userInfo.setHeadBitmap(ApplicationContext.getDefaultHeadBitmap());
		headImage.setImageBitmap(ApplicationContext.userInfo.getHeadBitmap());
		
        backButton.setOnClickListener(new SetInfoClickListener(this));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//判断账号状态,确定显示内容
		if (ApplicationContext.accountName.length() > 0) {
			accountText.setText(ApplicationContext.accountName);
			accountArrow.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	public void btn_card(View view) {
		//点击"我的名片"
		Intent intent = new Intent(this, MyselfCard.class);
		this.startActivity(intent);
	}
	
	public void btn_referrer(View view) {
		//点击"填写推荐人"
		Intent intent = new Intent(this, Referrer.class);
		this.startActivity(intent);
	}
	
	public void btn_account_info(View view) {
		//点击"账号信息"
		if(ApplicationContext.accountName.length() == 0){
			Intent intent = new Intent(this, SetAccountNumber.class);
		    this.startActivity(intent);
		}
	}
	
	public void btn_alter_password(View view) {
		//点击"修改密码"
		if(ApplicationContext.accountName.length() > 0) {
			Intent intent = new Intent(this, ModifyOldPassword.class);
		    this.startActivity(intent);
		}
		else ToastHelper.showToastResId(getApplicationContext(), R.string.app_no_alert_password, 1000);
	}
	
	public void btn_cancel_account(View view) {
		//点击"设置账号"
		if(ApplicationContext.accountName.length() > 0){
			DialogHelper.showPromptDialog(this, this.getResources().getString(R.string.dialog_prompt_exit), 2);
		}
		else{
			Intent intent = new Intent(this, SetAccountNumber.class);
		    this.startActivity(intent);
		}
	}
	
	public void btn_game_broad(View view) {
		//点击"游戏公告"
		Intent intent = new Intent(this, SystemNotice.class);
		this.startActivity(intent);
	}
	
	public void btn_game_rule(View view) {
		//点击"游戏规则"
		ToastHelper.showToastResId(getApplicationContext(), R.string.toast_function_not_open, 1000);
	}
	
	public void btn_explain(View view) {
		//点击"文字说明"
		ToastHelper.showToastResId(getApplicationContext(), R.string.toast_function_not_open, 1000);
	}
	
	public void btn_table_fan(View view) {
		//点击"牌局赔率"
		ToastHelper.showToastResId(getApplicationContext(), R.string.toast_function_not_open, 1000);
	}
}
