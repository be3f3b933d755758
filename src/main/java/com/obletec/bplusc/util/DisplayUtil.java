/*
 * Converts dp to pixels by screen density, rounding positive values: 10 dp at 1.5 gives 15.
 */
package com.obletec.bplusc.util;

import android.content.Context;

/**
 * 屏幕单位换算
 */
public class DisplayUtil {

	/**
	 * dip转换为像素, 四舍五入
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
