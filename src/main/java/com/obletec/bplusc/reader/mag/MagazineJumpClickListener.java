/*
 * Click listener on the offline end-of-play dialog that asks the magazine player view to jump with
 * argument 1 and then dismisses the dialog.
 */
package com.obletec.bplusc.reader.mag;

import android.view.View;

class MagazineJumpClickListener implements android.view.View.OnClickListener {
	final MagazineReader reader;
    
    MagazineJumpClickListener(MagazineReader reader) {
		this.reader = reader;
	}

	@Override
    public void onClick(View v) {
            // A null player view skips the jump, but the dialog is still dismissed.
            if (reader.mMagazinePlayerView != null) {
                reader.mMagazinePlayerView.jump(1);
            }
            reader.mShowEndPlayDialogOffline.dismiss();
    }
}
