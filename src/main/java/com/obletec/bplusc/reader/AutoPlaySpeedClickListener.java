/*
 * Handles clicks on the auto-play speed buttons: it checks the clicked button, then passes that
 * button's ButtonType tag to DisplayView's observer, if one is registered.
 */
package com.obletec.bplusc.reader;

import android.view.View;

class AutoPlaySpeedClickListener implements View.OnClickListener {
    final DisplayView displayView;

    AutoPlaySpeedClickListener(final DisplayView displayView) {
        this.displayView = displayView;
    }

    public void onClick(final View v) {
        ButtonType buttontype = (ButtonType) v.getTag();
        displayView.checkAutoPlayModeSelectedButton( (ButtonType) v.getTag() );
        if (displayView.mObserver != null) {
            displayView.mObserver.onCheckAutoPlay(buttontype);
        }
    }

}
