/*
 * Callback pair for reporting a local login's outcome: one method for success and one for failure.
 */
package com.obletec.bplusc.bookshelf;

public interface ILocalLoginCallBack {

	public void loginSuccess();
	
	public void loginFailed();
}
