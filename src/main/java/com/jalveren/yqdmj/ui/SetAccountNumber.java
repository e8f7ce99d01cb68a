/*
 * First step of account setup, where the user types an account name. The field has a text watcher,
 * three buttons share one click-listener class, and a receiver for the
 * "com.jalveren.withAccountAndReferrer" action is registered in onCreate and unregistered in
 * onDestroy. The static instance points at the live screen only between onCreate and onDestroy.
 * The static accountName is read by SetPassword to show the account being set up.
 */
package com.jalveren.yqdmj.ui;

import android.app.Service;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.jalveren.mahjong.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetAccountNumber extends BaseActivity {

    public static SetAccountNumber instance = null;
    
	private Button backButton = null;                
	private Button nextButton = null;                
	Button clearButton = null;    
	EditText accountEdit = null;                     
	private AccountTextWatcher textWatcher = null;
 	private SetAccountNumberReceiver accountReceiver = null;

 	public static String accountName;  //记录账号名称
 	
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_account_number);
		
		instance = this;
		
		backButton = (Button)findViewById(R.id.set_account_back);
		nextButton = (Button)findViewById(R.id.set_account_next);
		clearButton = (Button)findViewById(R.id.btn_clear);
		accountEdit = (EditText)findViewById(R.id.set_account_edit);
		
		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE); 
        // showSoftInput is followed by a forced toggle so the keyboard opens on the account field
        // as the screen appears.
        inputMethodManager.showSoftInput(accountEdit, InputMethodManager.SHOW_FORCED);
    	inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
		
	    backButton.setOnClickListener(new SetAccountNumberClickListener(this));
	    nextButton.setOnClickListener(new SetAccountNumberClickListener(this));
	    clearButton.setOnClickListener(new SetAccountNumberClickListener(this));
	    
		textWatcher = new AccountTextWatcher(this);
		accountEdit.addTextChangedListener(textWatcher);
		
	    //注册账号相关的广播接收器
	    accountReceiver = new SetAccountNumberReceiver(this);
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("com.jalveren.withAccountAndReferrer");
	    registerReceiver(accountReceiver, intentFilter);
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
         
        instance = null;
        
		accountEdit.removeTextChangedListener(textWatcher);
		unregisterReceiver(accountReceiver);
    }
    
    public static boolean isValidEmail (String email) {
        String regex = "^([a-zA-Z0-9_\\.-])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$";
        Pattern p = Pattern.compile (regex);
        Matcher m = p.matcher (email);
        return m.matches ();
    }
}
