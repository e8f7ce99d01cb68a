/*
 * First step of a password change, with one field for the old password and back, next and clear
 * buttons handled by OldPasswordClickListener. OldPasswordTextWatcher calls onInputChanged, which
 * shows the clear button while there is text and deletes a trailing typed space with a toast. The
 * static instance is set in onCreate and reset in onDestroy, so other code can reach this screen
 * while it exists.
 */
package com.jalveren.yqdmj.ui;

import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.ToastHelper;

public class ModifyOldPassword extends BaseActivity {

	private ImageButton backButton = null;
	private ImageButton nextButton = null;
	EditText oldPwdInput = null;
	ImageButton clearButton = null;
	private OldPasswordTextWatcher watcher = null;
	public static ModifyOldPassword instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_old_password);
		instance = this;
		// 申明
		backButton = (ImageButton) findViewById(R.id.btn_back);
		nextButton = (ImageButton) findViewById(R.id.btn_next);
		oldPwdInput = (EditText) findViewById(R.id.input_old_pwd);
		clearButton = (ImageButton) findViewById(R.id.btn_clear);

		// 调用监听
		backButton.setOnClickListener(new OldPasswordClickListener(this));
		nextButton.setOnClickListener(new OldPasswordClickListener(this));
		clearButton.setOnClickListener(new OldPasswordClickListener(this));
		watcher = new OldPasswordTextWatcher(this);
		// 添加文本改变事件，看看是否清楚按钮显示
		oldPwdInput.addTextChangedListener(watcher);

	}

	// 输入变化时切换清除按钮的显示，并删掉末尾输入的空格
	static void onInputChanged(ModifyOldPassword activity, Editable editable) {
		// Same rule as ModifyNewPassword but for one field, so no index is needed: only the last
		// character is checked, and the clear button hides once the field is empty.
		if (editable.length() > 0) {
			activity.clearButton.setVisibility(View.VISIBLE);
			int last = editable.length() - 1;
			if (editable.charAt(last) == " ".charAt(0)) {
				editable.delete(last, last + 1);
				ToastHelper.showToastResId(activity.getApplicationContext(), R.string.toast_no_space, 1000);
			}
		} else {
			activity.clearButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		oldPwdInput.removeTextChangedListener(watcher);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
