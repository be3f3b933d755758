/*
 * Breaks one paragraph of book text into layout blocks. parserParagraph finds img tags with
 * PatternReg.IMAGE and emits a TextBlock for the text between tags and an ImageBlock for each tag.
 * Each ImageBlock goes to processImageBlock, which copies the tag's attributes and, when width or
 * height is missing, reads the picture's size from its src file. The matchers live in static
 * fields that every call overwrites, so this state is shared by all callers.
 */
package com.obletec.bplusc.reader.compose;

import android.graphics.BitmapFactory;

import com.neusoft.text.elements.ImageBlock;
import com.neusoft.text.elements.TextBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串处理类
 * 
 * 
 */
public class StringProcessor {

	/**
	 * Compiled case-insensitively, so <IMG .../> is found too.
	 */
	private static Pattern mMatePattern = Pattern.compile(PatternReg.IMAGE,
			Pattern.CASE_INSENSITIVE);
	
	/**
	 * 正则表达式属性
	 */
	private final static String ATTRIBUTE = "(\\S+)\\s*=['\"\\s]*(\\S*?)['\"\\s]+?";
	/**
	 * 属性模式
	 */
	public static Pattern ATTRIBUTE_PATTERN = Pattern.compile(ATTRIBUTE);
	/**
	 * 属性匹配
	 */
	public static Matcher ATTRIBUTE_MATCHER;

	/**
	 * Reassigned by each parserParagraph call in HTML mode.
	 */
	private static Matcher mMetaMatcher;

