/*
 * GET request that sends fetchRemaining first, then catalogID and the rest in order; Bundle keys
 * must match these names exactly, case included.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * 按页获取章节内容请求, 回复由ChapterInfo2Rsp_XMLDataParser解析
 */
public class getChapterInfo2 extends QueryNativeRequest {

	private static final long serialVersionUID = 1L;

	public getChapterInfo2() {
		super("fetchRemaining", "catalogID", "contentId", "chapterId", "pageOrder", "offset", "pageId", "blockId");
	}
}
