/*
 * Flips the hint check box on each click and saves the show-hint preference to match the box's new
 * state, without touching the reader's own mShowHintWindow flag.
 */
package com.obletec.bplusc.reader.mag;

import android.view.View;
import android.widget.CheckBox;

import com.obletec.bplusc.preferences.ReaderPreferences;

/**
 * Custom {@link View.OnClickListener} for the hint check box in
 * {@link MagazineReader}.
 *
 */
class HintCheckBoxClickListener implements View.OnClickListener {
	final MagazineReader reader;
	
	private final CheckBox hintCheckBox;
	
	HintCheckBoxClickListener(MagazineReader reader, 
			CheckBox hintCheckBox) {
		this.reader = reader;
		this.hintCheckBox = hintCheckBox;
	}
	
	@Override
	public void onClick(View v) {
		if (hintCheckBox.isChecked()) {
			hintCheckBox.setChecked(false);
			ReaderPreferences.setShowHintWindow(false);
		} else {
			hintCheckBox.setChecked(true);
			ReaderPreferences.setShowHintWindow(true);
		}
		// Saved once after either branch so the new value persists.
		ReaderPreferences.save();
	}
}
