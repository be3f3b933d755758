package com.md.yunread.app.model;

import android.app.AlertDialog;

/**
 * Holds the edit dialog together with the value entered in it, for a callback to hand back.
 */
public class UpdateDialogCallbackReturn {
	/**
	 * showEditDialog sets the dialog before showing it, and sets value on each button tap before
	 * the callback runs.
	 */
	private AlertDialog dialog;//对话框
	private String value;//编辑框中的内容

	public UpdateDialogCallbackReturn() {
	}

	public AlertDialog getDialog() {
		return dialog;
	}

	public void setDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
