/*
 * Click listener for the offline end-of-play dialog. It exits the reader first and then dismisses
 * that dialog, so the exit has already started when the dialog closes.
 */
package com.obletec.bplusc.reader.mag;

import android.view.View;

class MagazineExitClickListener implements android.view.View.OnClickListener {
    final MagazineReader reader;
    
    MagazineExitClickListener(MagazineReader magazinereader) {
		            reader = magazinereader;
	}

	@Override
    public void onClick(View v) {
            reader.onExitFromReader();
            reader.mShowEndPlayDialogOffline.dismiss();
    }
}
