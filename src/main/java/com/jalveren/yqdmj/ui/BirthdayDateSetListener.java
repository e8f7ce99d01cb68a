/*
 * Formats the date chosen in the picker as year-month-day text, zero-padding the month and day to
 * two digits. It writes that text into the edit screen's birthday field. It then sets the shared
 * profile-changed flag by comparing the text with the stored user value.
 */
package com.jalveren.yqdmj.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.jalveren.mahjong.ApplicationContext;

final class BirthdayDateSetListener implements DatePickerDialog.OnDateSetListener {
	
	final MyselfEdit edit;

	BirthdayDateSetListener(MyselfEdit edit) {
		this.edit = edit;
	}

	@Override
	public final void onDateSet(DatePicker view, int year, int month, int day) {
		view.clearFocus();
		// DatePicker months are zero-based, so the shown month is month+1, and month<9 means a
		// one-digit shown month; month 2 and day 5 give "year-03-05", while month 10 and day 12
		// give "year-11-12".
		if(month<9 && day>=10){
			edit.birthdayText.setText(year+"-"+"0"+(month+1)+"-"+day);
		} else if(month>=9 && day<10){
			edit.birthdayText.setText(year+"-"+(month+1)+"-"+"0"+day);
		} else if(month<9 && day<10){
			edit.birthdayText.setText(year+"-"+"0"+(month+1)+"-"+"0"+day);
		} else if(month>=9 && day>=10){
			edit.birthdayText.setText(year+"-"+(month+1)+"-"+day);
		}
		// The flag is cleared only when the new text equals the value read from
		// userInfo.getDiamonds(); any other result marks the profile changed.
		if (ApplicationContext.userInfo.getDiamonds().equals(edit.birthdayText.getText().toString())) {
			ApplicationContext.profileChanged = false;
		} else {
			ApplicationContext.profileChanged = true;
		}
	}
}
