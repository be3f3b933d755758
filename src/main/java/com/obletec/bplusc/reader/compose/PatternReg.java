/*
 * Regular-expression source strings for taking apart HTML book text; they are plain public static
 * strings that callers such as StringProcessor compile.
 */
package com.obletec.bplusc.reader.compose;

/**
 * 
 * 正则表达式
 * 
 */
public class PatternReg {
	/**
	 * The lazy .*? stops at the first "/>", and . does not cross line breaks unless compiled with
	 * DOTALL, so an img tag split over lines is not matched.
	 */
	public static String IMAGE = "(<img.*?/>)";

	public static String CSS = "(<strong>.*?</strong>)" + "|"
			+ "(<span.*?>.*?</span>)" ;

	/**
	 * The final "<b" alternative also matches the start of any tag name beginning with b.
	 */
	public static String TAG_PATTERN_VALID = "(<img)|"
			 
			+ "(<p)|(</p>)|" + "(<div)|(</div>)|"

			+ "(<!--)|(-->)|" // 注释

			+ "(<h1)|(</h1>)|" + "(<h2)|(</h2>)|" + "(<h3)|(</h3>)|"
			+ "(<h4)|(</h4>)|" + "(<h5)|(</h5>)|" + "(<h6)|(</h6>)|" 
								
			+ "(<li>)|(</li>)|" 
			
			+ "(<dt>)|" + "(<dd>)|" 
			
			+ "(<br)|(<br */>)|"
			+ "<b|</b>";

	/**
	 * Matches opening p, div, heading, li, dt and dd tags with or without attributes, whole
	 * comments, self-closing br, both b tags, and span, strong and small tags both opening and
	 * closing.
	 */
	public static String TAG_PATTERN_To_BLANK = "(<p></p>)|(<p>)|(<p\\s+?.*?>)|"// 段落

			+ "(<!--.*?-->)|"// 注释
			+ "(<br\\s*?/>)|"// 换行

			+ "((<b>)|(</b>))|"// 加粗

			+ "(<div>)|(<div\\s+?.*?>)|"// 块区

			// 标题
			+ "(<h\\d>)|(<h\\d\\s+?.*?>)|"
						 
			+ "(<li>)|(<li\\s+?.*?>)|"
			
			+ "(<dt>)|(<dt\\s+?.*?>)|" + "(<dd>)|(<dd\\s+?.*?>)|"

			// 片段修饰，单独出现时，过滤
			+ "(<span>)|(<span\\s+?.*?>)|(</span>)|"

			// 强调
			+ "(<strong>)|(<strong\\s+?.*?>)|(</strong>)|"

			// 小号字体
			+ "(<small>)|(<small\\s+?.*?>)|(</small>)";
			

	/**
	 * Each closing tag may take one following newline with it, because the longer alternative is
	 * tried first; "</p>\n" matches as one piece.
	 */
	public static String TAG_PATTERN_To_BREAK = "(</p>\n|</p>)|" // 段落
			+ "(<br>)|(<br */>)|" // 单换行
	
			+ "(</div>\n|</div>)|" // 块区

			// 标题
			+ "(</h\\d>\n|</h\\d>)|"

			// 列表
			+ "(</li>\n|</li>)|"

			// 词汇表
			+ "(</dt>\n|</dt>)|(</dd>\n|</dd>)";

	// 图片
	public static String IMAGE_SRC = "<img.*?src\\s*?=\\s*?[\"'](.*?)[\"'](.*?)>";

}
