/*
 * Fetches the registration code on a background thread, passing the first Boolean parameter as the
 * refresh flag to RegCodeService.getRegCode. As the observer, this task ignores every reported
 * error.
 */
package com.obletec.bplusc.drm;

import android.os.AsyncTask;

import com.obletec.bplusc.meb.observer.DrmObserver;

public class UpdateRegCodeTask extends AsyncTask<Boolean, Integer, String> implements DrmObserver{
	protected String doInBackground(Boolean... params) {
		// With no parameter the task yields null, and an exception from the service is printed and
		// also yields null.
		if(params.length < 1) {
			return null;
		} else {
			return getRegCode(params[0]);
		}
	}
	
	private String getRegCode(boolean forceUpdate){
		String returnRegCode = null;
		try {
			returnRegCode = RegCodeService.getInstance().getRegCode(this, forceUpdate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnRegCode;
	}

	@Override
	public void handleError(int error) {
		
	}
}
