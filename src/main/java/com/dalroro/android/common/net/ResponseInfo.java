/*
 * Mutable holder that a request fills with the server timestamp, text encoding and error codes.
 */
package com.dalroro.android.common.net;

public class ResponseInfo {
	/** 服务器返回值时间戳 */
    public String lastTime;
    
    /** 服务器返回的编码方式，默认为UTF-8*/
    public String encoding = "UTF-8";
    
    /** 网络中断错误码 */
    public int errcode;
    
    /** http基本错误码 */
    public int code = 0;
}
