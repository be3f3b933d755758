/*
 * Passes the new light level from the scrollable indicator bar to the reader's lightButtonChecked.
 * The old level and button presses are ignored.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ButtonType;
import com.obletec.bplusc.reader.widget.AbsScrollableIndicatorBar;

class IndicatorScrollObserver implements AbsScrollableIndicatorBar.ScrollChangedObserver
{
    final BookReader bookReader;

    IndicatorScrollObserver(BookReader bookReader)
    {
        this.bookReader = bookReader;
    }

    @Override
    public void notifyButtonPressed(ButtonType type)
    {
    }
    
    @Override
    public void notifyScrollChange(int oldLightStatus, int newLightStatus)
    {
        this.bookReader.lightButtonChecked(newLightStatus);
    }
}
