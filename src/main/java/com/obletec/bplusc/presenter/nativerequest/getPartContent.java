/*
 * GET request sending seven Bundle values, catalogId through blockId, in order; any missing or
 * null value is left out.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * 获取杂志分段内容请求, 回复为多段(multipart)数据
 */
public class getPartContent extends QueryNativeRequest {

	private static final long serialVersionUID = 1L;

	public getPartContent() {
		super("catalogId", "contentId", "chapterId", "parameters", "version", "pageId", "blockId");
	}
}
