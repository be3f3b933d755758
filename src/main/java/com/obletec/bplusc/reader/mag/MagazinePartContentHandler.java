package com.obletec.bplusc.reader.mag;

import android.os.Handler;
import android.os.Message;

/**
 * Unpacks part content results posted to this handler and passes them to the reader.
 */
class MagazinePartContentHandler extends Handler {
    final MagazineReader reader;

    MagazinePartContentHandler(MagazineReader magazinereader) {
        super();
        reader = magazinereader;

    }

    public void handleMessage(Message message) {
        super.handleMessage(message);
        // arg1 travels as a string, what is the result code, and the bundle and obj are passed on
        // unchanged.
        reader.handleResultPartContent(String.valueOf(message.arg1), message.what, message.getData(),
                message.obj);
    }
}
