/*
 * Handler that passes each message to the reader's handleResult: arg1 becomes a decimal string
 * result code, what becomes the request code, and obj is passed as is.
 */
package com.obletec.bplusc.reader.mag;

import android.os.Handler;
import android.os.Message;

class MagazineResultHandler extends Handler {
	final MagazineReader reader;
    
    MagazineResultHandler(MagazineReader reader) {
		super();
		this.reader = reader;
		
	}

	public void handleMessage(Message message) {
        super.handleMessage(message);
        reader.handleResult(String.valueOf(message.arg1), message.what, message.obj);
    }
}
