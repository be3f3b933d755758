/*
 * Locates one page file by its offset, its length (kept in count) and its source path.
 */
package com.obletec.bplusc.meb.model;

public class PageInfo {
	/**
	 * 页文件偏移量
	 */
    public int offset;
    
    /**
     * 页文件长度
     */
    public int count;
    
    /**
     * 页文件路径
     */
    public String src;

}
