/*
 * Immutable pair of the first and last page numbers to show.
 */
package com.dalroro.android.common.utils;

/**
 * 页码索引：显示的起始页与结束页
 */
public class PageIndex {

	public final long startindex;
	public final long endindex;

	public PageIndex(long startindex, long endindex) {
		this.startindex = startindex;
		this.endindex = endindex;
	}
}
