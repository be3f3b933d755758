/*
 * Observer for the font settings bar that sends button presses to the reader's font handling and
 * scroll progress percentages to its light handling.
 */
package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.reader.ButtonType;
import com.obletec.bplusc.reader.widget.AbsScrollableIndicatorBar;

class MagazineScrollObserver implements AbsScrollableIndicatorBar.ScrollChangedObserver {

    MagazineReader reader;

    MagazineScrollObserver(MagazineReader magazinereader) {
        reader = magazinereader;
    }

    @Override
    public void notifyButtonPressed(ButtonType type) {
        reader.fontButtonChecked(type);
    }

    @Override
    public void notifyScrollChange(int scrollWidth, int progresspercent) {
        // The scroll width is ignored and only the percentage is passed on, the same as in the
        // brightness observer.
        reader.lightButtonChecked(progresspercent);
    }

}
