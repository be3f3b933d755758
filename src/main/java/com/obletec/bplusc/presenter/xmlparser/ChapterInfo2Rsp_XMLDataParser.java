/*
 * Builds a ChapterInfo2Rsp from a chapter-info XML response, read either from a file path or from
 * a byte array. Both public entry points walk the top-level start tags. They fill chapter-level
 * fields directly and hand the ChapterInfo element to handleChapterInfo, which passes PageList,
 * PrevChapter and NextChapter to their own helpers. Every helper advances the same shared parser
 * and returns on its own closing tag, so the caller's loop carries on after that element. After
 * parsing, the chapter's content text is copied into the first page whose order equals pageOrder.
 */
package com.obletec.bplusc.presenter.xmlparser;

import android.util.Xml;

import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp_PageInfo;
import com.obletec.bplusc.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 获取章节信息解析器
 */
public class ChapterInfo2Rsp_XMLDataParser {
	/**
	 *  以文件方式解析XML响应文件
	 * @param chapterFile
	 *            章节内容文件的绝对路径
	 */
	public static ChapterInfo2Rsp parseChapterInfo(String chapterFile) {
		ChapterInfo2Rsp response = null;
		XmlPullParser parser = Xml.newPullParser();
		// A null path returns null without opening any stream.
		if (null == chapterFile) {
			return response;
		}

		FileInputStream fis = null;
		InputStreamReader is = null;
		try {
			fis = new FileInputStream(chapterFile);
			is = new InputStreamReader(fis);

			// The reader is built without a charset, so the file is decoded with the platform
			// default, while parseChapterInfoContent forces UTF-8.
			parser.setInput(is);
			int event_Type;
			event_Type = parser.getEventType();
			// The response is created only after setInput succeeds, so a file that cannot be
			// opened yields null, but a failure later in parsing still returns the partly filled
			// response.
			response = new ChapterInfo2Rsp();
			// Only START_TAG events are acted on; text and end tags are passed over by the next()
			// call at the bottom of the loop.
			while (XmlPullParser.END_DOCUMENT != event_Type) {
				switch (event_Type) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if (tagName.equals("ChapterInfo")) {
						// 解析章节信息
						handleChapterInfo(parser, response);
					} else if (tagName.equals("contentChargeMode")) {
						// 文章内容计费模式
						response.contentChargeMode = parser.nextText();
					} else if (tagName.equals("isFinished")) {
						// 是否已完本
						response.isFinished = parser.nextText();
					} else if (tagName.equals("description")) {
						// 章节描述信息
						response.description = parser.nextText();
					} else if(tagName.equals("isMixed")){
						// 文章混排类型
						response.isMixed = StringUtil.parseInt(parser.nextText());
					}
					break;
				}
				// When handleChapterInfo returns, the parser sits on the ChapterInfo end tag, and
				// this call moves past it.
				event_Type = parser.next();
			}

		} catch (Exception e) {
			// Exceptions are printed, not rethrown, so callers cannot tell a malformed response
			// from a complete one except by the fields left unset.
			e.printStackTrace();
		} finally {
			try {
				if (null != fis) {
					fis.close();
				}

				if (null != is) {
					is.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		// Example: with pageOrder 2 and pages ordered 1, 2, 3, only page 2 receives the content;
		// if no order matches, no page is changed.
		if ((null != response) && (null != response.getPageInfoList())) {
			// 当前页内容填入第一个序号匹配的页
			for (ChapterInfo2Rsp_PageInfo pageInfo : response.getPageInfoList()) {
				// The break means that when several pages share the matching order, only the first
				// one is filled.
				if (response.pageOrder == pageInfo.getOrder()) {
					pageInfo.setPageContent(response.getContent());
					break;
				}
			}
		}
		return response;
	}

	/**
	 * nextTag moves from the ChapterInfo start tag to its first child tag; an empty ChapterInfo
	 * lands straight on its end tag, and the method returns at once.
	 */
	private static void handleChapterInfo(XmlPullParser parser, ChapterInfo2Rsp response) throws IOException, XmlPullParserException{
		int event_Type;
		parser.nextTag();
		event_Type = parser.getEventType();
		while (XmlPullParser.END_DOCUMENT != event_Type) {
			switch (event_Type) {
			case XmlPullParser.START_TAG:
				String tagName = parser.getName();
				// PageList, PrevChapter and NextChapter are consumed by their helpers up to their
				// end tags, so their chapterID or chapterName children never reach these branches
				// and cannot overwrite the chapter's own values.
				if (tagName.equals("orderNum")) {
					// 章节在书中的序号
					response.orderNum = Integer
							.parseInt(parser.nextText());
					
				} else if (tagName.equals("chapterID")) {
					// 章节ID
					response.setChapterID(parser.nextText());
					
				}  else if (tagName.equals("chapterName")) {
					// 章节名称
					response.setChapterName(parser.nextText());
					
				} else if (tagName.equals("fascicleID")) {
					// 合刊ID
					response.setFascicleID(parser.nextText());
					
				} else if (tagName.equals("totalCount")) {
					// 章节字数
					response.setTotalCount(Integer.parseInt(parser
							.nextText()));
					
				} else if (tagName.equals("totalPage")) {
					// 章节页数
					response.setTotalPage(Integer.parseInt(parser
							.nextText()));
				} else if (tagName.equals("PageList")) {
					// 章节页列表
					handlePageList(parser, response);
					
				} else if (tagName.equals("PrevChapter")) {
					// 上一章节
					handlePrevChapter(parser, response);
					
				} else if (tagName.equals("NextChapter")) {
					// 下一章节
					handleNextChapter(parser, response);
					
				} else if (tagName.equals("content")) {
					// 章节显示文本信息
					response.setContent(parser.nextText());
					
				} else if (tagName.equals("pageOrder")) {
					// 当前页序号
					response.pageOrder = Integer.parseInt(parser.nextText());
				} else if (tagName.equals("summaryUrl")) {
					response.summaryUrl = parser.nextText();
				} else if (tagName.equals("downloadAttribute")){ 
					response.downloadAttribute = parser.nextText();
				}
				break;
			// Only the ChapterInfo end tag ends the method; end tags of the simple children are
			// skipped.
			case XmlPullParser.END_TAG:
				tagName = parser.getName();
				if (tagName.equals("ChapterInfo")) {
					return;
				}
				break;
			}
			event_Type = parser.next();
		}
		
	}
	
	/**
	 * Fills the next-chapter fields, following the same loop pattern as handlePrevChapter but
	 * writing to the next* fields, and stops on the NextChapter end tag.
	 */
	private static void handleNextChapter(XmlPullParser parser, ChapterInfo2Rsp response) throws IOException, XmlPullParserException{
		int event_Type;
		parser.nextTag();
		event_Type = parser.getEventType();
		while (XmlPullParser.END_DOCUMENT != event_Type) {
			switch (event_Type) {
			case XmlPullParser.START_TAG:
				String tagName = parser.getName();
				if (tagName.equals("chapterID")) {
					// 下一章章节ID
					response.setNextChapterID(parser.nextText());
					
				} else if (tagName.equals("chapterName")) {
					// 下一章章节名称
					response.setNextChapterName(parser.nextText());
					
				} else if (tagName.equals("chargeMode")) {
					// 下一章章节计费类型
					response.setNextChargeMode(parser.nextText());
				} else if (tagName.equals("feeDescription")) {
					// 下一章章费用描述
					response.nextFeeDescription = parser.nextText();
				} else if (tagName.equals("productId")) {
					// 下一章产品ID
					response.setNextProductID(parser.nextText());
					
				} else if (tagName.equals("fascicleID")) {
					// 下一章合刊ID
					response.setNextFascicleID(parser.nextText());
				} else if (tagName.equals("type")) {
					// 下一章类型
					response.nextType = Integer.parseInt(parser.nextText());
				} else if (tagName.equals("price")) {
					// 价格
					response.nextPrice = parser.nextText();
				}
				break;
			case XmlPullParser.END_TAG:
				tagName = parser.getName();
				if (tagName.equals("NextChapter")) {
					return;
				}
				break;
			}
			event_Type = parser.next();
		}
	}
	
	/**
	 * Collects one ChapterInfo2Rsp_PageInfo per PageInfo element and stores the list on the
	 * response only when PageList closes.
	 */
	private static void handlePageList(XmlPullParser parser, ChapterInfo2Rsp response) throws IOException, XmlPullParserException{
		int event_Type;
		ArrayList<ChapterInfo2Rsp_PageInfo> pageInfoList = new ArrayList<ChapterInfo2Rsp_PageInfo>();
		ChapterInfo2Rsp_PageInfo pageInfo = null;
		parser.nextTag();
		event_Type = parser.getEventType();
		while (XmlPullParser.END_DOCUMENT != event_Type) {
			switch (event_Type) {
			case XmlPullParser.START_TAG:
				String tagName = parser.getName();
				if (tagName.equals("PageInfo")) {
					// The order, offset, count and pageContent tags are expected inside a
					// PageInfo; outside one, pageInfo is null, and the resulting exception ends
					// the parse in the caller.
					pageInfo = new ChapterInfo2Rsp_PageInfo();
				} else if (tagName.equals("order")) {
					// 页序号
					pageInfo.setOrder(Integer.parseInt(parser.nextText()));
					
				} else if (tagName.equals("offset")) {
					// 页偏移
					pageInfo.setOffset(Integer.parseInt(parser.nextText()));
					
				} else if (tagName.equals("count")) {
					// 页文字数目
					pageInfo.setCount(Integer.parseInt(parser.nextText()));
					
				} else if (tagName.equals("pageContent")) {
					// 页内容
					pageInfo.setPageContent(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				tagName = parser.getName();
				if (tagName.equals("PageInfo")) {
					// 每页信息解析结束，继续解析下一页
					pageInfoList.add(pageInfo);
					// Clearing the reference keeps a following page's fields from being written
					// into the object already added to the list.
					pageInfo = null;
				} else if (tagName.equals("PageList")) {
					// 页列表解析结束，跳出此子节点，继续解析后面子节点
					response.setPageInfoList(pageInfoList);
					return;
				}
				break;
			}

			event_Type = parser.next();
		}
	}
	/**
	 * Mirrors handleNextChapter but writes the prev* fields and returns on the PrevChapter end
	 * tag.
	 */
	private static void handlePrevChapter(XmlPullParser parser, ChapterInfo2Rsp response) throws IOException, XmlPullParserException{
		int event_Type;
		parser.nextTag();
		event_Type = parser.getEventType();
		while (XmlPullParser.END_DOCUMENT != event_Type) {
			switch (event_Type) {
			case XmlPullParser.START_TAG:
				String tagName = parser.getName();
				if (tagName.equals("chapterID")) {
					// 上一章章节ID
					response.setPrevChapterID(parser.nextText());
					
				} else if (tagName.equals("chapterName")) {
					// 上一章章节名称
					response.setPrevChapterName(parser.nextText());
					
				} else if (tagName.equals("chargeMode")) {
					// 上一章章节计费类型
					response.setPrevChargeMode(parser.nextText());
				} else if (tagName.equals("feeDescription")) {
					// 上一章费用描述
					response.prevFeeDescription = parser.nextText();
				} else if (tagName.equals("productId")) {
					// 上一章产品ID
					response.setPrevProductID(parser.nextText());
					
				} else if (tagName.equals("fascicleID")) {
					// 上一章合刊ID
					response.setPrevFascicleID(parser.nextText());
				} else if (tagName.equals("type")) {
					// 上一章类型
					response.prevType = Integer.parseInt(parser.nextText());
				} else if (tagName.equals("price")) {
					// 价格
					response.prevPrice = parser.nextText();
				}
				break;
			case XmlPullParser.END_TAG:
				tagName = parser.getName();
				if (tagName.equals("PrevChapter")) {
					return;
				}
				break;
			}
			event_Type = parser.next();
		}
	}
	
	/**
	 * 直接解析获得的xml数据
	 * @param xmlDatas
	 */
	public static ChapterInfo2Rsp parseChapterInfoContent(byte[] xmlDatas) {
		// Same walk as parseChapterInfo, but over bytes already in memory, so there is no file or
		// reader to open.
		ChapterInfo2Rsp response = null;
		XmlPullParser parser = Xml.newPullParser();
		// A null or zero-length array returns null, not an empty response.
		if (null == xmlDatas || xmlDatas.length <= 0) {
			return response;
		}

		ByteArrayInputStream fis = null;
		try {
			fis = new ByteArrayInputStream(xmlDatas);

			// The encoding is fixed to UTF-8 rather than taken from the platform default.
			parser.setInput(fis, "UTF-8");
			int event_Type;
			event_Type = parser.getEventType();
			response = new ChapterInfo2Rsp();
			while (XmlPullParser.END_DOCUMENT != event_Type) {
				switch (event_Type) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if (tagName.equals("ChapterInfo")) {
						// 解析章节信息
						handleChapterInfo(parser, response);
						
					} else if (tagName.equals("contentChargeMode")) {
						// 文章内容计费模式
						response.contentChargeMode = parser.nextText();
						
					} else if (tagName.equals("isFinished")) {
						// 是否已完本
						response.isFinished = parser.nextText();
						
					} else if (tagName.equals("description")) {
						// 章节描述信息
						response.description = parser.nextText();
						
					} else if(tagName.equals("isMixed")){
						// 文章混排类型
						response.isMixed = StringUtil.parseInt(parser.nextText());
					}
					break;
				}
				event_Type = parser.next();
			}

		} catch (Exception e) {
			// As in parseChapterInfo, a parse failure returns whatever was filled so far.
			e.printStackTrace();
		} finally {
			try {
				if (null != fis) {
					fis.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		// The same post-pass copies content into the first page whose order equals pageOrder.
		if ((null != response) && (null != response.getPageInfoList())) {
			// 当前页内容填入第一个序号匹配的页
			for (ChapterInfo2Rsp_PageInfo pageInfo : response.getPageInfoList()) {
				if (response.pageOrder == pageInfo.getOrder()) {
					pageInfo.setPageContent(response.getContent());
					break;
				}
			}
		}
		return response;
	}

	/**
	 * The class holds only static methods, so the private constructor keeps it from being
	 * instantiated.
	 */
	private ChapterInfo2Rsp_XMLDataParser() {

	}
}
