/*
 * GET request carrying only catalogId, contentId and chapterId, in that order.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * 重新获取章节内容请求(用于查询下一章)
 */
public class getReloadChapterInfo extends QueryNativeRequest {

	private static final long serialVersionUID = 1L;

	public getReloadChapterInfo() {
		super("catalogId", "contentId", "chapterId");
	}
}
