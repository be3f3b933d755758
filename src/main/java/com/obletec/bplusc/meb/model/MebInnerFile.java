/*
 * Index entry for one packed file, holding its offset and length, the byte count of its name, its
 * compression and billing flags, its certificate ID and its name.
 */
package com.obletec.bplusc.meb.model;

public class MebInnerFile {
	/**
	 * 相对于数据文件索引项起始地址的偏移量
	 */
	public int offset;
	
	/**
	 * 打包文件长度
	 */
	public int length;
	
	/**
	 * 文件名占用的字节数
	 */
	public int nameLength;
	
	/**
	 * 数据压缩
	 */
	public int compress;
	
	/**
	 * 数据是否计费
	 */
	public int billing;
	
	/**
	 * 文件证书ID
	 */
	public String certID;
	
	/**
	 * 文件名
	 */
	public String fileName;

	@Override
	public String toString() {
		// Ends with CRLF, so concatenated entries each print on their own line.
		return "MebInnerFile [offset=" + offset + ", length=" + length
				+ ", nameLength=" + nameLength + ", compress=" + compress
				+ ", billing=" + billing + ", certID=" + certID
				+ ", fileName=" + fileName + "]\r\n";
	}
	
	
}
