package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * 下拉刷新监听
 */
public interface PullRefreshListener {
	/** 通知开始下载数据 */
	public void pullRefreshStart();

	/** 通知数据下载完毕 */
	public void pullRefreshFinish(boolean isSuccess);
}
