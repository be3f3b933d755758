package com.dalroro.android.common.utils;

/**
 * 自定义Handler接口
 * (用于返回结果)
 */
public interface MyHandler {

	//返回成功，出错或显示列表页面等结果，调用该方法
	void finish();

	//不执行任何动作，直接退出
	void quit();

	/**
	 * Hands a result object to the implementer.
	 */
	void setResult(Object dat);

}