	/**
	 * 
	 * 方法说明：判断字符串是否同时包含尖括号
	 * 
	 * @return boolean
	 */
	public static boolean isStringContainAngleBrackets(String tag) {
		// Both brackets may appear anywhere and in either order, so "a>b<" also gives true.
		if (tag.contains("<") && tag.contains(">")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * 方法说明：筛选出HTML标签间的字符，作为 ImageBlock.attr("title")显示
	 * 
	 * @param 无标题之HTML图片标签
	 *            <img class="bpcg30" src="../Images/pcg_239.jpg"
	 *            width="83px" height="149px" ><p class="bpcg07"
	 *            xmlns="">〔世界文学文库〕《飘》［美］玛格丽特·米切尔 </p></img>
	 * @return 显示在图片下面的特定字符串
	 */
	public static String parseDisplayString(String tag) {
		// Takes the text before the first "</", then whatever follows the last ">" within it:
		// "<p>caption</p>" gives "caption". Without any "</", indexOf returns -1 and substring
		// throws StringIndexOutOfBoundsException.
		int startIndex = 0;
		int endIndex = tag.indexOf("</", startIndex);
		String displayString = tag.substring(0, endIndex);
		int stringLength = displayString.length();
		int headIndex = displayString.lastIndexOf(">", stringLength);
		displayString = displayString.substring(headIndex + 1, stringLength);
		return displayString;
	}

	/**
	 * 对段落内容进行解析，分割成文本块，图片块
	 * 
	 * @param objParagraphEntry
	 *            段落对象
	 * @param offset 文本块的起始位置，即段落对象在页面中的Offset（不是段落的原始数据Offset）
	 * @param isHtml 是否识别图片标签
	 * @return 文本块、图片块列表
	 */
	public static List parserParagraph(ParagraphEntry objParagraphEntry, int offset, boolean isHtml) {
		String strParagraph = objParagraphEntry.getContent();
		List imageBlockList = new ArrayList();

		// 段首、段尾标记
		boolean isFromParagraphHead = objParagraphEntry.getIsFromParaHead();
		boolean isToParaEnd = objParagraphEntry.getIsToParaEnd();
		

		// In HTML mode, offset advances by the full source length of each piece, while an image
		// block claims a content length of 1. For "ab<img src=x/>cd" at offset 10: text "ab" sits
		// at 10 with length 2, the image at 12 with length 1, offset then becomes 12+12=24, and
		// text "cd" sits at 24 with length 2.
		if (isHtml) {
			mMetaMatcher = mMatePattern.matcher(strParagraph);
			int nlastMatchIndex = 0;
			String strTrimmed = strParagraph.trim();
			boolean isCompleteImage = false;
			while (mMetaMatcher.find()) {
				int metaStart = mMetaMatcher.start();
				int metaEnd = mMetaMatcher.end();

				String matchContent = mMetaMatcher.group();

				// A paragraph that is only one image, ignoring surrounding space, becomes a single
				// ImageBlock built from the untrimmed paragraph; isCompleteImage then skips the
				// trailing-text step.
				if (matchContent.equals(strTrimmed)) {
					// 该段落只有图片
					ImageBlock objImageBlock = new ImageBlock(strParagraph);
					
					processImageBlock(objImageBlock, matchContent);	
					
					objImageBlock.setOffset(offset);
					objImageBlock.setContentLength(1);
					isCompleteImage = true;
					imageBlockList.add(objImageBlock);
					break;
				}

				// 文本单独成块
				if (nlastMatchIndex != metaStart) {
					int textLength;
					String strTextInfoBlockInfo = strParagraph.substring(
							nlastMatchIndex, metaStart);
					TextBlock objTextBlock = new TextBlock(
							strTextInfoBlockInfo);
					// Only the first text block of a paragraph that starts at its head is marked
					// as the head, and the flag is cleared after that use.
					if (isFromParagraphHead) {
						objTextBlock.setIsParaHeadBlock(true);
						isFromParagraphHead = false;
					} else {
						objTextBlock.setIsParaHeadBlock(false);
					}

					// 计算Text Begin
					textLength = strTextInfoBlockInfo.length();
					objTextBlock.setOffset(offset);
					objTextBlock.setContentLength(textLength);
					offset += textLength;
					// 计算end

					imageBlockList.add(objTextBlock);
				}

				// 解析图片
				int imageLength = matchContent.length();
				ImageBlock objeImageBlock = new ImageBlock(matchContent);
				processImageBlock(objeImageBlock, matchContent);
				// 计算image begin
				objeImageBlock.setOffset(offset);
				objeImageBlock.setContentLength(1);
				imageBlockList.add(objeImageBlock);
				// 计算end
				nlastMatchIndex = metaEnd;
				offset += imageLength;
				
				continue;
			}
			
			// An empty paragraph yields an empty list here, since nothing is found and the length
			// test fails.
			if (nlastMatchIndex < strParagraph.length() && !isCompleteImage) {
				//剩下的全是文本
				String textInfoBlockInfo = strParagraph.substring(nlastMatchIndex);
				int textLength = textInfoBlockInfo.length();
				TextBlock textBlock = new TextBlock(textInfoBlockInfo);
				// 计算Text Begin
				textBlock.setOffset(offset);
				textBlock.setContentLength(textLength);
				offset += textLength;
				// 计算end

				if (isFromParagraphHead && nlastMatchIndex == 0) {
					textBlock.setIsParaHeadBlock(true);
				} else {
					textBlock.setIsParaHeadBlock(false);
				}

				// Only this trailing block carries the end flag, so a paragraph that ends with an
				// image gets no block with it.
				textBlock.setIsParaEndBlock(isToParaEnd);

				imageBlockList.add(textBlock);
			}
		}else{
			//如果不是Html，则不进行图片的识别，整个段落施加css样式
			TextBlock textBlock = new TextBlock(strParagraph,isFromParagraphHead,isToParaEnd);
			textBlock.setOffset(offset);
			textBlock.setContentLength(strParagraph.length());
			imageBlockList.add(textBlock);
		}
		return imageBlockList;
	}
	
	/**
	 * 解析图片标签的属性，缺少宽高时从图片文件读取
	 * 
	 * @param image 图片块
	 * @param matchContent 图片标签
	 * @return 图片块
	 */
	private static ImageBlock processImageBlock(ImageBlock image, String matchContent) {
		// A null block or tag is returned as is, with no attributes read.
		if (image == null || matchContent == null) {
			return image;
		}
		// Each name=value pair becomes an attribute, and the value ends at the first quote or
		// space. So src="a.jpg" width="83px" gives src a.jpg and width 83px, while an unquoted
		// value at the end of the tag with no trailing space is not captured.
		ATTRIBUTE_MATCHER = ATTRIBUTE_PATTERN.matcher(matchContent);
		while (ATTRIBUTE_MATCHER.find()) {
			image.attr(ATTRIBUTE_MATCHER.group(1), ATTRIBUTE_MATCHER.group(2));
		}
		
		//图片处理
		String width = image.attr("width");
		String height = image.attr("height");
		String src = image.attr("src");
		// The size is read only when src is present and width or height is missing; a value
		// already given in the tag is kept.
		if(src != null){
			if(width == null || height == null){
				BitmapFactory.Options minOpts = new BitmapFactory.Options();
				minOpts.inJustDecodeBounds = true;//只测量图片的宽高
				// With inJustDecodeBounds set, no bitmap is returned and only outWidth and
				// outHeight are filled; src is used as a file path exactly as written in the tag.
				BitmapFactory.decodeFile(src, minOpts);
				if(width == null){
					image.attr("width","" + minOpts.outWidth);
				}
				if(height == null){
					image.attr("height", "" + minOpts.outHeight);
				}
			}
		}
		
		return image;
	}

}
