package com.neusoft.html.layout;

/**
 * 布局阶段：NONE 未布局，STAGE1 未完成（页满时中断），STAGE2 已完成
 */
public enum LayoutStage {
	/**
	 * The widgets here set whatever stage their layout call is given.
	 */
	NONE, STAGE1, STAGE2
}
