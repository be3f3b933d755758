package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.app.ResourceConfig;

/**
 * ThemeSettingValues 设置主题时用到的资源定义
 *
 */
public class ThemeSettingValues {
	
	/**
	 * backgrounds res ids
	 */
	public static Integer[] mBackResIds = new Integer[] {
			0,
			0,
			ResourceConfig.getDrawableResource("cmcc_reader_bg3"),
			ResourceConfig.getDrawableResource("cmcc_reader_bg5"),
			0,
			0};
	
	/**
	 * Each array is indexed by theme position and must keep six entries in the same order as the
	 * colour names. A 0 here means the theme has no drawable.
	 */
	public static Integer[] mBackNoframeResIds = new Integer[] {
			0,
			0,
			ResourceConfig.getDrawableResource("cmcc_reader_bg3_noframe"),
			ResourceConfig.getDrawableResource("cmcc_reader_bg5_noframe"),
			0,
			0};
	
	/**
	 * backgrounds colors
	 */
	public static Integer[] mBackColors = new Integer[] {
			0xfff9f4f0,     // 淡色 
			0xff485559,     // 竹简 
			0xffd5bba2,     // 格栅 
			0xfffae2e0,     // 雅致 
			0xff090706,     // 暗调 
			0xff1c1c1c}; // 蓝图 
	
	/**
	 * text colors
	 */
	public static Integer[] mTextColors = new Integer[] {
			0xff5b5147,     // 淡色
			0xff949799,     // 竹简
			0xff584332,     // 格栅
			0xff333333,     // 雅致
			0xff50463d,     // 暗调
			0xff6f6f6f}; // 蓝图
	
	/**
	 * These are resolved once, when the class is first loaded.
	 */
	public static Integer[] mOtherTextCntColor = new Integer[] {
		    0xffc8beb5,     // 淡色
			0xff828489,     // 竹简
			0xff82684f,     // 格栅
			0xfffabbbb,     // 雅致
			0xff988c83,     // 暗调
			0xff5b5b5b}; // 蓝图
}
