/*
 * Callback interface for HTTP progress; it declares integer status constants from READY to TIMEOUT
 * and one method that receives a Response.
 */
package com.obletec.bplusc.meb.observer;

import com.obletec.bplusc.drm.model.Response;

public interface HttpObserver {
	
	public final static int READY = 0x0000;
	
	public final static int OK = 0x0001;
	
	public final static int ERROR = 0x0002;
	
	public final static int CANCELED = 0x0003;
	
	public final static int OPEN_FILE = 0x0005;
	
	public final static int RECEIVE_BYTES = 0x0006;
	
	public final static int JUDGE_BREAK = 0x0007;
	
	public final static int BEGINCONN = 0x0008;
	
	public final static int CONNOK = 0x0009;
	
	public final static int SECOK = 0x000a;
	
	public final static int TIMEOUT = 0x000b;
	
	/**
	 * The single callback, which receives the whole Response object.
	 */
	void response(Response res);

}
