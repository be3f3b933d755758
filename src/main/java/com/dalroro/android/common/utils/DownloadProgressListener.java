/*
 * Callbacks for a download: start with a type and total byte count, progress as a size, then
 * completion.
 */
package com.dalroro.android.common.utils;

public interface DownloadProgressListener {
	public void onDownloadSize(int size);
	public void onDownloadStart(int type, long byteTotal);
	public void onDownloadDone();
}
