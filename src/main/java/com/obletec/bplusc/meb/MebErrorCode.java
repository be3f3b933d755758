/*
 * Integer status codes 100 to 103 for MEB package errors; FileService sets MEB_BROKEN as its
 * status when opening fails.
 */
package com.obletec.bplusc.meb;

public class MebErrorCode {
	
    /**
     * 文件不存在
    */
    public static final int FILE_NOT_EXIST         = 100;
    
    /**
     * 解析目录出错
    */
    public static final int CANT_PARSE_CHAPTER_LIST= 101;
    
    /**
     * 不能找到目录
    */
    public static final int CANT_FIND_CHAPTER      = 102;
    
    /**
     * MEB包已坏
    */
    public static final int MEB_BROKEN             =103;
}
