/*
 * Plain holder for one HTTP request: the URL, request type, header lines and the observer that
 * receives the result. Both header setters copy the array they are given, so later changes to the
 * caller's array do not reach the request.
 */
package com.obletec.bplusc.drm.model;

import com.obletec.bplusc.meb.observer.HttpObserver;

public final class Request {
    public static final int GET = 0;    
    
    public String url = null;               // 请求URL
    public int type = GET;                 // URL请求类型 ,GET = 0
    public HttpObserver httpHandler = null;
    public int postType = 0;
    public String[] headInfo = null;            // HTTP请求头
    public String[] needbackHeads = null;       // 需要返回的http回执的内容
    public int responseCode = 0;
    public int sign;

    /**
     * Sets type to 1 and postType to GET (0), then copies headInfo. A null headInfo throws
     * NullPointerException before the constructor returns.
     */
    public Request(String url, String[] headInfo, HttpObserver httpHandler){
        this.url = url;
        this.httpHandler = httpHandler;
        this.postType = GET;
        this.type = 1;
        setHead(headInfo);
    }
    
    /** 设置请求头属性，复制传入的数组*/
    public void setHead(String[] headInfo) {
        this.headInfo = new String[headInfo.length];
        for (int i = 0; i < headInfo.length; i++) {
            this.headInfo[i] = headInfo[i];
        }
    }

    /** 需要的http回执的哪些信息，以Head字段为准，xxxHead:xxxValue*/
    public void setNeedbackHeads(String[] heads) {
        String[] tmpbackheads = new String[heads.length];
        for (int i = 0; i < heads.length; i++) {
            tmpbackheads[i] = heads[i];
        }
        this.needbackHeads = tmpbackheads;
    }
}
