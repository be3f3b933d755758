package com.dalroro.android.common.utils;

/**
 * 屏幕参数与拖动排序的共享状态（DragGridView 使用）
 */
public class DisplayUtils {

	public static int screenWidth;// 屏幕宽度(px)
	public static int screenHeight;// 屏幕高度(px)
	public static float screenDensity;// 屏幕密度

	public static boolean isMove;// 正在拖动
	public static boolean isDelDark;// 拖到删除区域
	public static boolean isChangingPage;// 正在翻页
	public static int curentPage;// 当前页
	public static int countPages;// 总页数
	/**
	 * -1 means no item is marked for deletion.
	 */
	public static int removeItem = -1;// 待删除项
}
