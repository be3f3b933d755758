package com.md.yunread.app.widget.view;

// Wheel adapter.
public interface WheelAdapter {

	// 获取项目的总数
	int getItemsCount();

	// 根据索引获取项目
	String getItem(int index);

	// 获取要显示的项目的最大长度
	int getMaximumLength();
}
