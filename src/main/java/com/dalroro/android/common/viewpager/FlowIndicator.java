package com.dalroro.android.common.viewpager;

/**
 * Indicator driven by a ViewFlow: it receives view-switch events and scroll positions.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * 连接两个对象
	 * @param view
	 */
	public void setViewFlow(ViewFlow view);

	/**
	 * 当view滚动时，监听滚动状态。
	 * @param h
	 * @param v
	 * @param oldh
	 * @param oldv
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);

}
