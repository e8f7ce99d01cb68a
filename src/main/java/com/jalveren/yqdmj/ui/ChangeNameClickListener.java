/*
 * Handles clicks on the name-editing screen. The clear button only empties the field. The back
 * button takes the typed name and, if it is not empty, hides the keyboard, sets the shared
 * profileChanged flag by comparing the name with ApplicationContext.editedName, stores the name
 * there and closes the activity. An empty name keeps the screen open and shows a toast instead.
 */
package com.jalveren.yqdmj.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.ToastHelper;

public final class ChangeNameClickListener implements View.OnClickListener {
	final ChangeName activity;

	public ChangeNameClickListener(ChangeName activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		final int id = view.getId();
		switch (id) {
		case R.id.btn_clear:
			// The stored name is left as it is; it changes only when back is pressed with text in
			// the field.
			this.activity.nameEdit.setText("");
			break;
		case R.id.btn_back:
			this.activity.newName = this.activity.nameEdit.getText().toString();
			if (this.activity.newName.length() > 0) {
				View tempView = this.activity.getWindow().peekDecorView();
				InputMethodManager imm = (InputMethodManager) this.activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(tempView.getWindowToken(), 0);
				// This comparison has to run before editedName is overwritten below, or the names
				// would always match and profileChanged would always be false.
				if (ApplicationContext.editedName.equals(this.activity.newName)) {
					ApplicationContext.profileChanged = false;
				} else {
					ApplicationContext.profileChanged = true;
				}
				ApplicationContext.editedName = this.activity.newName;
				this.activity.finish();
			} else {
				ToastHelper.showToastResId(this.activity.getApplicationContext(),
						R.string.toast_name_empty, 1000);
			}
			break;
		}
	}
}
