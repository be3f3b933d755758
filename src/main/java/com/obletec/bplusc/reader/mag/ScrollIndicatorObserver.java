/*
 * Reacts to the scroll indicator bar moving by jumping the magazine view to a page and updating
 * the reset button.
 */
package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.reader.ButtonType;
import com.obletec.bplusc.reader.widget.AbsScrollableIndicatorBar;
import com.obletec.bplusc.util.NLog;

/**
 * Custom {@link AbsScrollableIndicatorBar.ScrollChangedObserver} for
 * scroll indicator bar in {@link MagazineReader}.
 *
 */
class ScrollIndicatorObserver implements AbsScrollableIndicatorBar.ScrollChangedObserver {
	final MagazineReader reader;
	
	ScrollIndicatorObserver(MagazineReader reader) {
		this.reader = reader;
	}

	@Override
	public void notifyScrollChange(int oldPosition, int newPosition) {

		if(reader.mMagazinePlayerView != null) {
			// The page shown before the jump is saved in mCurPageBak; the view then jumps to
			// oldPosition, not newPosition.
			reader.mCurPageBak = reader.mMagazinePlayerView.getCurPageNum();
			NLog.d(reader.Tag, "page before jump: " + reader.mCurPageBak);
			reader.mMagazinePlayerView.jump(oldPosition);
		}
		if (reader.mScrollBar != null) {
			// Reset is enabled only away from mResetPage: with mResetPage 5, an oldPosition of 5
			// disables it and 7 enables it.
			if (reader.mResetPage != oldPosition) {
				reader.mScrollBar.setRestButtonEnabled(true);
			} else {
				reader.mScrollBar.setRestButtonEnabled(false);
			}
		}
	}

	/**
	 * Button presses on the bar are ignored.
	 */
	@Override
	public void notifyButtonPressed(ButtonType pressedButton) {
	}
}
