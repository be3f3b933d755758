package com.obletec.bplusc.reader.book;

/**
 * 分页移动后，需要准备预下载的资源。<br>
 * 实现章节ID和页号。
 */
public class PreparedDownloadElement {
	// 页号。
	public int pageNumber;
	// 章节ID。
	public String chapterID;
	
	/**
	 * 构造函数。
	 *
	 * @param chapterID String 需要载入的章节ID。
	 * @param pageNumber int 需要载入的页号。
	 */
	public PreparedDownloadElement(final String chapterID,
								   final int pageNumber) {
		// Plain holder for a page to prefetch; fields are public and mutable.
		this.pageNumber = pageNumber;
		this.chapterID = chapterID;
	}
}
