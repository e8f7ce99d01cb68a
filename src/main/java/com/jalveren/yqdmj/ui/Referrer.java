/*
 * Screen where the user enters a referrer code. onCreate shows a loading dialog with a timeout
 * task, registers a receiver for the "com.jalveren.withAccountAndReferrer" action, and queues a
 * request built from a device identifier. hideLoading clears both the dialog and the timeout, and
 * onDestroy calls it before unregistering the receiver. The back, done and help buttons each get
 * their own ReferrerClickListener bound to this activity.
 */
package com.jalveren.yqdmj.ui;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.mahjong.util.ClientIdentity;
import com.jalveren.mahjong.util.DialogHelper;
import com.jalveren.mahjong.util.DismissLoadingTask;
import com.jalveren.mahjong.util.MacAddressReader;

import java.nio.ByteBuffer;

public class Referrer extends BaseActivity {

	private ImageButton backButton = null;
	ImageButton doneButton = null;
	EditText referrerInput = null;
	AlertDialog loadingDialog = null;
	private TextView explainText = null;                 //推荐奖励说明
	private ImageButton helpButton = null;                 //推荐奖励帮助按钮
	private ReferrerReceiver accountReceiver = null;  
	String referrerCode;
    Handler handler = new Handler();
    DismissLoadingTask loadTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referrer);
		// Resets the shared referrerTime counter each time this screen is created.
		ApplicationContext.referrerTime = 0;
		
		backButton = (ImageButton)findViewById(R.id.btn_back);
		doneButton = (ImageButton)findViewById(R.id.btn_done);
		referrerInput = (EditText)findViewById(R.id.input_referrer);
        explainText = (TextView)findViewById(R.id.referrer_explain);
        helpButton = (ImageButton)findViewById(R.id.referrer_help);
        
        String text = getResources().getString(R.string.referrer_explain);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // The span covers characters 21 to 25 of the explain string, so the resource text must be
        // at least 26 characters long or setSpan throws. SPAN_EXCLUSIVE_INCLUSIVE means text
        // inserted at the span's end also turns yellow.
        builder.setSpan(new ForegroundColorSpan(Color.YELLOW), 21, 26, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        explainText.setText(builder);
		
	    backButton.setOnClickListener(new ReferrerClickListener(this));
	    doneButton.setOnClickListener(new ReferrerClickListener(this));
	    helpButton.setOnClickListener(new ReferrerClickListener(this));
	    
	    showLoading();
	    
	    //注册推广用户码的监听器
	    accountReceiver = new ReferrerReceiver(this);
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("com.jalveren.withAccountAndReferrer");
	    registerReceiver(accountReceiver, intentFilter);
	    
		// The request is queued after the receiver is registered, so the reply is not missed.
		referrerCode = loadReferrerCode();
		ByteBuffer buffer = PacketCodec.buildStringIntRequest(referrerCode, 0);
		ApplicationContext.sendQueue.add(buffer);
	}
	
	static void hideLoading(Referrer referrer) {
		// The timeout task is removed before the dialog is dismissed, so it no longer runs once
		// loading has ended. The null and isShowing checks let this be called whether the dialog
		// was never created or is already closed.
		referrer.handler.removeCallbacks(referrer.loadTask);
		if (referrer.loadingDialog != null && referrer.loadingDialog.isShowing())
			referrer.loadingDialog.dismiss();
	}
	
	final void showLoading() {
		//通过对话框展现目前状态正在加载
		loadingDialog = DialogHelper.showLoadingDialog(
				getResources().getString(R.string.loading_current), this);
		loadTask = new DismissLoadingTask(
				getApplicationContext(), handler, loadingDialog);
		DialogHelper.scheduleTimeout(loadTask, handler);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		hideLoading(this);
		unregisterReceiver(accountReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * Prefers the identifier from ClientIdentity and falls back to the Wi-Fi MAC address from
	 * MacAddressReader.readMacAddress.
	 */
	private String loadReferrerCode() {
		String id = null;
		try {
			ClientIdentity identity = new ClientIdentity(this); 
			id = identity.getDeviceId();
		}
		catch (SecurityException ex) {
			// If the app has no READ_PHONE_STATE permission, it will be in
			// SecurityException. In this case, use Wi-Fi MAC address.
		}
		
		// This is reached both when getDeviceId threw and when it returned null.
		if (id == null) {
			new MacAddressReader();
			id = MacAddressReader.readMacAddress();
		}
		
		return id;
	}

}
