package com.obletec.bplusc.login;

/**
 * 登录结果监听
 */
public interface LoginListener {

	/**
	 * @param isLoginOk 是否已登录
	 */
	void onLoginFinished(boolean isLoginOk);
}
