/*
 * Describes one fetch for CommonContentManager: url, type (0 for network, anything else for
 * classpath), and the byte range given by offset and length.
 */
package com.obletec.bplusc.reader;

/**
 *用于阅读器资源读取
 */
public class CommonResData {

    public int type;
    public String url;
    public int offset;
    public int length;

    /**
     * Stays 0 when the four-argument constructor is used.
     */
    public int lodingStatus = 0;
    
    public CommonResData(String url, int type, int offset, int length) {
        this.url = url;
        this.type = type;
        this.offset = offset;
        this.length = length;
    }
    
    public CommonResData(String url, int type, int offset, int length, int lodingStatus) {
        this.url = url;
        this.type = type;
        this.offset = offset;
        this.length = length;
        this.lodingStatus = lodingStatus;
    }
    
}
