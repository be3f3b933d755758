/*
 * Runnable that shows the app's not-enough-space toast, resolving the message from the reader's
 * string resources and passing the reader as the context.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.util.BPlusCApp;

/**
 * 空间大小不足的时候
 */
class SpaceNotEnoughRunnable implements Runnable {

	SpaceNotEnoughRunnable(final BookReader reader){
		this.reader = reader;
	}
	
    public void run(){
    	BPlusCApp.showSpaceNotEnoughToast(
                reader.getString(ResourceConfig
                        .getStringResource("download_notenough_space")),
                reader);
    }
    private final BookReader reader;
};
