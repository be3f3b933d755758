/*
 * GET request taking catalogId, contentId, blockId and pageId from the Bundle, in that order.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * 获取内容(书籍)详情请求
 */
public class getContentInfo extends QueryNativeRequest {

	private static final long serialVersionUID = 1L;

	public getContentInfo() {
		super("catalogId", "contentId", "blockId", "pageId");
	}
}
