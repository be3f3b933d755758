/*
 * Scroll observer for the brightness bar. It reaches the reader through its owning toolbar
 * observer and forwards each scroll progress percentage to the reader's light handling. Button
 * presses do nothing here.
 */
package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.reader.ButtonType;
import com.obletec.bplusc.reader.widget.AbsScrollableIndicatorBar;

class MagazineBrightScrollObserver implements AbsScrollableIndicatorBar.ScrollChangedObserver {

    final MagazineToolsBarObserver parent;
    
    MagazineBrightScrollObserver(MagazineToolsBarObserver magazinetoolsbarobserver)
    {
        super();
        parent = magazinetoolsbarobserver;
        
    }

    @Override
    public void notifyButtonPressed(ButtonType type)
    {
        
    }

    @Override
    public void notifyScrollChange(int scrollWidth, int progresspercent)
    {
        // Only the progress percentage reaches the reader; the scroll width is dropped.
        parent.reader.lightButtonChecked(progresspercent);
        
    }

}
