/*
 * Builds text paints from the layout context and resolves font-family names to typefaces.
 * createTextpaint reads size, color, weight, style, family and decoration from the context, gets
 * the typeface from getFontFamily and caches the paint on the node. getFontFamily tries the
 * built-in table, then registered local files, then the default name. All state lives in static
 * maps shared by every caller.
 */
package com.neusoft.html.elements.support.font;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.neusoft.fontprovider.AndroidFont;
import com.neusoft.fontprovider.CustomizeFont;
import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.layout.nodes.MebPageEntry;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 字体对象工厂
 *
 */
public class FontFactory {

	//系统所支持的字体类型
	public static final String SYSTEM_BOLD = "bold";

	//使用monospace字体族的字体是一种糟糕的选择，在不同的平台上差异很大。
	public static final String SYSTEM_MONOSPACE = "monospace";
	public static final String SYSTEM_NORMAL = "normal";
	public static final String SYSTEM_SANS = "sans-serif";
	public static final String SYSTEM_SERIF = "serif";

	private static String mDefaultFont = SYSTEM_NORMAL;
	//系统中已经整合好的字体
	private static Map FONTFAMILY_MAP = new HashMap();

	//本地可以提供的字体
	private static Map LOCAL_FONT_MAP = new HashMap();

	static {
		FONTFAMILY_MAP.put(SYSTEM_NORMAL, Typeface.DEFAULT);
		FONTFAMILY_MAP.put(SYSTEM_BOLD, Typeface.DEFAULT_BOLD);
		FONTFAMILY_MAP.put(SYSTEM_SANS, Typeface.SANS_SERIF);
		FONTFAMILY_MAP.put(SYSTEM_SERIF, Typeface.SERIF);
		FONTFAMILY_MAP.put(SYSTEM_MONOSPACE, Typeface.MONOSPACE);
	}

	public static void clear() {
	}

	/**
	 * 获取节点的画笔，没有时按上下文参数创建并缓存到节点上
	 *
	 * @param child         当前节点（在绘制前被调用）
	 * @param context       应用上下文
	 * @param layoutContext 上下文参数容器
	 * @return TextPaint
	 */
	public static CustomizeFont createTextpaint(final MebPageEntry child,
												final Context context, final LayoutContext layoutContext) {
		// A paint already stored for this context is returned unchanged, so later changes to the
		// context's parameters do not reach it.
		CustomizeFont paint = child.getPaint(layoutContext);
		if (paint == null) {


			paint = new AndroidFont(Paint.ANTI_ALIAS_FLAG);

			paint.setDensity(context.getResources().getDisplayMetrics().density);
			final float size = (Float) layoutContext.getParameter(Parameter.BASE_FONT_SIZE).getValue();
			// The final size is relative times base; for example, base 16 and relative 1.5 give
			// 24.
			paint.setTextSize((Float) layoutContext.getParameter(Parameter.FONT_RELATIVE_SIZE).getValue() * size);
			paint.setColorAttribute((FontColor) layoutContext.getParameter(Parameter.FONT_COLOR));
			paint.setFakeBoldText((Boolean) layoutContext.getParameter(Parameter.FONT_WEIGHT).getValue());
			paint.setTextSkewX((Boolean) layoutContext.getParameter(Parameter.FONT_STYLE).getValue() ? -0.3f : 0);
			paint.setTypeface(getFontFamily((String) layoutContext.getParameter(Parameter.FONT_FAMILY).getValue()));
			paint.setUnderlineText((Boolean) layoutContext.getParameter(Parameter.FONT_DECORATION).getValue());
			child.setPaint(layoutContext, paint);

		}
		return paint;
	}

	/**
	 * 根据fontName获取字体
	 *
	 * @param fontName
	 * @return
	 */
	public static Typeface getFontFamily(String fontName) {
		Typeface typeface = null;
		// Names are matched after removing spaces and lowercasing, so "Sans-Serif " finds
		// "sans-serif"; a null name throws NullPointerException.
		fontName = fontName.replaceAll(" ", "");
		fontName = fontName.toLowerCase();
		// 直接从系统已经 创建好  字体的表中取
		if (FONTFAMILY_MAP.containsKey(fontName)) {
			typeface = (Typeface) FONTFAMILY_MAP.get(fontName);
		}
		// 得到本地的 可以提供的字体 从本地上加载字体
		else if (LOCAL_FONT_MAP.containsKey(fontName)) {
			File file = (File) LOCAL_FONT_MAP.get(fontName);
			// A missing file or a failed load leaves typeface null, which ends at Typeface.DEFAULT
			// below rather than at the default font.
			if (file.exists()) {
				typeface = Typeface.createFromFile(file);
				if (typeface != null) {
					FONTFAMILY_MAP.put(fontName, typeface);
				}

			}
		} else {
			// 使用默认字体
			typeface = (Typeface) FONTFAMILY_MAP.get(mDefaultFont);
		}

		if (typeface == null) {
			typeface = Typeface.DEFAULT;
		}
		return typeface;
	}

	public static void parseLocalTTF() {
	}

	/**
	 * 通过key-value删除本地字体
	 *
	 * @param fontName 字体名称，类似sd.ttf
	 */
	public static void removeLocalFont(String fontName) {
		// 进行容错处理
		if (fontName != null) {
			fontName = fontName.replaceAll(" ", "");
			fontName = fontName.toLowerCase();
			// A typeface already loaded from that file stays in the built-in map and keeps being
			// returned.
			LOCAL_FONT_MAP.remove(fontName);
		}
	}

	/**
	 * 设置默认字体
	 *
	 * @param font 默认字体名称
	 */
	public static void setDefaultFont(final String font) {
		// The name is not normalized here or at lookup, so it must exactly equal a key in the
		// built-in map, or lookups fall back to Typeface.DEFAULT.
		mDefaultFont = font;
	}

	/**
	 * 通过key-value设置本地字体
	 *
	 * @param fontName 字体名称，类似sd.ttf
	 * @param file     字体文件 类似c:/sd.ttf
	 */
	public static void setLocalFont(String fontName, final File file) {
		// 进行容错处理
		if (fontName != null && file != null) {
			fontName = fontName.replaceAll(" ", "");
			fontName = fontName.toLowerCase();
			// A later call with the same normalized name replaces the file; a name already in the
			// built-in map is never looked up here.
			LOCAL_FONT_MAP.put(fontName, file);
		}
	}

}
