/*
 * Breaks a text node's characters into positioned character nodes line by line, then lays each
 * finished line out horizontally. Each textLayout overload measures every character with the font,
 * then loops: breakLineExact asks breakLineMax for the most characters that fit between the line's
 * next x and its right margin. It then pulls characters back so English words, ASCII runs and
 * restricted punctuation are not split badly. The kept nodes go into the current LineEntry, and
 * the block container opens the next line until the text is used up or the page is full.
 * parsingLinePosX later shifts a line's nodes for left, right, centre or justified alignment,
 * using word lengths from findIndepedentWords2.
 */
package com.neusoft.html.elements.support.text;

import android.graphics.Paint;

import com.neusoft.fontprovider.CustomizeFont;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.elements.presentation.HtmlTextNode;
import com.neusoft.html.elements.support.attributes.PositionType;
import com.neusoft.html.elements.support.font.FontFactory;
import com.neusoft.html.elements.support.graphic.FontObject;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutInfoImpl;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.BlockContainer;
import com.neusoft.html.layout.nodes.CustomizeNode;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.view.region.Rectangle;
import com.neusoft.text.elements.TextBlock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字排版Helper
 */
public class TextHelper {

	/**
	 * 不可结尾字符 "[“（{【‘《〈「｛("
	 */
	public static final String PUN_NOTEND_CHAR = "[“（{【‘《〈「｛(";

	/**
	 * 不可开头字符 ，。、；：？！）}】…～—’》”,.;:?!．)〉｝］」]
	 */
	public static final String PUN_NOTSTART_CHAR = "，。、；：？！）}】…～—’》”,.;:?!．)〉｝］」]";

	/**
	 * Two full-width ideographic spaces.
	 */
	public static final String TAB_TO_SPACE = "　　";
	/**
	 * 独立词正则表达式: 前导标点与空白 + 单个字符或连续ASCII串 + 后随标点
	 */
	public static final String INDEPEDENT_WORD = "(([“「（{【‘《〈｛(\\x0a\\x0d\\x20\\xa0\\u3000\\ue004\\x00-\\x1f\\x7f-\\x9f]*)((([…─]{2})|([\\x21-\\x7e]+)|(.))?)([，。、；：？！）}】」…～—’》”,.;:?!．)〉｝>］]*))\n?";

	/**
	 * Each match is leading opening marks, whitespace and control characters, then optionally a
	 * doubled ellipsis or box-drawing pair, a run of printable ASCII, or one other character, then
	 * trailing closing marks and an optional newline; every part is optional, so the pattern can
	 * match an empty string.
	 */
	public static final Pattern WORD_PATTERN = Pattern.compile(INDEPEDENT_WORD);
	/**
	 * Shared by every findIndepedentWords call, which each replace it with a fresh matcher, so it
	 * holds the most recent one.
	 */
	public static Matcher WORD_MATCHER = null;

