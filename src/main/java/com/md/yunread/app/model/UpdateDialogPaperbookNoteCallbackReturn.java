/*
 * Mutable holder bundling an AlertDialog with the note text and reading-state string, so one
 * object carries all three; each field is null until its setter runs.
 */
package com.md.yunread.app.model;

import android.app.AlertDialog;

public class UpdateDialogPaperbookNoteCallbackReturn {
	private AlertDialog dialog;//对话框
	private String note;//笔记编辑框中的内容
	private String readState;//阅读状态
	
	public UpdateDialogPaperbookNoteCallbackReturn() {
	}
	public AlertDialog getDialog() {
		return dialog;
	}
	public void setDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getReadState() {
		return readState;
	}
	public void setReadState(String readState) {
		this.readState = readState;
	}
	
}
