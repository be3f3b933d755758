/*
 * Fixed names for a native and a remote service, plus two boxed Boolean flags set to true and
 * false.
 */
package com.obletec.bplusc.httpservice.constant;

public class ServiceConst {

	public static final String SERVICE_INTENT_NAME = "com.ixmerex.sdk.httpservice.aidl.NativeService";
	public static final String REMOTE_SERVICE_INTENT_NAME = "com.ixmerex.sdk.httpservice.aidl.RemoteService";
	public static final Boolean mBOOl_DEBUG = true;
	public static final Boolean mBOOl_FOR_TEST = false;

}
