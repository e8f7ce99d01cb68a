/*
 * Second step of a password change: the user types a new password twice, and the old one comes in
 * through the "old" extra. Two NewPasswordTextWatcher instances, with index 0 for the upper field
 * and 1 for the lower, call onInputChanged. It toggles each field's clear button and strips a
 * trailing typed space. showLoading and dismissLoading share handler, loadTask and loadingDialog,
 * so dismissLoading can cancel the pending timeout and close the dialog together. A receiver for
 * an account broadcast action is registered in onCreate and removed in onDestroy.
 */
package com.jalveren.yqdmj.ui;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.DialogHelper;
import com.jalveren.mahjong.util.DismissLoadingTask;
import com.jalveren.mahjong.util.ToastHelper;

public class ModifyNewPassword extends BaseActivity {
	private ImageButton backButton = null;
	private ImageButton doneButton = null;
	EditText newPwdInput = null;
	EditText confirmPwdInput = null;
	Button clearUpButton = null;
	Button clearDownButton = null;
	String newPassword = "";
	String oldPassword = "";
	AlertDialog loadingDialog = null;// 加载框
	Handler handler = new Handler();
	DismissLoadingTask loadTask = null;
	private NewPasswordTextWatcher upWatcher = null;
	private NewPasswordTextWatcher downWatcher = null;
	private NewPasswordReceiver receiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_new_password);

		backButton = (ImageButton) findViewById(R.id.btn_back);
		doneButton = (ImageButton) findViewById(R.id.btn_done);
		newPwdInput = (EditText) findViewById(R.id.input_new_pwd_up);
		confirmPwdInput = (EditText) findViewById(R.id.input_new_pwd_down);
		clearUpButton = (Button) findViewById(R.id.btn_clear_up);
		clearDownButton = (Button) findViewById(R.id.btn_clear_down);
		oldPassword = getIntent().getStringExtra("old");
		// A missing "old" extra becomes "", so later code never sees null.
		if (oldPassword == null) {
			oldPassword = "";
		}

		backButton.setOnClickListener(new NewPasswordClickListener(this));
		doneButton.setOnClickListener(new NewPasswordClickListener(this));
		clearUpButton.setOnClickListener(new NewPasswordClickListener(this));
		clearDownButton.setOnClickListener(new NewPasswordClickListener(this));

		// The indexes 0 and 1 select which clear button onInputChanged toggles; any other index
		// changes nothing.
		upWatcher = new NewPasswordTextWatcher(this, 0);
		downWatcher = new NewPasswordTextWatcher(this, 1);

		newPwdInput.addTextChangedListener(upWatcher);
		confirmPwdInput.addTextChangedListener(downWatcher);

		receiver = new NewPasswordReceiver(this, (byte) 0);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalveren.withAccountAndReferrer");
		registerReceiver(receiver, filter);
	}

	// 输入变化时切换清除按钮的显示，并删掉末尾输入的空格
	static void onInputChanged(ModifyNewPassword activity, Editable editable, int index) {
		// Only the last character is checked, so a space elsewhere in the text is kept. Example:
		// "abc " becomes "abc", a 1000 ms toast is shown, and the clear button stays visible. On
		// an empty field, the matching button is hidden.
		if (editable.length() > 0) {
			if (index == 0) {
				activity.clearUpButton.setVisibility(View.VISIBLE);
			} else if (index == 1) {
				activity.clearDownButton.setVisibility(View.VISIBLE);
			}
			int last = editable.length() - 1;
			if (editable.charAt(last) == " ".charAt(0)) {
				editable.delete(last, last + 1);
				ToastHelper.showToastResId(activity.getApplicationContext(), R.string.toast_no_space, 1000);
			}
		} else if (index == 0) {
			activity.clearUpButton.setVisibility(View.GONE);
		} else if (index == 1) {
			activity.clearDownButton.setVisibility(View.GONE);
		}
	}

	// 关闭加载框
	static void dismissLoading(ModifyNewPassword activity) {
		// Removes the pending timeout before dismissing, so it cannot fire after a manual close.
		// The dialog is dismissed only while it is showing.
		activity.handler.removeCallbacks(activity.loadTask);
		if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
			activity.loadingDialog.dismiss();
		}
	}

	// 显示加载框，并安排超时关闭
	static void showLoading(ModifyNewPassword activity) {
		// Each call replaces both the dialog and task fields, so dismissLoading reaches only the
		// latest pair.
		activity.loadingDialog = DialogHelper.showLoadingDialog(activity.getResources().getString(R.string.loading_current), activity);
		activity.loadTask = new DismissLoadingTask(activity.getApplicationContext(), activity.handler, activity.loadingDialog);
		DialogHelper.scheduleTimeout(activity.loadTask, activity.handler);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key to super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the watchers added in onCreate before the receiver is unregistered.
		newPwdInput.removeTextChangedListener(upWatcher);
		confirmPwdInput.removeTextChangedListener(downWatcher);
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
