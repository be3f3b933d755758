/*
 * Callbacks for a download: start with total and current size, size updates, and completion.
 */
package com.dalroro.android.common.net;

/**
 * 文件下载进度事件监听器
 */
public interface DownloadProgressListener {
	public void onDownloadSize(int size);
	public void onDownloadStart(int fileSize,long curSize);
	public void onDownloadDone();
}
