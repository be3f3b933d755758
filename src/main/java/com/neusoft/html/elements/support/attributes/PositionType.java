/*
 * One enum serves both text alignment and image placement values.
 */
package com.neusoft.html.elements.support.attributes;

/**
 * 位置类型：文本对齐方式及图片的放置方式
 */
public enum PositionType {
	NORMAL, LEFT, RIGHT, CENTER, BLOCK_LEFT, BLOCK_RIGHT, BLOCK_CENTER, INLINE, FLOAT_LEFT, FLOAT_RIGHT
}
