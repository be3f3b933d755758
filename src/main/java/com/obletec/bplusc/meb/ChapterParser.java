/*
 * Turns the navMap section of a table-of-contents XML held in a byte array into a sorted, linked
 * Vector of Chapter objects. readData drives a pull parser and pushes each tag name inside navMap
 * onto tagChecker, so the handlers can ask for the current, parent and great-grandparent tag. A
 * navPoint directly under navMap marks a volume and sets the volume id and name, while a nested
 * navPoint builds a Chapter that gathers content pages and a text label and is added at its end
 * tag. Parsing stops at the navMap end tag; the list is then sorted and each chapter gets its
 * neighbours' ids and names.
 */
package com.obletec.bplusc.meb;

import android.util.Xml;

import com.obletec.bplusc.meb.model.Chapter;
import com.obletec.bplusc.meb.model.PageInfo;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Stack;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

/** 
 * 章节解析 
 */ 
public class ChapterParser { 
	private Chapter chapter; 
	/**
	 * Set when a chapter navPoint opens and cleared once it is added, so each chapter is added at
	 * most once.
	 */
	private boolean readyForAddToArray; 
	private String mVolumeName; 
	private String mVolumeID; 
	/**
	 * Stack of open tag names from navMap downward; the top is the current tag.
	 */
	private Stack tagChecker; 
	/**
	 * Gives each chapter its position in document order, restarting at 0 on every readData call.
	 */
	private int orderNumCounter;

	/** 
	 * 取指定父节点元素。 
	 */ 
	private String getParentTagName() { 
		if (tagChecker.size() > 1) { 
			// The element just below the top is the parent; e.g. the stack [navMap, navPoint,
			// navPoint] gives navPoint.
			return (String) tagChecker.elementAt(tagChecker.size() - 2); 
		} else { 
			// Error not enough elements in stack 
			return null; 
		} 
	}
	
	/** 
	 * 取当前节点元素。 
	 */ 
	private String getCurTagName() { 
		if (tagChecker.size() > 0) { 
			return (String) tagChecker.elementAt(tagChecker.size() - 1); 
		} else { 
			// Error not enough elements in stack 
			return null; 
		} 
	}
	
	/** 
	 * 取指定祖辈节点元素。 
	 */ 
	private String getSuperGrandTagName() { 
		if (tagChecker.size() > 3) { 
			// Four from the top reaches past navLabel and text: [navMap, navPoint, navLabel, text]
			// gives navMap (a volume label), and one level deeper gives navPoint (a chapter
			// label).
			return (String) tagChecker.elementAt(tagChecker.size() - 4); 
		} else { 
			// Error not enough elements in stack 
			return null; 
		} 
	}

	/**
	 * 设置每一章的上下一章的id和name
	 * @param chapterList
	 */
	private void linkChapters(Vector chapterList) { 
		if (chapterList != null) { 
			// Pairs element i with i+1, so lists of zero or one chapter are left unlinked.
			for (int elementIndex = 0; elementIndex < chapterList.size() - 1; elementIndex++) { 
				Chapter sc = (Chapter) chapterList.elementAt(elementIndex); 
				Chapter nc = (Chapter) chapterList.elementAt(elementIndex + 1); 
				sc.nextChapterId = nc.chapterId; 
				sc.nextChapterName = nc.chapterName; 
				nc.previousChapterId = sc.chapterId; 
				nc.previousChapterName = sc.chapterName; 
			} 
		} 
	}

	protected void handleTagEnd(XmlPullParser parser, String path, Vector chapterList){ 
		// readData calls this before popping, so the closing tag is still on top and
		// getParentTagName sees its enclosing tag.
		if (path.equals("navPoint")) { 
			if (getParentTagName().equals("navMap")) { 
				// A volume has closed; clearing keeps later chapters from inheriting its name and
				// id.
				mVolumeName = null; 
				mVolumeID = null; // set all ids to null at end of volumne 
			} else if (getParentTagName().equals("navPoint")) { 
				if (readyForAddToArray) { 
					chapterList.addElement(chapter); 
					readyForAddToArray = false; 
					chapter = null; 
				} else { 
					NLog.d("ChapterParser","Error not matched,  readyForAddToArray="+Boolean.toString(readyForAddToArray)); 
				} 
			} 
		} 
	} 

