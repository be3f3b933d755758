/*
 * Handles the hint dialog's confirm button: it stores the show-hint choice, with a checked box
 * meaning hide, in both the reader flag and preferences, then shows the reader's progress dialog
 * and closes the hint dialog.
 */
package com.obletec.bplusc.reader.mag;

import android.view.View;
import android.widget.CheckBox;

import com.obletec.bplusc.preferences.ReaderPreferences;

/**
 * Custom {@link View.OnClickListener} for confirm button of hint dialog in
 * {@link MagazineReader}.
 *
 */
class HintDialogConfirmListener implements View.OnClickListener {
	final MagazineReader reader;
	
	private final CheckBox hintCheckBox;
	
	HintDialogConfirmListener(MagazineReader reader, 
			CheckBox hintCheckBox) {
		this.reader = reader;
		this.hintCheckBox = hintCheckBox;
	}
	
	@Override
	public void onClick(View v) {
		if (hintCheckBox.isChecked()) {
			reader.mShowHintWindow = false;
			ReaderPreferences.setShowHintWindow(false);
			ReaderPreferences.save();
		} else {
			reader.mShowHintWindow = true;
			ReaderPreferences.setShowHintWindow(true);
			ReaderPreferences.save();
		}
		// Unlike the exit and cancel paths, this one keeps the reader open instead of calling
		// onExitFromReader.
		reader.showProgressDialog();
		reader.mShowHintWindowDialog.dismiss();
	}
}
