/*
 * Adapts ErrorDialogCallback so that resendRequest calls onConfirm only when includeResponse is
 * true; when it is false, nothing happens.
 */
package com.obletec.bplusc.layout;

import com.obletec.bplusc.login.ErrorDialogCallback;

/**
 * 错误对话框确认按钮的回调: 用户确认重发时调用onConfirm
 */
public abstract class OnbuttonConfirmListener implements ErrorDialogCallback {

	@Override
	public void resendRequest(boolean includeResponse) {
		if (includeResponse) {
			onConfirm();
		}
	}

	public abstract void onConfirm();
}