	/**
	 * 按字符准确切割排版
	 * 
	 * @return 当前行放入的字符节点
	 */
	public static List breakLineExact(LayoutableNode textblock, char[] text,
									  float[] lineWidth, int offset, int length,
									  float baseLine, float lineHeight, float originalHeight,
									  CustomizeFont font, float lineX, float lineMargin, float basicwidth,
									  float drawY, int charOffset, boolean lineHead,
									  boolean hasChildrenNode) {
		// Null comes back only when text is null or offset is not below length; otherwise the
		// result is breakLineMax's list, possibly shortened.
		List linelist = null;
		if (text != null && length > offset) {
			linelist = breakLineMax(
					textblock,
					text,
					lineWidth,
					offset,
					length,
					baseLine,
					lineHeight,
					originalHeight,
					font,
					lineX, lineMargin, drawY, charOffset, lineHead, hasChildrenNode);

			if (linelist != null && linelist.size() > 0) {
				float basicw = 0;
				int count = linelist.size();
				// lastoffset is the index in text of the first character that did not fit; node j
				// of linelist holds text[offset + j], so text[k]'s node is linelist.get(k -
				// offset).
				int lastoffset = offset + count;
				// 1.末尾预留字符
				if (lastoffset < length && lastoffset > offset) {
					// The next character continues an English word, so walk back to the word's
					// start and move that tail to the next line.
					if (isEnglishChar(text[lastoffset])) {
						int tempcount = 0;
						while (lastoffset > offset
								&& isEnglishChar(text[lastoffset - 1])) {
							lastoffset--;
							tempcount++;
							basicw += ((CustomizeNode) linelist.get(lastoffset
									- offset)).getLayoutInfo().getContentWidth();
						}
						// basicw builds up across every pull-back step below and is checked
						// against basicwidth (twice the text size): with size 16, a tail wider
						// than 32 is not moved and the line is kept at the size breakLineMax gave
						// it. Such a word is split inside.
						if (tempcount > 0 && basicw > basicwidth) {
							return linelist.subList(0, count);
						} else if (count > tempcount) {
							count -= tempcount;
						}
					}
				}
				// 1.末尾预留ASCII字符
				if (lastoffset < length
						&& lastoffset > offset
						&& isAsciiChar(text[lastoffset])) {
					// Same pull-back for a printable ASCII run such as a number or URL; the loop
					// stops before the line's first character, so at least one stays.
					int tempcount = 0;
					while (lastoffset - 1 > offset
							&& isAsciiChar(text[lastoffset - 1])) {
						lastoffset--;
						tempcount++;
						basicw += ((CustomizeNode) linelist.get(lastoffset - offset))
								.getLayoutInfo().getContentWidth();
					}
					if (tempcount > 0 && basicw > basicwidth) {
						return linelist.subList(0, count);
					} else if (count > tempcount) {
						count -= tempcount;
					}
				}
				// If the next line would open with closing punctuation, pull the character before
				// it down too. For "你好。" with "。" not fitting, "好" moves, so "好。" starts the next
				// line; the loop repeats while the new head is still such a mark.
				int tempcount = 0;
				while (lastoffset < length
						&& lastoffset > offset
						&& isPunStartedForbidden(text[lastoffset])) {
					lastoffset--;
					tempcount++;
					basicw += ((CustomizeNode) linelist.get(lastoffset - offset))
							.getLayoutInfo().getContentWidth();
				}
				if (tempcount > 0 && basicw > basicwidth) {
					linelist = linelist.subList(0, count);
					return linelist;
				} else {
					if (count > tempcount) {
						count -= tempcount;
					}
				}
				// 2.开头预留字符
				if (lastoffset < length && lastoffset > offset
						&& isEnglishChar(text[lastoffset])) {
					// After the punctuation pull-back the new line head may be an English letter,
					// so its word is pulled back as well.
					tempcount = 0;
					while (lastoffset - 1 > offset
							&& isEnglishChar(text[lastoffset - 1])) {
						lastoffset--;
						tempcount++;
						basicw += ((CustomizeNode) linelist.get(lastoffset - offset))
								.getLayoutInfo().getContentWidth();
					}
					if (tempcount > 0 && basicw > basicwidth) {
						return linelist.subList(0, count);
					} else if (count > tempcount) {
						count -= tempcount;
					}
				}
				// 3.开头预留字符
				tempcount = 0;
				while (lastoffset < length
						&& lastoffset > offset
						&& isPunEndedForbidden(text[lastoffset - 1])) {
					lastoffset--;
					basicw += ((CustomizeNode) linelist.get(lastoffset - offset))
							.getLayoutInfo().getContentWidth();
					tempcount++;
				}
				if (tempcount > 0 && basicw > basicwidth) {
					linelist = linelist.subList(0, count);
				} else {
					if (count > tempcount) {
						count -= tempcount;
					}
					// subList returns a view of the list that breakLineMax built.
					if (count < linelist.size()) {
						linelist = linelist.subList(0, count);
					}
				}
			}
		}
		return linelist;
	}

