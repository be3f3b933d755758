/*
 * Result of one request: status, raw body bytes, HTTP code and returned headers.
 */
package com.obletec.bplusc.drm.model;

public class Response {

    public Request request;
    public String resultcode;
    public int status;
    public byte[] data;
    public int httpResponseCode = 0;
    public String[] backHeads;
    public int sign;
}
