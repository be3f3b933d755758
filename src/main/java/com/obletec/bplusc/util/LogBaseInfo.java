/*
 * Plain holder for a log type, error code and web URL; note that the constructor takes them in a
 * different order from the field declarations.
 */
package com.obletec.bplusc.util;

public class LogBaseInfo { 
    
    public String  mWebUrl;
    public String  mErrorCode;
    public String  mLogType;
   
    public LogBaseInfo(String logType, String errorCode, String webUrl) {
        mLogType = logType;
        mErrorCode = errorCode;
        mWebUrl = webUrl;
    }
}