	/**
	 * 找一行能装下的最多字符(不计特殊字符)
	 * 
	 * @return 当前行能放入的字符节点
	 */
	public static List breakLineMax(LayoutableNode textblock, char[] text,
									float[] lineWidth, int offset, int length, float baseLine,
									float lineHeight, float originalHeight, CustomizeFont font,
									float lineX, float lineMargin, float drawY, int charOffset,
									boolean lineHead, boolean hasChildrenNode) {
		List linelist = new ArrayList();
		// Fallback width for a character whose measured width is NaN or negative.
		float beforeCharWith = font.getTextSize();
		for (int i = offset; i < length; i++) {
			char character = text[i];
			com.neusoft.html.layout.nodes.Character ch = new com.neusoft.html.layout.nodes.Character(null); // 字符实例
			ch.setText(String.valueOf(character));
			float characterWidth = 0;
			// While lineHead is true, leading whitespace and similar characters take zero width;
			// the first drawable character clears it for the rest of the run.
			if (lineHead && isLineHeadUndrawChar(character)) {
				// 行头不需要绘制字符, 宽度为0
			} else {
				lineHead = false; // 设置为假，进行宽度计算
				if (isControlCharactor(character)) { // 控制字符宽度为0
				} else {
					characterWidth = lineWidth[i];
					// characterWidth != characterWidth is true only for NaN.
					if (characterWidth != characterWidth || characterWidth < 0) {
						characterWidth = beforeCharWith;
					}
				}
			}
			boolean islinetoolong = (lineX + characterWidth > lineMargin);
			if (islinetoolong) {
				// Overflow. An empty line with no other children still takes this one character,
				// so every call on such a line places at least one character; otherwise the list
				// ends here.
				if (linelist.size() <= 0 && !hasChildrenNode) {
					if (characterWidth <= 0) {
						// Zero-width characters are stored as a space.
						character = ' ';
					}
					ch.setCharacter(character);
					LayoutInfo chInfo = new LayoutInfoImpl(ch, character, lineX,
							characterWidth, originalHeight, lineHeight,
							new FontObject(character, 0f, baseLine, font));
					chInfo.setPosY(drawY);
					ch.setLayoutInfo(chInfo);
					// charOffset + i gives the node's offset in the caller's coordinate, such as
					// the chapter offset.
					ch.setOffset(charOffset + i);

					linelist.add(ch);
				}
				return linelist;
			} else {
				if (characterWidth <= 0) {
					character = ' ';
				}
				ch.setCharacter(character);
				LayoutInfo chInfo = new LayoutInfoImpl(ch, character, lineX,
						characterWidth, originalHeight, lineHeight,
						new FontObject(character, 0f, baseLine, font));
				chInfo.setPosY(drawY);
				ch.setLayoutInfo(chInfo);
				ch.setOffset(charOffset + i);
				linelist.add(ch);
				// Only placed characters advance the x position for the next one.
				lineX += characterWidth;
			}
		}
		return linelist;
	}

	/**
	 * Returns the matched text of each word group in order. The last find() is always a
	 * zero-length match at the end of the input, which the remove drops, so an empty string gives
	 * an empty list.
	 */
	public static ArrayList findIndepedentWords(String charString) {
		ArrayList indepedentWords = new ArrayList();
		WORD_MATCHER = WORD_PATTERN.matcher(charString);
		while (WORD_MATCHER.find()) {
			indepedentWords.add(WORD_MATCHER.group());
		}
		indepedentWords.remove(indepedentWords.size() - 1);
		return indepedentWords;
	}

	/**
	 * Like findIndepedentWords but records each group's length in characters. Those lengths add up
	 * to the input's length for text the pattern covers, which parsingLinePosX relies on to map
	 * groups onto line nodes.
	 */
	public static ArrayList findIndepedentWords2(String charString) {
		ArrayList indepedentWords = new ArrayList();
		WORD_MATCHER = WORD_PATTERN.matcher(charString);
		while (WORD_MATCHER.find()) {
			int wordlength = WORD_MATCHER.end() - WORD_MATCHER.start();
			indepedentWords.add(wordlength);
		}
		indepedentWords.remove(indepedentWords.size() - 1);
		return indepedentWords;
	}

