/*
 * Callback interface that receives an integer DRM error code.
 */
package com.obletec.bplusc.meb.observer;

public interface DrmObserver {
	public void handleError(int errorCode);

}
