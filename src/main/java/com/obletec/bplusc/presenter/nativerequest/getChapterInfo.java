/*
 * GET request that sends up to eight query parameters, in the listed order, each read from the
 * Bundle value of the same name.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * 获取章节内容请求
 */
public class getChapterInfo extends QueryNativeRequest {

	private static final long serialVersionUID = 1L;

	public getChapterInfo() {
		super("catalogId", "contentId", "chapterId", "pageOrder", "offset", "numberOfPages", "pageId", "blockId");
	}
}