	/**
	 * 将行内前count个节点按短句切分, 返回每个短句的字符数
	 * 
	 * @param line
	 * @param count
	 * @return
	 */
	public static ArrayList findIndepedentWords3(List line, int count) {
		ArrayList<Integer> words = new ArrayList<Integer>();
		// A break is allowed between node i-1 and node i unless node i has no width, the previous
		// node cannot end a line, node i cannot start one, or both are below 256. For "中文ab。" with
		// count 5 the result is [1,1,3], because "ab。" stays together. The loop ends only at i + 1
		// == count, so count must be at least 1 and the line must hold count nodes.
		if (count != 1) {
			for (int i = 1, last = 0; ; i++) {
				LayoutInfo chInfo = ((CustomizeNode) line.get(i))
						.getLayoutInfo();
				char before = ((CustomizeNode) line.get(i - 1)).getLayoutInfo()
						.getFakeCharactor();
				char fakeCharactor = chInfo.getFakeCharactor();
				if (!(chInfo.getContentWidth() > 0)
						|| isPunEndedForbidden(before)
						|| isPunStartedForbidden(fakeCharactor)
						|| ((before >= 0 && before < 256) && (fakeCharactor >= 0 && fakeCharactor < 256))) {
					if (i + 1 == count) {
						words.add(i + 1 - last);
						break;
					} else {
						continue;
					}
				} else {
					// Close the group that ended at i-1 and start a new one at i.
					words.add(i - last);
					last = i;
					if (i + 1 == count) {
						words.add(i + 1 - last);
						break;
					} else {
						continue;
					}
				}
			}
		} else {
			words.add(1);
		}
		return words;
	}

	/**
	 * 是否是英文字符
	 * 
	 * @param c
	 * @return
	 */
	public static boolean isEnglishChar(char c) {
		// Only ASCII A–Z and a–z.
		return (c >= 65 && c <= 90) || (c >= 97 && c <= 122);
	}

	/**
	 * 是否是标点符号不能放到行尾的字符,如“（[{
	 */
	public static boolean isPunEndedForbidden(char c) {
		// indexOf makes every character of the constant a member, including the leading '['.
		return PUN_NOTEND_CHAR.indexOf(c) != -1;
	}

	/**
	 * 是否是标点符号不能放到行头的字符,如，。、：）】}!,.;:?)
	 */
	public static boolean isPunStartedForbidden(char c) {
		// The trailing ']' of the constant counts as a member too.
		return PUN_NOTSTART_CHAR.indexOf(c) != -1;
	}

	/**
	 * 是否是控制字符,不占用绘制宽度
	 */
	public static boolean isControlCharactor(char c) {
		// The C0 (0–31) and C1 (127–159) control ranges.
		return (c >= 0 && c <= 31) || (c >= 0X7F && c <= 0X9F);
	}

	/**
	 * 该字符如果放在行头，不绘制
	 */
	public static boolean isLineHeadUndrawChar(char c) {
		// Covers 0–32, including space, 127–160, including no-break space, plus several further
		// specific characters.
		return (c >= 0 && c <= 32) || (c >= 0X7F && c <= 160) || c == 58904
				|| c == 57361 || c == 57611 || c == 12288 || c == 57348;
	}

	/**
	 * 该字符是ASCII码
	 */
	public static boolean isAsciiChar(char c) {
		// Printable ASCII without the space.
		return c >= 33 && c <= 126;
	}

