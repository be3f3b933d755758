package com.neusoft.reader.ui.pageflip;

/**
 * Corner or edge pairs a page curl can start from.
 */
public enum Direction {
	RTANDLB,	// 右上和左下 ┗
	RCANDLC,	// 右中和左中 ⊢
	RBANDLT		// 右下和左上 ┏
}
