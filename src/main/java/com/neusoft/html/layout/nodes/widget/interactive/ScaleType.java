/*
 * Placement modes; CNRadioButton reads only CENTER and CENTER_RIGHT and treats the rest as left.
 */
package com.neusoft.html.layout.nodes.widget.interactive;

/**
 * 控件内容（图片、文字）的放置方式
 */
public enum ScaleType {
	CENTER, FIT_CENTER, ALIGN_LEFT, ALIGN_RIGHT, FILL, CENTER_LEFT, CENTER_RIGHT
}