	/**
	 * 排版每行的绘制位置
	 * 
	 * @param pageEntry
	 * @param currentLine
	 * @param textLayoutInfo
	 * @param plainString
	 */
	public static void parsingLinePosX(MebPageEntry pageEntry,
			LineEntry currentLine, LayoutInfo textLayoutInfo,
			String plainString) {
		// Nothing is moved unless both the line and the text layout info exist.
		if (currentLine == null || textLayoutInfo == null) {
			return;
		}
		List childrenToDraw = currentLine.getChildrenToDraw();
		float startPosX = textLayoutInfo.getPosX();
		float lineWidth = textLayoutInfo.getLayoutWidth();
		float rightLimit = startPosX + lineWidth;
		float singleSpace = 0;
		PositionType indent = textLayoutInfo.getPositionType();
		LayoutContext context = currentLine.getLayoutContext();
		float maxSpace = 0;
		try {
			// Justified gaps are capped at twice the base font size; if that parameter cannot be
			// read, maxSpace stays 0 and any positive gap is dropped.
			maxSpace = (Float) context.getParameter(Parameter.BASE_FONT_SIZE).getValue();
			maxSpace *= 2;
		} catch (Exception e) {
		}
		if (childrenToDraw != null) {
			int size = childrenToDraw.size();
			if (size > 0) {
				// Trailing blanks are removed first so the last child read below marks the real
				// used width.
				currentLine.trimEnd(); // 将目前为止，所有行尾空白字符不计算空间，调此方法去除，重新计算宽度
				boolean emptyEnd = true;
				CustomizeNode lastChildNode = (CustomizeNode) childrenToDraw
						.get(childrenToDraw.size() - 1);
				LayoutInfo nodeInfo = lastChildNode.getLayoutInfo();
				float xpos = nodeInfo.getPosX();
				float contentWidth = xpos + nodeInfo.getContentWidth();
				// offsetRight is the width used from the line's start to the last child's right
				// edge.
				float offsetRight = contentWidth - startPosX;
				ArrayList sortedWords;
				sortedWords = findIndepedentWords2(plainString);
				int sortedWordSize = sortedWords.size();
				int lastCount = sortedWordSize - 1;
				int step = (Integer) sortedWords.get(lastCount);
				// Check whether any node of the last word group has width; if none do, that group
				// is a blank tail and gets no gap.
				while (step > 0) {
					if (((CustomizeNode) childrenToDraw.get(size - step))
							.getLayoutInfo().getContentWidth() > 0) {
						emptyEnd = false;
						break;
					} else {
						step--;
					}
				}

				if (emptyEnd) {
					sortedWordSize--;
				}

				int writelength = 0;
				switch (indent) {
				case LEFT:
					singleSpace = 0;
					break;
				case RIGHT:
					startPosX += lineWidth - offsetRight;
					singleSpace = 0;
					break;
				case CENTER:
					startPosX += (lineWidth - offsetRight) / 2;
					singleSpace = 0;
					break;
				default:
					// Justify: share the free width across the gaps between groups. Example: width
					// 300, used 270, 7 groups gives 30 / 6 = 5 per gap.
					if (sortedWordSize > 1) {
						singleSpace = (lineWidth - offsetRight)
								/ (sortedWordSize - 1);
					} else {
						singleSpace = 0;
					}

					// 间距过大或为负时不做两端对齐
					if (singleSpace > maxSpace || singleSpace < 0) {
						singleSpace = 0;
					}
					break;
				}
				float parentTop = textLayoutInfo.getPosY();
				float parentBottom = parentTop + textLayoutInfo.getContentHeight();
				float parentBaseLineBottom = parentTop + textLayoutInfo.getBaseLine();
				int currwordcharcount = 0;
				int currround = 0;
				Iterator childIt = childrenToDraw.iterator();
				while (childIt.hasNext()) {
					LayoutableNode node = (LayoutableNode) childIt.next();
					CustomizeNode childNode = (CustomizeNode) node;
					childNode.setParentNode(currentLine);

					// writelength counts nodes placed and currwordcharcount counts the characters
					// of the groups started so far; when they match, a new group begins here.
					if (writelength == currwordcharcount) {
						// No gap goes before the first group or before the blank trailing group.
						if (currround == 0 || (emptyEnd && currround >= sortedWordSize)) {
							startPosX += 0;
						} else {
							startPosX += singleSpace;
						}
						currwordcharcount += (Integer) sortedWords.get(currround);
						currround++;
					}
					LayoutInfo info = node.getLayoutInfo();
					float nodeHeight = info.getContentHeight();
					float oldx = info.getPosX();
					float oldy = info.getPosY();
					// Each node's bottom is placed on the parent's baseline.
					float newy = parentBaseLineBottom - nodeHeight; // 元素底部对齐到基线
					float nodeWidth = info.getContentWidth();
					// Clamp so the node's right edge never passes the line's right limit.
					if (startPosX + nodeWidth > rightLimit) {
						startPosX = rightLimit - nodeWidth;
					}

					node.moveRelative(pageEntry, startPosX - oldx, newy - oldy, 0, 0,
							false, false);

					int numY = (int) info.getPosY();
					int numX = (int) info.getPosX();
					// The max rectangle spans the parent's full height; the min rectangle runs
					// from the node's own top to the parent's bottom.
					Rectangle area = new Rectangle(numX, (int) parentTop, (int) (numX + info.getContentWidth()), (int) parentBottom);
					info.setMaxRectangle(area);
					area = new Rectangle(numX, numY, (int) (numX + info.getContentWidth()), (int) parentBottom);
					info.setMinRectangle(area);

					startPosX += info.getContentWidth();
					writelength++;
				}
			}
		}
	}

