package com.obletec.bplusc.meb.model;

/**
 * Offsets here locate the META INF segment and the DATA segment index table.
 */
public class FileTypeDesc {
	/**
	 * 介质类型
	 */
	public int mediaType;
	
	/**
	 * META INF 段的起始地址
	 */
	public int metaInfOffset;
	
	/**
	 * Data段索引表的起始地址
	 */
	public int dataSegIndexOffset;
}
