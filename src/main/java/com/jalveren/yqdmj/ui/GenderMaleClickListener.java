/*
 * Handles the male choice in the gender popup. It forces the radio pair to male and writes the
 * male label and isMale=true into the edit screen. It flags a change only when the label differs
 * from edit.gender, then dismisses the popup.
 */
package com.jalveren.yqdmj.ui;

import android.view.View;
import android.widget.RadioButton;

import com.jalveren.mahjong.ApplicationContext;

final class GenderMaleClickListener implements View.OnClickListener {
	
	final MyselfEdit edit;
	private final RadioButton femaleButton;
	private final RadioButton maleButton;

	GenderMaleClickListener(MyselfEdit edit, RadioButton radioButtonMale, RadioButton radioButtonFemale) {
		this.edit = edit;
		this.maleButton = radioButtonMale;
		this.femaleButton = radioButtonFemale;
	}

	@Override
    public final void onClick(View v) {
    	// Both buttons are set by hand so only the male one ends up checked.
    	this.maleButton.setChecked(true);
		this.femaleButton.setChecked(false);
		if (maleButton.isChecked()) {
			edit.sexText.setText("男");
			edit.isMale = true;
		}
		// Choosing the original gender again resets the flag to false.
		if (edit.sexText.getText().toString().equals(edit.gender)) {
			ApplicationContext.profileChanged = false;
		} else {
			ApplicationContext.profileChanged = true;
		}
    	edit.genderPopup.dismiss();
    }
}
