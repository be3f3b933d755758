/*
 * Runs when the hint dialog is cancelled: it turns the check box state into the show-hint setting,
 * writes it to both the reader flag and the saved preferences, and then leaves the reader.
 */
package com.obletec.bplusc.reader.mag;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.obletec.bplusc.preferences.ReaderPreferences;

/**
 * Custom {@link android.content.DialogInterface.OnCancelListener} for hint
 * dialog in {@link MagazineReader}.
 *
 */
class HintCancelListener implements DialogInterface.OnCancelListener {
	final MagazineReader reader;

	private final CheckBox hintCheckBox;
	
	HintCancelListener(MagazineReader reader, 
			CheckBox hintCheckBox) {
		this.reader = reader;
		this.hintCheckBox = hintCheckBox;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// A checked box means stop showing the hint, so the stored flag is always the opposite of
		// the box state.
		if (hintCheckBox.isChecked()) {
			reader.mShowHintWindow = false;
			ReaderPreferences.setShowHintWindow(false);
			ReaderPreferences.save();
		} else {
			reader.mShowHintWindow = true;
			ReaderPreferences.setShowHintWindow(true);
			ReaderPreferences.save();
		}
		reader.onExitFromReader();
	}
}
