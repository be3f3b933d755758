/*
 * Pairs a data block ID with the path to that block.
 */
package com.obletec.bplusc.meb.model;

public class DataBlockItem {
	/**
	 * 数据块ID
	 */
	public String blockid;
	
	/**
	 * 数据块路径
	 */
	public String href;
}
