/*
 * Enum with two page kinds; it carries no data or behaviour.
 */
package com.neusoft.html.elements.support.attributes;

/**
 * 页面类型：普通页，整页图片页
 */
public enum PageType {
	NORMAL, IMGPAGE
}
