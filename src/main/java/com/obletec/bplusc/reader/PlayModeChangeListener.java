/*
 * Turns a checked-id change in the display-format radio group into the matching button's
 * ButtonType and reports it to DisplayView's observer, if one is registered.
 */
package com.obletec.bplusc.reader;

import android.widget.RadioGroup;

import com.obletec.bplusc.app.ResourceConfig;

class PlayModeChangeListener implements RadioGroup.OnCheckedChangeListener {
    final DisplayView displayView;

    PlayModeChangeListener(DisplayView displayView) {
        this.displayView = displayView;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        ButtonType buttontype = null;
        // Ids are resolved by name on each call and compared with checkedId. An id that matches
        // none of the three, such as the -1 a cleared RadioGroup passes, leaves buttontype null,
        // and that null still goes to the observer.
        if (checkedId == ResourceConfig.getIdResource("reader_display_setting_format_standard")) {
            buttontype = (ButtonType) displayView.mixMode.getTag();
        } else if (checkedId == ResourceConfig.getIdResource("reader_display_setting_format_compact")) {
            buttontype = (ButtonType) displayView.bigPictureMode.getTag();
        } else if (checkedId == ResourceConfig.getIdResource("reader_display_setting_format_loose")) {
            buttontype = (ButtonType) displayView.morePictureMode.getTag();
        }

        if (displayView.mObserver != null) {
            displayView.mObserver.onCheckPlayMode(buttontype);
        }
    }
}