	protected void handleTagStart(XmlPullParser parser, String path){ 
		try { 
			// readData pushes the tag before calling this, so the parent lookup returns the
			// element enclosing this navPoint.
			if (path.equals("navPoint")) { 
				String parentTag = getParentTagName(); 
				String id = parser.getAttributeValue(null, "id"); 
				String playOrder = parser.getAttributeValue( 
						null, "playOrder"); 
				if (parentTag.equals("navMap")) { 
					mVolumeID = id; 
				} else { 
					if (parentTag.equals("navPoint")) { 
						chapter = new Chapter(); 
						chapter.volumnName = mVolumeName; 
						chapter.volumnID = mVolumeID; 
						chapter.chapterId = id; 
						chapter.playOrder = StringUtil.parseInt(playOrder); 
						// orderNum records parse order, separate from the playOrder attribute.
						chapter.orderNum = orderNumCounter++; 
						
						readyForAddToArray = true; 
					} 
				} 
			} else if (path.equals("content")) { 
				PageInfo page=new PageInfo(); 
				page.src = parser.getAttributeValue(null, "src"); 
				
				// The labeled block lets a missing or blank offset break out and leave page.offset
				// unchanged; len below works the same way for page.count.
				publicationControlRef: { 
					String str=parser.getAttributeValue( 
									null, "offset"); 
					if (str==null||str.trim().length()==0)break publicationControlRef; 
					page.offset =Integer.parseInt(parser.getAttributeValue( 
									null, "offset")); 
				} 
				publicationControlRef: { 
					String str=parser.getAttributeValue( 
							null, "len"); 
				if (str==null||str.trim().length()==0)break publicationControlRef; 
					
					page.count = Integer.parseInt(parser.getAttributeValue( 
									null, "len")); 
				} 

				// The page joins the chapter opened by the enclosing nested navPoint.
				chapter.pages.addElement(page); 
			} 
		} catch (Exception e) { 
			e.printStackTrace();
		} 
	} 

	protected void handleTextPart(XmlPullParser parser, String s) { 
		String curTag = getCurTagName(); 
		String ggrandtag = getSuperGrandTagName(); 

		// Volume names are taken whether or not a chapter is open; chapter names below need an
		// open chapter.
		if (curTag != null && ggrandtag != null&&curTag.equals("text") && ggrandtag.equals("navMap")) { 
			// Volumne name 
			mVolumeName = s; 
		}
		if (chapter != null && curTag != null && ggrandtag != null) { 
			if (curTag.equals("text") && ggrandtag.equals("navMap")) { 
				// Volumne name 
				mVolumeName = s; 
			} else { 
				if (curTag.equals("text") && ggrandtag.equals("navPoint")) { 
					chapter.chapterName = s; 
				} 
			} 
		} 
	} 

	public Vector readData(byte[] data) { 
		Vector chapterList = new Vector();
		// State is reset so one ChapterParser can be reused across calls.
		tagChecker = new Stack();
		readyForAddToArray = false;
		orderNumCounter = 0;
		chapter = null;
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		XmlPullParser parser = Xml.newPullParser();
		InputStreamReader reader = null;
		boolean tocStart = false;
		boolean tocEnded = false;

		try {
			reader = new InputStreamReader(in, "utf-8");

			parser.setInput(reader);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT
					&& tocEnded == false) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String localName = parser.getName();
					// Tags before navMap are ignored; navMap itself becomes the stack's root.
					if (localName.equals("navMap")) {
						tagChecker.push(localName);
						tocStart = true;
					} else {
						if (tocStart == true) {
							tagChecker.push(localName);
							handleTagStart(parser, localName);
						}
					}

					break;
				case XmlPullParser.END_TAG:
					localName = parser.getName();
					if (localName.equals("navMap")) {
						// tocEnded ends the loop at the first navMap end, so nothing after it is
						// read.
						tagChecker.clear();
						tocStart = false;
						tocEnded = true;
					} else {
						if (tocStart == true) {
							handleTagEnd(parser, localName, chapterList);
							tagChecker.pop();
						}
					}
					break;
				case XmlPullParser.TEXT:
					if (tocStart == true) {
						handleTextPart(parser, parser.getText());
					}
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
		tagChecker = null;

		// Sorting comes before linking so previous and next refer to neighbours in sorted order.
		Collections.sort(chapterList);

		linkChapters(chapterList);
		return chapterList;
	}

}