	/**
	 * 文字排版
	 * 
	 * @param pageEntry
	 * @param htmlTextNode
	 */
	public static void textLayout(MebPageEntry pageEntry,
			HtmlTextNode htmlTextNode, LayoutInfo derivedLine,
			CustomizeFont font) {
		// Lays out one HTML text node starting at the page's layout pointer, going forward or
		// backward.
		String content = htmlTextNode.text();
		if (content == null || content.length() <= 0) {
			return;
		}
		if (pageEntry.isPageLayoutOver()) {
			return;
		}
		// 判断当前节点的内容长度与指定的布局偏移量大小
		int contentLength = htmlTextNode.getContentLength(); // 当前节点的文字内容长度
		int nodeOffset = htmlTextNode.getOffset(); // 当前节点的文字的起始偏移
		int pointerOffset = pageEntry.getOffsetInChapter(); // 当前布局指定的布局偏移
		int offsetInText = 0; // 实际走到当前节点的哪个位置
		BlockContainer anchor = derivedLine.getBlockContainer(); // 当前所在的块容器
		// Forward layout: the first node reached in the block decides whether the block starts a
		// paragraph at the pointer.
		if (pageEntry.getLayoutOrder()) { // 如果是顺序布局，得到重叠的部分。
			if (!anchor.isParaHeadConfirmed()){
				if (pointerOffset == nodeOffset){
					anchor.setIsParaHead(true);
					anchor.setIsParaHeadConfirmed(true);
				} else if (pointerOffset >= nodeOffset + contentLength) {
					anchor.setIsParaHead(false);
					anchor.setIsParaHeadConfirmed(true);
					return;
				} else if (pointerOffset >= nodeOffset){
					anchor.setIsParaHead(false);
					anchor.setIsParaHeadConfirmed(true);
				}
			}
			if (pointerOffset >= nodeOffset + contentLength) {
				return;
			}
			// Example: nodeOffset 100, length 50, pointer 120 gives offsetInText 20, so characters
			// 20–49 are laid out. Nodes after the pointer start at 0.
			offsetInText = Math.max(pointerOffset - nodeOffset, 0);
		} else {
			// Backward layout only covers text before the pointer, so nodes that start at or after
			// it are skipped.
			if (pointerOffset <= nodeOffset) {
				return;
			}
			// 往前排版时指定偏移可能正好在元素的末尾
			if (pointerOffset == nodeOffset + contentLength) {
				offsetInText = 0;
			} else if (pointerOffset > nodeOffset + contentLength) {
				offsetInText = 0;
			} else {
				if (!anchor.isParaEndConfirmed()) {
					anchor.setIsParaEnd(false);
					anchor.setIsParaEndConfirmed(true);
				}
				// Pointer inside the node: only characters before it are laid out. Example:
				// nodeOffset 100, pointer 130 gives contentLength 30, covering characters 0–29.
				// The block is also marked as not ending its paragraph here.
				offsetInText = pointerOffset - nodeOffset;
				contentLength = offsetInText;
				offsetInText = 0;
			}
		}
		LayoutInfo blockInfo = anchor.getLayoutInfo(); // 得到当前所在的block的布局信息
		LayoutContext lineContext = anchor.getLayoutContext();
		LineEntry currentLine = null; // 当前绘制的行
		LayoutInfo currentLineInfo = null; // 当前绘制行的信息
		LayoutableNode lastLine = anchor.endLastBlock(pageEntry, false, false); // 取block主线的最后一项：应该是行
		if (lastLine != null && lastLine instanceof LineEntry) {
			currentLine = (LineEntry) lastLine;
			currentLineInfo = currentLine.getLayoutInfo();
			// A last line that is still at LayoutStage.NONE is reused; otherwise a new line
			// starting at this node's offset is created and handed to lineBreaking.
			if (currentLineInfo.getLayoutStage() != LayoutStage.NONE) { // 判断行是否已经计算高度
				currentLineInfo = new LayoutInfoImpl(pageEntry); // 创建行信息
				currentLine = new LineEntry(currentLineInfo, nodeOffset + offsetInText);
				currentLineInfo.setOwner(currentLine);
				anchor.lineBreaking(pageEntry, blockInfo, lineContext, htmlTextNode, currentLine, currentLineInfo, false);
			}
		} else {
			currentLineInfo = new LayoutInfoImpl(pageEntry); // 创建行信息
			currentLine = new LineEntry(currentLineInfo, nodeOffset + offsetInText);
			currentLineInfo.setOwner(currentLine);
			anchor.lineBreaking(pageEntry, blockInfo, lineContext, htmlTextNode, currentLine, currentLineInfo, false);
		}

		// 开始真正的文字排版
		LayoutContext context = htmlTextNode.getLayoutContext();
		CustomizeFont textPaint = font; // 字体帮助类
		if (textPaint == null) {
			textPaint = FontFactory.createTextpaint(pageEntry, HtmlViewer
					.getInstance().getApplication(), context);
		}
		// 文字的高度和基线位置
		Paint.FontMetrics fontmetrics = textPaint.getFontMetrics();
		float textSize = textPaint.getTextSize();
		// ascent is negative, so this is the full text height. baseLineY works out to -ascent, the
		// distance from the top to the baseline: ascent -15 and descent 4 give a height of 19 and
		// a baseline of 15.
		float originalLineHeigth = fontmetrics.descent - fontmetrics.ascent;
		float lineHeigth = fontmetrics.descent;
		float basicwidth = textSize * 2;

		float baseLineY = originalLineHeigth - lineHeigth;

		char[] text = content.toCharArray(); // 将字符串转换为数组，用于计算宽度
		float currentLineMargin = currentLineInfo.getPosX() + currentLineInfo.getLayoutWidth(); // 获得当前行的最右边距
		float[] widths = new float[text.length];
		// getTextWidths fills one width per char, indexed like text.
		textPaint.getTextWidths(content, widths);

		float drawY = currentLineInfo.getPosY();
		// 开始逐行排版， 如果内容偏移已完成或页面偏移完成，则退出排版
		while (offsetInText < contentLength) {
			if (pageEntry.isPageLayoutOver()) {
				break;
			}
			// The line is marked before each breakLineExact pass, and the nodes' x starts at
			// getWillNodesPosX.
			currentLine.mark(); // 标记下游标
			float currentLineX = currentLine.getWillNodesPosX();

			List line = breakLineExact(htmlTextNode, text, widths, // 传入文字和字符排版宽度
					offsetInText, contentLength, // 设置排版的范围
					baseLineY, lineHeigth, originalLineHeigth, textPaint, // 文字的高度和基线位置
					currentLineX, currentLineMargin, basicwidth, // 文字水平排版起点,当前行的最右边距
					drawY,
					nodeOffset, currentLine.isLineHead(),
					currentLine.hasChildrenNode());
			float count = 0;
			if (line != null && line.size() > 0) { // 将排好的文字加入当前行
				count = line.size();
				currentLine.addAll(line);
			}
			// An empty result adds 0, so the same characters are tried again on the fresh line
			// opened below.
			offsetInText = (int) (offsetInText + count);
			if (offsetInText < contentLength) {
				currentLineInfo = new LayoutInfoImpl(pageEntry); // 将当前文字排版的最下一行结束掉，并新建一行
				currentLine = new LineEntry(currentLineInfo, nodeOffset + offsetInText);
				currentLineInfo.setOwner(currentLine);
				// Close the filled line before lineBreaking sets up the next one, then refresh its
				// right margin and y.
				anchor.endLastBlock(pageEntry, true, false);
				anchor.lineBreaking(pageEntry, blockInfo, lineContext, htmlTextNode, currentLine, currentLineInfo, false);
				currentLineMargin = currentLineInfo.getPosX() + currentLineInfo.getLayoutWidth(); // 重设置行最右边距
				drawY = currentLineInfo.getPosY();
			}
		}
	}

