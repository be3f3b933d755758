/*
 * Two parsing modes a document can be handled with; constants only.
 */
package com.neusoft.html;

/**
 * 文档解析类型
 */
public enum HtmlParseType {
	PARSE_MEB_BOOK, PARSE_NORMAL
}
