/*
 * Key filter for the hint dialog that swallows the search key and lets every other key through.
 */
package com.obletec.bplusc.reader.mag;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Custom {@link android.content.DialogInterface.OnKeyListener} for hint dialog
 * in {@link MagazineReader}.
 *
 */
class HintKeyListener implements DialogInterface.OnKeyListener {
	final MagazineReader reader;
	
	HintKeyListener(MagazineReader reader) {
		this.reader = reader;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true consumes the event; false leaves it to the dialog's default key handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return false;
	}
}
