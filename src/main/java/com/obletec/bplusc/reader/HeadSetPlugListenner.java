/*
 * Listens for the platform headset plug broadcast and reports plugged or unplugged to a callback.
 * The constructor registers the receiver right away on the given context. clear() unregisters it
 * and drops the context and callback references.
 */
package com.obletec.bplusc.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class HeadSetPlugListenner extends BroadcastReceiver {

	public static final int HEADSETPLUG_INSERT = 1;
	public static final int HEADSETPLUG_OUT = 0;
	private Context mContext;
	private HeadSetPlugCallBack mCallBack;

	public HeadSetPlugListenner(Context context, HeadSetPlugCallBack callBack) {
		mContext = context;
		mCallBack = callBack;
		IntentFilter filter = new IntentFilter();
		filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
		// The headset plug broadcast is sticky, so registering can deliver the current state at
		// once.
		mContext.registerReceiver(this, filter);
	}

	public void clear() {
		try {
			// Any exception here is caught, including one from a second call after mContext was
			// nulled.
			mContext.unregisterReceiver(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mContext = null;
		mCallBack = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("state")) {
			// A missing or unexpected state falls back to 2 and matches neither branch, so no
			// callback fires. Nothing is reported once clear has nulled mCallBack.
			if (intent.getIntExtra("state", 2) == 0) {
				if (mCallBack != null) {
					mCallBack.handleState(HEADSETPLUG_OUT);
				}

			} else if (intent.getIntExtra("state", 2) == 1) {
				if (mCallBack != null) {
					mCallBack.handleState(HEADSETPLUG_INSERT);
				}
			}
		}
	}

	public interface HeadSetPlugCallBack {
		public void handleState(int state);
	}
}
