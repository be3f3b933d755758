/*
 * Describes one DATA segment's index location, length, number and the MebInnerFile index entries
 * it holds.
 */
package com.obletec.bplusc.meb.model;

public class DataSegment {
	/**
	 * DATA段索引的起始地址
	 */
	public int offset;
	
	/**
	 * DATA索引长度
	 */
	public int length;
	
	/**
	 * DATA段段编号
	 */
	public int dataSegID;
	
	/**
	 * 当前DATA段包含的打包文件个数 
	 */
	public int dataFileCount;
	
	/**
	 * 索引条目对象数组
	 */
	public MebInnerFile[] fileIndexArr;
}
