package com.obletec.sdk;

/**
 * JS调用客户端的接口
 */
public interface AbsClientCallback {

	/**
	 * @param call 动作名
	 * @param params JSON格式参数
	 * @return 返回给JS的结果
	 */
	String callClient(String call, String params);
}
