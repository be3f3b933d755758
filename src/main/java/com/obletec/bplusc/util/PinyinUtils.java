/*
 * Maps a name to one uppercase initial for shelf grouping: ASCII letters map to themselves,
 * Chinese characters go through pinyin4j (first reading), and everything else maps to "#". The
 * single instance holds the output format, set to uppercase without tones.
 */
package com.obletec.bplusc.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * 书名拼音首字母, 用于书架排序
 */
public class PinyinUtils {

	private static PinyinUtils mInstance;

	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	private PinyinUtils() {
		mFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/**
	 * 初始化拼音库(预先载入拼音对照表)
	 */
	public static void createPinyinLibrary() {
		// Converts one sample character so pinyin4j loads its table now rather than on the first
		// real lookup.
		getInstance().getFirstPinYin("\u4e2d");
	}

	public static synchronized PinyinUtils getInstance() {
		if (mInstance == null) {
			mInstance = new PinyinUtils();
		}
		return mInstance;
	}

	/**
	 * 名称首字的拼音首字母(大写); 字母原样大写; 其他字符及空名称返回"#"
	 */
	public String getFirstPinYin(String name) {
		if (StringUtil.isNullOrEmpty(name)) {
			return "#";
		}
		// Leading spaces are skipped: " abc" gives "A", and an all-space name becomes ' ', which
		// yields "#".
		char first = name.trim().isEmpty() ? ' ' : name.trim().charAt(0);
		if ((first >= 'a' && first <= 'z') || (first >= 'A' && first <= 'Z')) {
			return String.valueOf(Character.toUpperCase(first));
		}
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(first, mFormat);
			if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
				return pinyins[0].substring(0, 1);
			}
		} catch (Exception e) {
			NLog.e("PinyinUtils", e.toString());
		}
		return "#";
	}
}
