package com.dalroro.android.common.view;

import android.view.View;

/**
 * 列表项中某一部分被点击的监听
 */
public interface OnListItemPartClickListener {

	/**
	 * @param v 被点击的视图
	 * @param item 该行数据
	 * @param position 调用方传入的状态值
	 */
	void onListItemPartClick(View v, Object item, int position);
}
