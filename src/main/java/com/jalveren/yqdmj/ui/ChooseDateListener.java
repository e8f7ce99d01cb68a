/*
 * Turns the date picked in a DatePickerDialog into a "yyyy-MM-dd" string, saves it in
 * ForCustomerChoose.keyword and shows it in displayTime. The four branches together cover every
 * mix of a month or day below ten, and each one zero-pads only the parts that need it.
 */
package com.jalveren.yqdmj.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class ChooseDateListener implements DatePickerDialog.OnDateSetListener {
	final ForCustomerChoose activity;

	ChooseDateListener(ForCustomerChoose activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		view.clearFocus();
		// months and days below 10 are padded to two digits
		if (monthOfYear < 9 && dayOfMonth >= 10) {
			this.activity.keyword = new StringBuilder().append(year)
					.append("-0").append(monthOfYear + 1).append("-")
					.append(dayOfMonth)

					.toString();
		}

		else if (monthOfYear >= 9 && dayOfMonth < 10) {
			this.activity.keyword = new StringBuilder().append(year)
					.append("-").append(monthOfYear + 1).append("-0")
					.append(dayOfMonth)

					.toString();
		} else if (monthOfYear < 9 && dayOfMonth < 10) {
			this.activity.keyword = new StringBuilder().append(year)
					.append("-0").append(monthOfYear + 1).append("-0")
					.append(dayOfMonth)

					.toString();
		} 
		
		else if (monthOfYear >= 9 && dayOfMonth >= 10) {
		   this.activity.keyword = new StringBuilder().append(year)
		          .append("-").append(monthOfYear + 1).append("-")
		          .append(dayOfMonth)

		          .toString();
       }
		// Every pair of month and day matches exactly one branch above, so keyword is always
		// freshly set by the time it is shown here.
		this.activity.displayTime.setText(this.activity.keyword);
	}
}
