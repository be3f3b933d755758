package com.obletec.bplusc.util;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the device's SMS service, called from the web page's JS bridge. This host has no
 * SMS: nothing is sent, and the page is told so in the JSON reply {"result":"false"}.
 */
public class SMSUtil {

	public SMSUtil(Context context) {
	}

	public String sendSMSWithResponse(Map params) {
		return "{\"result\":\"false\"}";
	}
}
