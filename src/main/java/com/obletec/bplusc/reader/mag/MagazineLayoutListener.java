/*
 * Global layout listener that logs each layout pass under the reader's tag and calls start on the
 * toolbar's mComicMigu member every time it fires.
 */
package com.obletec.bplusc.reader.mag;

import android.view.ViewTreeObserver;

import com.obletec.bplusc.util.NLog;

class MagazineLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final MagazineReader reader;

    MagazineLayoutListener(MagazineReader magazinereader) {
        reader = magazinereader;
    }

    @Override
    public void onGlobalLayout() {

        NLog.d(reader.Tag, "onGlobalLayout");
        reader.mToolBar.mComicMigu.start();

    }
}
