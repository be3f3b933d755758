/*
 * Turns the numeric error codes of the DRM services into localized text and shows it as a long
 * Toast. One instance is shared, and each getInstance call swaps in the given Context.
 * showErrString picks a resource name for the code, resolves it through ResourceConfig and reads
 * the text from that Context.
 */
package com.obletec.bplusc.drm;

import android.content.Context;
import android.widget.Toast;

import com.obletec.bplusc.app.ResourceConfig;

public class ShowErrorMessage {
	
	private Context mContext = null;
	private static ShowErrorMessage showErrorMessage = null;
		
	private ShowErrorMessage(Context context){
		mContext = context;
	}
	
	/**
	 * Returns null when getString throws, for example for an unknown id, and showErrString then
	 * shows nothing.
	 */
	private String getErrorString(int id){
		String string = null;
		try {
			string = mContext.getString(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return string;
	}
	
	/**
	 * Because mContext is replaced on every call, the Toast uses the most recent caller's Context,
	 * and the static field keeps that Context reachable.
	 */
	public static ShowErrorMessage getInstance(Context context) {
		if(showErrorMessage == null){
			showErrorMessage = new ShowErrorMessage(context);
		} else {
			showErrorMessage.mContext = context;
		}
		return showErrorMessage;
	}
	
	public void showErrString(int errString) {
		String str = null;
        // Several codes share a message: 2, 8, 90 and 104 all show the parser-failure text, and
        // 100, 101 and 103 show the file-error text. Codes not listed fall back to the
        // unknown-failure text.
        switch (errString) {
        case 1:
            str = getErrorString(ResourceConfig.getStringResource("meb_sale_not_avaliable"));
            break;
        case 2:
            str = getErrorString(ResourceConfig.getStringResource("meb_parser_failed"));
            break;
        case 3:
            str = getErrorString(ResourceConfig.getStringResource("meb_busy"));
            break;
        case 8:
            str = getErrorString(ResourceConfig.getStringResource("meb_parser_failed"));
            break;
        case 90:
            str = getErrorString(ResourceConfig.getStringResource("meb_parser_failed"));
            break;
        case 91:
            str = getErrorString(ResourceConfig.getStringResource("meb_invoke_failed"));
            break;
        case 92:
            str = getErrorString(ResourceConfig.getStringResource("meb_invalid_invokecode"));
            break;
        case 100:
            str = getErrorString(ResourceConfig.getStringResource("meb_file_error"));
            break;
        case 101:
            str = getErrorString(ResourceConfig.getStringResource("meb_file_error"));
            break;
        case 102:
            str = getErrorString(ResourceConfig.getStringResource("meb_cant_find_chapter"));
            break;
        case 103:
            str = getErrorString(ResourceConfig.getStringResource("meb_file_error"));
            break;
        case 104:
            str = getErrorString(ResourceConfig.getStringResource("meb_parser_failed"));
            break;
        case 105:
            str = getErrorString(ResourceConfig.getStringResource("meb_tourist_function_limited"));
            break;
        default:
            str = getErrorString(ResourceConfig.getStringResource("meb_unknown_failed"));
            break;
        }
        if (null != str) {
            Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
        }
	}

}
