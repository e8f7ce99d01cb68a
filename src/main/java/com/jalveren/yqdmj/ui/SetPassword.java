/*
 * Password step of account setup, showing the account name from SetAccountNumber.accountName above
 * two password fields. ApplicationContext.passwordSet is true from onCreate until onDestroy. Each
 * field has its own PasswordTextWatcher, marked 0 for the first field and 1 for the repeat.
 * onPasswordChanged uses that index to show or hide the matching clear button and to drop a
 * trailing space. Four buttons share one click-listener class, and a receiver for the
 * "com.jalveren.withAccountAndReferrer" action lives from onCreate to onDestroy.
 */
package com.jalveren.yqdmj.ui;

import android.app.Service;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.ToastHelper;

public class SetPassword extends BaseActivity {
	private Button previousButton = null;      //设置密码返回按钮
	private Button okButton = null;            //设置密码下一步按钮
	Button clearUpButton = null;               //第一次密码输入框中的清空按钮
	Button clearDownButton = null;             //第二次密码输入框中的清空按钮
	EditText upPasswordEdit = null;    
	EditText downPasswordEdit = null;
	private TextView accountText = null;       //显示输入的账号信息
    private PasswordTextWatcher upWatcher = null;       //监听第一次设置密码的输入情况
    private PasswordTextWatcher downWatcher = null;     //监听第二次重复密码的输入情况
    private SetPasswordReceiver passwordReceiver = null;  
    
    String tempPassword;
    String pendingPassword;
    String confirmedPassword;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_password);
		
		// This is reset to false in onDestroy, so the flag marks the span during which this screen
		// exists.
		ApplicationContext.passwordSet = true;
		
		previousButton = (Button)findViewById(R.id.set_password_previous);
		okButton = (Button)findViewById(R.id.set_password_ok);
		upPasswordEdit = (EditText)findViewById(R.id.up_password);
		downPasswordEdit = (EditText)findViewById(R.id.down_password);
		accountText = (TextView)findViewById(R.id.account_text);
		clearUpButton = (Button)findViewById(R.id.btn_clear_up);
		clearDownButton = (Button)findViewById(R.id.btn_clear_down);
		
		accountText.setText(this.getResources().getString(R.string.set_account_display) + SetAccountNumber.accountName);
		
		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE); 
        inputMethodManager.showSoftInput(upPasswordEdit, InputMethodManager.SHOW_FORCED);
    	inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
    	
	    previousButton.setOnClickListener(new SetPasswordClickListener(this));
	    okButton.setOnClickListener(new SetPasswordClickListener(this));
	    clearUpButton.setOnClickListener(new SetPasswordClickListener(this));
	    clearDownButton.setOnClickListener(new SetPasswordClickListener(this));
	    
	    // The indices 0 and 1 match the which values that onPasswordChanged tests: 0 goes with
	    // clearUpButton and 1 with clearDownButton.
	    upWatcher = new PasswordTextWatcher(this, 0);
	    downWatcher = new PasswordTextWatcher(this, 1);
	    upPasswordEdit.addTextChangedListener(upWatcher);
	    downPasswordEdit.addTextChangedListener(downWatcher);
	    
	    passwordReceiver = new SetPasswordReceiver(this);
	    //注册账号输入的监听器
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("com.jalveren.withAccountAndReferrer");
	    registerReceiver(passwordReceiver, intentFilter);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ApplicationContext.passwordSet = false;
		
		upPasswordEdit.removeTextChangedListener(upWatcher);
		downPasswordEdit.removeTextChangedListener(downWatcher);
		unregisterReceiver(passwordReceiver);
	}

	//根据输入内容显示或隐藏清空按钮, 并去掉输入的空格
	static void onPasswordChanged(SetPassword password, Editable editable, int which) {
		// Only the last character is tested, so a space is removed as soon as it is typed at the
		// end: "ab " becomes "ab" and a toast appears. A which other than 0 or 1 changes no button
		// but still has its trailing space removed.
		if (editable.length() > 0) {
			if (which == 0)
				password.clearUpButton.setVisibility(View.VISIBLE);
			else if (which == 1)
				password.clearDownButton.setVisibility(View.VISIBLE);
			int last = editable.length() - 1;
			if (editable.charAt(last) == " ".charAt(0)) {
				editable.delete(last, last + 1);
				ToastHelper.showToastResId(password.getApplicationContext(), R.string.toast_no_space, 1000);
			}
		} else if (which == 0) {
			password.clearUpButton.setVisibility(View.GONE);
		} else if (which == 1) {
			password.clearDownButton.setVisibility(View.GONE);
		}
	}
}
