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
        // The result code travels as a string (subscribeContent4, what 10, sends it in arg2, the
        // others in arg1), what is the request, and the bundle and obj are passed on unchanged.
        reader.handleResultPartContent(String.valueOf(message.what == 10 ? message.arg2 : message.arg1),
                message.what, message.getData(),
                message.obj);
    }
}
