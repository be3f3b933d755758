/*
 * Broadcast receiver bound to a magazine reader; on receipt it reads the reader's isDestroy flag,
 * takes no action in either case, and returns.
 */
package com.obletec.bplusc.reader.mag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MagazineDestroyReceiver extends BroadcastReceiver
{
	final MagazineReader reader;
	
	MagazineDestroyReceiver(MagazineReader magazinereader)
	{
        super();
		this.reader = magazinereader;
		
	}
	public void onReceive(Context context, Intent intent)
	{
		if (reader.isDestroy) {
			
		}
		return;
	}
}