	/**
	 * 文字排版
	 *
	 * @param htmlTextNode
	 * @param derivedLine
	 * @param layoutOverOffset
	 */
	public static void textLayout(TextBlock htmlTextNode, LayoutInfo derivedLine, int layoutOverOffset) {
		// Same loop for a plain TextBlock, always from its first character; node offsets are based
		// on layoutOverOffset and line offsets on offsetInText.
		MebPageEntry pageEntry = derivedLine.getPageEntry();
		String content = htmlTextNode.text();
		if (content == null || content.length() <= 0) {
			return;
		}
		// 开始真正的文字排版
		LayoutContext context = htmlTextNode.getLayoutContext();
		if (pageEntry.isPageLayoutOver()) {
			return;
		}
		int contentLength = content.length();
		int offsetInText = 0;
		BlockContainer anchor = derivedLine.getBlockContainer(); // 当前所在的块容器
		LayoutInfo blockInfo = anchor.getLayoutInfo(); // 得到当前所在的block的布局信息
		LayoutContext lineContext = anchor.getLayoutContext();
		LineEntry currentLine = null; // 当前绘制的行
		LayoutInfo currentLineInfo = null; // 当前绘制行的信息
		LayoutableNode lastLine = anchor.endLastBlock(pageEntry, false, false); // 取block主线的最后一项：应该是行
		if (lastLine != null && lastLine instanceof LineEntry) {
			currentLine = (LineEntry) lastLine;
			currentLineInfo = currentLine.getLayoutInfo();
			if (currentLineInfo.getLayoutStage() != LayoutStage.NONE) { // 判断行是否已经计算高度
				currentLineInfo = new LayoutInfoImpl(pageEntry); // 创建行信息
				currentLine = new LineEntry(currentLineInfo, offsetInText);
				currentLineInfo.setOwner(currentLine);
				anchor.lineBreaking(pageEntry, blockInfo, lineContext,
						htmlTextNode, currentLine, currentLineInfo, false);
			}
		} else {
			currentLineInfo = new LayoutInfoImpl(pageEntry); // 创建行信息
			currentLine = new LineEntry(currentLineInfo, offsetInText);
			currentLineInfo.setOwner(currentLine);
			anchor.lineBreaking(pageEntry, blockInfo, lineContext,
					htmlTextNode, currentLine, currentLineInfo, false);
		}

		// This overload always builds its font from the node's layout context.
		CustomizeFont textPaint = FontFactory.createTextpaint(pageEntry, HtmlViewer
				.getInstance().getApplication(), context);
		// 文字的高度和基线位置
		Paint.FontMetrics fontmetrics = textPaint.getFontMetrics();
		float textSize = textPaint.getTextSize();
		float originalLineHeigth = fontmetrics.descent - fontmetrics.ascent;
		float lineHeigth = fontmetrics.descent;
		float basicwidth = textSize * 2;
		float baseLineY = originalLineHeigth - lineHeigth;

		char[] text = content.toCharArray(); // 将字符串转换为数组，用于计算宽度
		float currentLineMargin = currentLineInfo.getPosX()
				+ currentLineInfo.getLayoutWidth(); // 获得当前行的最右边距
		float[] widths = new float[text.length];
		textPaint.getTextWidths(content, widths);

		float drawY = currentLineInfo.getPosY();
		// 开始逐行排版， 如果内容偏移已完成或页面偏移完成，则退出排版
		while (offsetInText < contentLength) {

			if (pageEntry.isPageLayoutOver()) {
				break;
			}

			currentLine.mark(); // 标记下游标
			float currentLineX = currentLine.getWillNodesPosX();
			List line = breakLineExact(htmlTextNode, text, widths, // 传入文字和字符排版宽度
					offsetInText, contentLength, // 设置排版的范围
					baseLineY, lineHeigth, originalLineHeigth, textPaint, // 文字的高度和基线位置
					currentLineX, currentLineMargin, basicwidth, // 文字水平排版起点,当前行的最右边距
					drawY, layoutOverOffset, currentLine.isLineHead(), currentLine.hasChildrenNode());
			float count = 0;
			if (line != null && line.size() > 0) { // 将排好的文字加入当前行
				count = line.size();
				currentLine.addAll(line);
			}
			offsetInText = (int) (offsetInText + count);
			if (offsetInText < contentLength) {
				currentLineInfo = new LayoutInfoImpl(pageEntry); // 将当前文字排版的最下一行结束掉，并新建一行
				currentLine = new LineEntry(currentLineInfo, offsetInText);
				currentLineInfo.setOwner(currentLine);
				anchor.endLastBlock(pageEntry, true, false);
				anchor.lineBreaking(pageEntry, blockInfo, lineContext,
						htmlTextNode, currentLine, currentLineInfo, false);
				currentLineMargin = currentLineInfo.getPosX()
						+ currentLineInfo.getLayoutWidth(); // 重设置行最右边距
				drawY = currentLineInfo.getPosY();
			}
		}
	}
}
