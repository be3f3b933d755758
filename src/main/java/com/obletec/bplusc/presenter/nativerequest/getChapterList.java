/*
 * GET request with contentId, start and count, so a page of the list is chosen by its first record
 * and length.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * 获取章节目录请求, 回复由ChapterListRsp_XMLDataParser解析
 */
public class getChapterList extends QueryNativeRequest {

	private static final long serialVersionUID = 1L;

	public getChapterList() {
		super("contentId", "start", "count");
	}
}
