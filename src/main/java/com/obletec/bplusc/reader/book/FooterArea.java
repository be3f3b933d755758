/*
 * Declares what a bottom-of-page footer must accept: layout size and margins, a paint, text size,
 * theme, and the values it shows (percent, time, battery level, shared text), plus paint to draw
 * it onto a canvas and clear to drop its state.
 */
package com.obletec.bplusc.reader.book;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface FooterArea {

	/**
	 * 清除
	 */
	public void clear();

	/**
	 * 获得高度
	 */
	public int getHeight();

	/**
	 * 获得宽度
	 */
	public int getWidth();

	/**
	 * 绘制底部区域
	 */
	public void paint(Canvas canvas, boolean isPro);

	/**
	 * 设置电池电量
	 */
	public void setBatteryLevel(int level);


	/**
	 * 设置是否打开底部显示
	 */
	public void setEnable(boolean enable);

	/**
	 * 设置布局比例
	 */
	public void setLayoutScale(int w, int h, float left, float top, float right, float bottom);

	/**
	 * 设置画笔
	 */
	public void setPaint(Paint paint);

	/**
	 * 设置百分比
	 */
	public void setPercent(String percent);

	/**
	 * 设置共享内容
	 */
	public void setShare(String content);

	/**
	 * 设置字体大小
	 */
	public void setTextSize(int size);

	/**
	 * 设置主题
	 */
	public void setTheme(int theme, int color);

	/**
	 * 设置时间
	 */
	public void setTime(String time);

}
