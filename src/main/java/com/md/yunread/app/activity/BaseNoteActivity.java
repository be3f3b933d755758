/*
 * Abstract base activity that only forwards onCreate; subclasses must implement completeNote to
 * receive a finished note's six string fields.
 */
package com.md.yunread.app.activity;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseNoteActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public abstract void completeNote(String noteCFI,String noteText,String noteMidea,String noteContent,String andDate,String andTime);
}
