package com.md.yunread.app.widget.view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

// Wheel View adapter.
public interface WheelViewAdapter {

	// 获取项目的总数
	int getItemsCount();

	// 根据数据集中的定位返回视图
	View getItem(int index, View convertView, ViewGroup parent);

	// 返回在滚动过程中显示的空项的视图
	View getEmptyItem(View convertView, ViewGroup parent);

	// 为所有视图注册观察者
	void registerDataSetObserver(DataSetObserver observer);

	// 为所有视图取消注册一个观察者
	void unregisterDataSetObserver(DataSetObserver observer);
}
