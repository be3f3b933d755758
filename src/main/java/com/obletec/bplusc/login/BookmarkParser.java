/*
 * Reads a bookmark XML file from disk into a Bookmark for the logged-in user, and all of the work
 * happens in the constructor. Each top-level start tag creates a new Bookmark and hands the parser
 * to parseBookmark, which builds one SystemBookmarkInfo per ContentInfo element until the matching
 * end tag; skipToEndTag jumps over lastestChapter subtrees. For bigLogo, resolveImagePath looks
 * for a cached image in three directories, and when nothing usable is found and a Handler was
 * given, a download request goes out through DownloadContentPresenter. Exceptions are printed and
 * leave whatever was built so far, possibly null, for getBookmark.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Xml;

import com.obletec.bplusc.database.form.Bookmark;
import com.obletec.bplusc.database.form.SystemBookmarkInfo;
import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.util.BakDownloadImageUtil;
import com.obletec.bplusc.util.PhysicalStorage;
import com.obletec.bplusc.util.StringUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BookmarkParser {

	private Bookmark bookmark;
	
	private Context context;
	
	private Handler handler; 
	
	/**
	 * Directories searched in order by resolveImagePath; each ends in a slash so the image file
	 * name can be appended directly.
	 */
	private String sdcardImageDir = "/sdcard/Reader/.Images/";
	private String phoneImageDir = PhysicalStorage.PHONE_PATH + "Reader/.Images/" ;
	private String bakImageDir = PhysicalStorage.getBakImagePath() +"/";
	

	public BookmarkParser(String filePath, Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		XmlPullParser parser = Xml.newPullParser();
		InputStream in = null;
		InputStreamReader reader = null;

		try {
			in = new FileInputStream(filePath);
			reader = new InputStreamReader(in);
			parser.setInput(reader);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String localName = parser.getName();
					// A fresh Bookmark is made per top-level start tag; because parseBookmark
					// returns only at that element's end tag, this normally runs once, for the
					// root element.
					bookmark = new Bookmark();
					bookmark.user = LoginModel.getUserId();
					parseBookmark(parser, bookmark, localName);
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}

				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally { 
			try {
				if(in!=null){
					in.close(); 
				}
				if(reader!=null){
					reader.close(); 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * 判断图片的可用性
	 * @param defle 默认图片
	 * @param suffix 图片地址
	 * @return 可用的本地图片路径，均不可用时返回默认图片
	 */
	private String resolveImagePath(String defle,String suffix){
		// All three candidates share the file name derived from the URL, so only the directory
		// differs.
		String sdcardPath = sdcardImageDir + PhysicalStorage.getImageName(suffix); 
		String phonePath  = phoneImageDir + PhysicalStorage.getImageName(suffix);  
		String bakPath = bakImageDir + PhysicalStorage.getImageName(suffix);
		
		String path = null;
		// 1：检查sdcard目录
		if(BakDownloadImageUtil.checkImageFile(sdcardPath)){
			path = sdcardPath; 
		}
		// 2：检查手机存储目录
		else if(BakDownloadImageUtil.checkImageFile(phonePath)){
			path = phonePath; 
		}
		// 3：检查bak目录
		else if(BakDownloadImageUtil.checkImageFile(bakPath)){
			path = bakPath; 
		}else{
			path = defle;
		}
		return path;
	}

	private void parseBookmark(XmlPullParser parser, Bookmark bookmark,  String parentNode) throws IOException,
			XmlPullParserException {

		SystemBookmarkInfo info = null;
		// nextTag steps past the parent's start tag, so the loop begins on its first child
		// element.
		parser.nextTag();

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String tagName = parser.getName();
				// The field tags below write into info, so they are expected inside a ContentInfo
				// element, where info is set.
				if (tagName.equals("ContentInfo")) {
					info = new SystemBookmarkInfo();
				} else if (tagName.equals("contentID")) {
					info.contentID = parser.nextText();
				} else if (tagName.equals("contentName")) {
					info.contentName = parser.nextText();
				} else if (tagName.equals("bigLogo")) {
					String url = parser.nextText();
					if(url != null){
						if(handler != null){
							// The current iconLocalUrl is passed as the fallback, so a found local
							// file replaces it and otherwise the existing value is kept.
							info.iconLocalUrl = resolveImagePath(info.iconLocalUrl, url);
							// A download is requested only when no local file exists and the
							// fallback is empty; iconLocalUrl then holds the remote URL instead.
							if(info.iconLocalUrl == null || "".equals(info.iconLocalUrl)){
								// 本地没有图片，则下载图片
								DownloadContentPresenter downloadContentPresenter = 
									new DownloadContentPresenter(context, handler, RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_IMAGE_HTTP);
								Bundle bundle = new Bundle();
								bundle.putString("url",url);
								downloadContentPresenter.sendRequest(bundle);
								info.iconLocalUrl = url;
							}
						}
						// The remote URL is stored even without a Handler, when no local lookup is
						// done.
						info.bigLogo = url;
					}
				} else if (tagName.equals("smallLogo")) {
					// smallLogo 不处理
				}else if (tagName.equals("authorName")) {
					info.authorName = parser.nextText();
				} else if (tagName.equals("bookmarkID")) {
					info.bookmarkID = parser.nextText();
				} else if (tagName.equals("chapterName")) {
					info.chapterName = parser.nextText();
				} else if (tagName.equals("chapterID")) {
					info.chapterID = parser.nextText();
				} else if (tagName.equals("lastestChapter")) {
					// The whole lastestChapter subtree is skipped so its children are not read as
					// fields of the current entry.
					skipToEndTag(parser, tagName);
				}else if (tagName.equals("contentType")) {
					info.contentType = parser.nextText();
				}else if (tagName.equals("isUpdate")) {
					// Non-numeric text falls back to 0.
					info.isUpdate = StringUtil.parseInt(parser.nextText(), 0); 
				}else if (tagName.equals("totalRecordCount")) {
					// This count belongs to the bookmark as a whole, not to the current entry.
					bookmark.totalRecordCount = StringUtil.parseInt(parser.nextText(), 0); 
				}
				break;
			case XmlPullParser.END_TAG:
				tagName = parser.getName();
				if (tagName.equals("ContentInfo")) {
					// The finished entry is added at its end tag and info is reset so the next
					// ContentInfo starts fresh.
					bookmark.add(info);
					info = null;
				} else if (tagName.equals(parentNode)) {
					// Reaching the end tag of the element passed in ends this pass and returns
					// control to the constructor's loop.
					return;
				}
				break;
			case XmlPullParser.TEXT:
				break;
			}

			eventType = parser.next();
		}
	}

	private void skipToEndTag(XmlPullParser parser, String eName)
			throws IOException, XmlPullParserException {
		// Moves to the first child, then advances until an end tag named eName; everything in
		// between is ignored.
		parser.nextTag();
		int eventType = parser.getEventType();
		String tagName = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				break;
			case XmlPullParser.END_TAG:
				tagName = parser.getName();
				if (tagName.equals(eName)) {
					return;
				}
				break;
			case XmlPullParser.TEXT:
				break;
			}
			eventType = parser.next();
		}
	}
	

	/**
	 * Null after clearBookmark, or when parsing failed before any start tag.
	 */
	public Bookmark getBookmark() {
		return bookmark;
	}
	public void clearBookmark(){
		bookmark=null;
	}
}
