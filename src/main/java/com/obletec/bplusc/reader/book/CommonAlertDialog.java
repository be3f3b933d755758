/*
 * Static factory for the reader's loading dialog. It builds a CMModelessDialog showing the
 * localized loading_data string, makes it cancelable, and returns it without showing it.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;

import com.obletec.bplusc.app.CMModelessDialog;
import com.obletec.bplusc.app.ResourceConfig;

/**
 * 阅读页面弹出式正常对话框
 * 
 */

public class CommonAlertDialog{
    
	public static CMModelessDialog getLoadingProgressDialog(Context context){
		
		CMModelessDialog loadProgressDialog = new CMModelessDialog(context);
		loadProgressDialog.setMessage(context.getString(ResourceConfig.getStringResource("loading_data")));
    	loadProgressDialog.setCancelable(true);
    	return loadProgressDialog;
	}
	
}
