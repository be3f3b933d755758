/*
 * Turns a parsed GetContentInfo XML response into model objects for a book's detail data.
 * getContentInfo is reached through a shared instance that is created on first use. It copies the
 * child values of each Response.GetContentInfoRsp.ContentInfo element into one Block.ContentInfo,
 * attaches the list built by magazineChapterParser and reads the catalog entries. It then calls
 * clear on the document in its finally block, so every read of the document has to happen before
 * that point. The list parsers each follow the same pattern: look up a dotted path, take the first
 * matching child's text and fill a model object, catching their own exceptions and returning null
 * when the path yields no elements.
 */
package com.obletec.bplusc.presenter.xmlparser;

import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;
import com.obletec.bplusc.presenter.model.ChapterListRsp_LastestChapter;
import com.obletec.bplusc.presenter.model.ChapterListRsp_VolumnInfo;
import com.obletec.bplusc.presenter.model.ContentInfo_Comment;
import com.obletec.bplusc.presenter.model.MagazineChapterInfo;
import com.obletec.bplusc.presenter.util.XML.Doc;
import com.obletec.bplusc.presenter.util.XML.Doc.Element;
import com.obletec.bplusc.reader.ui.block.Block;
import com.obletec.bplusc.reader.ui.block.Block.ContentInfo;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.StringUtil;

import java.util.ArrayList;

/**
 * Holds no parsing state besides the singleton reference, so each call works only on the Doc it is
 * given.
 */
public class ContentInfo_XMLDataParser {
	/**
	 * Set on the first getInstance call and reused afterwards; nothing in the class resets it.
	 */
	private static ContentInfo_XMLDataParser mSelf = null;
	
	/**
	 * Private, so instances come only through getInstance.
	 */
	private ContentInfo_XMLDataParser(){}
	
	/**
	 * Lazily builds the instance behind a plain null check and returns that same object on every
	 * later call.
	 */
	public static ContentInfo_XMLDataParser getInstance(){
		if(null == mSelf){
			mSelf = new ContentInfo_XMLDataParser();
		}
		return mSelf;
	}
	
	/**
	 * Returns null when document is null, or when building the ContentInfo itself throws.
	 * Otherwise it returns the object even if parsing stopped part way, holding whatever fields
	 * were set before the exception. Whenever the document is non-null, clear is called on it, so
	 * callers should treat it as consumed.
	 */
	public ContentInfo getContentInfo(Doc document){
		ContentInfo contentInfo = null;
		if(null != document){
			try {
				// get ContentInfo
				contentInfo = new Block().new ContentInfo();
				
				// Doc.get takes a dot-separated path and yields a list of matching Elements. A
				// null or empty list is treated as no ContentInfo, and then only the magazine and
				// catalog lookups below can fill the object.
				ArrayList elementList = document.get("Response.GetContentInfoRsp.ContentInfo");
				if (elementList != null) {
					int count = elementList.size();
					if (count > 0) {
						// All matched ContentInfo elements write into the same object. With two
						// elements, a field present in both ends with the second element's value,
						// while a field present only in the first keeps the first element's value.
						for (int i = 0; i < count; i++) {
							// The list is raw, so each entry is cast to Element; an entry of
							// another type would throw ClassCastException and jump to the catch
							// below, skipping all remaining parsing.
							Element element = (Element) elementList.get(i);						
							// get contentID
							ArrayList child = element.get("contentID");
							// Every lookup in this loop follows one rule: only the first child
							// with the tag is read, and a missing tag leaves the field untouched.
							if (child != null && child.size() > 0)
								contentInfo.setContentID(((Element) child.get(0)).getValue());

							child = element.get("contentID");
							if (child != null && child.size() > 0)
								contentInfo.setContentID(((Element) child.get(0)).getValue());
							
							// get contentName
							child = element.get("contentName");
							// Plain string fields like this one are passed through without a null
							// check, so if getValue returns null, null is stored over any value
							// set from an earlier element.
							if (child != null && child.size() > 0)
								contentInfo.setContentName(((Element) child.get(0)).getValue());

							// get authorID
							child = element.get("authorID");
							if (child != null && child.size() > 0)
								contentInfo.setAuthorID(((Element) child.get(0)).getValue());
							
							// get speakerID
							child = element.get("speakerID");
							if (child != null && child.size() > 0)
								contentInfo.setSpeakerID(((Element) child.get(0)).getValue());
							// get authorName
							child = element.get("authorName");
							if (child != null && child.size() > 0)
								contentInfo.setAuthorName(((Element) child.get(0)).getValue());

							// get serialID
							child = element.get("serialID");
							if (child != null && child.size() > 0)
								contentInfo.setSerialID(((Element) child.get(0)).getValue());

							// get serialName
							child = element.get("serialName");
							if (child != null && child.size() > 0)
								contentInfo.setSerialName(((Element) child.get(0)).getValue());

							// get description
							child = element.get("description");
							if (child != null && child.size() > 0)
								contentInfo.setDescription(((Element) child.get(0)).getValue());

							// get longDescription
							child = element.get("longDescription");
							if (child != null && child.size() > 0)
								contentInfo.setLongDescription(((Element) child.get(0)).getValue());

							// get count
							child = element.get("count");
							// count is kept as the raw string, unlike the numeric counters further
							// down, which are converted to int.
							if (child != null && child.size() > 0)
								contentInfo.setCount(((Element) child.get(0)).getValue());

							// get contentType
							child = element.get("contentType");
							if (child != null && child.size() > 0)
								contentInfo.setContentType(((Element) child.get(0)).getValue());

							// get bigLogo
							child = element.get("bigLogo");
							if (child != null && child.size() > 0)
								contentInfo.setBigLogo(((Element) child.get(0)).getValue());

							// get smallLogo
							child = element.get("smallLogo");
							if (child != null && child.size() > 0)
								contentInfo.setSmallLogo(((Element) child.get(0)).getValue());

							// get mark
							child = element.get("mark");
							if (child != null && child.size() > 0)
								contentInfo.setMark(((Element) child.get(0)).getValue());
							// mark and myMark are stored as text as they arrive, with no numeric
							// conversion.
							child = element.get("myMark");
							if (child != null && child.size() > 0)
								contentInfo.setMyMark(((Element) child.get(0)).getValue());
							// Numeric counters skip the setter when getValue returns null, so a
							// missing value never replaces an earlier one; otherwise the text goes
							// through StringUtil.parseInt with 0 as the default.
							child = element.get("markUsersCount");
							if (child != null && child.size() > 0){
								String value = ((Element)child.get(0)).getValue();
								if (value != null){
									contentInfo.setMarkUsersCount(StringUtil.parseInt(value, 0));
								}
							}

							// get contentMark
							child = element.get("contentMark");
							if (child != null && child.size() > 0)
								contentInfo.setContentMark(((Element) child.get(0)).getValue());

							// get wapURL
							child = element.get("wapURL");
							if (child != null && child.size() > 0)
								contentInfo.setWapUrl(((Element) child.get(0)).getValue());

							// get clickValue
							child = element.get("clickValue");
							if (child != null && child.size() > 0){
								String value = ((Element)child.get(0)).getValue();
								// Logs the raw text through NLog before any parsing, so a null
								// value is logged as well.
								NLog.e("clickValue", "clickValue: " + value);
								if (value != null){
									// Parsed as a long; like the other counters, an empty or
									// non-numeric clickValue becomes 0.
									try {
										// Unlike the int counters, a value such as 3000000000 fits
										// here; text with surrounding spaces, such as " 42", is
										// not trimmed by Long.parseLong and so also ends in the
										// catch.
										contentInfo.setClickValue(Long.parseLong(value));
									} catch (NumberFormatException e) {
										contentInfo.setClickValue(0);
									}
								}
							}

							// get subscriptionValue
							child = element.get("subscriptionValue");
							if (child != null && child.size() > 0){
								String value = ((Element)child.get(0)).getValue();
								if (value != null){
									contentInfo.setSubscriptionValue(StringUtil.parseInt(value, 0));
								}
							}

							// get commentValue
							child = element.get("commentValue");
							if (child != null && child.size() > 0){
								String value = ((Element)child.get(0)).getValue();
								if (value != null){
									// Same int rule as the counters above: a null value leaves the
									// field as it was, and any other text is handed to
									// StringUtil.parseInt with 0 as the default.
									contentInfo.setCommentValue(StringUtil.parseInt(value, 0));
								}
							}

							// get readerValue
							child = element.get("readerValue");
							if (child != null && child.size() > 0){
								String value = ((Element)child.get(0)).getValue();
								if (value != null){
									contentInfo.setReaderValue(StringUtil.parseInt(value, 0));
								}
							}

							// get recommendedValue
							child = element.get("recommendedValue");
							if (child != null && child.size() > 0){
								String value = ((Element)child.get(0)).getValue();
								if (value != null){
									contentInfo.setRecommendedValue(StringUtil.parseInt(value, 0));
								}
							}

							// get flowerValue
							child = element.get("flowerValue");
							if (child != null && child.size() > 0){
								String value = ((Element)child.get(0)).getValue();
								if (value != null){
									contentInfo.setFlowerValue(StringUtil.parseInt(value, 0));
								}
							}

							// get favoriteValue
							child = element.get("favoriteValue");
							if (child != null && child.size() > 0){
								String value = ((Element)child.get(0)).getValue();
								if (value != null){
									contentInfo.setFavoriteValue(StringUtil.parseInt(value, 0));
								}
							}

							// get canDownload
							child = element.get("canDownload");
							// Boolean.parseBoolean gives true only for "true" in any letter case;
							// "1", "yes" or an empty string all give false.
							if (child != null && child.size() > 0){
								String value = ((Element)child.get(0)).getValue();
								if (value != null){
									contentInfo.setCanDownload(Boolean.parseBoolean(value));
								}
							}

							// get canBookUpdate
							child = element.get("canBookUpdate");
							if (child != null && child.size() > 0){
								String value = ((Element)child.get(0)).getValue();
								if (value != null){
									contentInfo.setCanBookUpdate(Boolean.parseBoolean(value));
								}
							}

							// get isFinished
							child = element.get("isFinished");
							// Stored as raw text, not converted to a boolean as canDownload is.
							if (child != null && child.size() > 0){
								// 作品完结标记
								contentInfo.setIsFinished(((Element)child.get(0)).getValue());
							}


							// get chargeMode
							child = element.get("chargeMode");
							if (child != null && child.size() > 0){
								// 付费类型
								contentInfo.setChargeMode(((Element)child.get(0)).getValue());
							}
							// get chargeDesc
							child = element.get("chargeDesc");
							if (child != null && child.size() > 0){
								// 作品的收费描述
								contentInfo.setChargeDesc(((Element)child.get(0)).getValue());
							}
							// get fascicleDesc
							child = element.get("fascicleDesc");
							if (child != null && child.size() > 0){
								// 期或分卷的名称
								contentInfo.setFascicleDesc(((Element)child.get(0)).getValue());
							}
							// get contentSize
							child = element.get("contentSize");
							// contentSize is stored as the text given, with no unit or numeric
							// conversion.
							if (child != null && child.size() > 0){
								// 作品的大小
								contentInfo.setContentSize(((Element)child.get(0)).getValue());
							}
							// free章節大小
							child = element.get("freeChapterSize");
							// freeChapterSize is likewise stored as raw text without a null check.
							if (child != null && child.size() > 0){
								contentInfo.setFreeChapterSize(((Element)child.get(0)).getValue());
							}
							// get canMagazineUpdate
							child = element.get("canMagazineUpdate");
							// Uses the same parseBoolean rule as canDownload, so only "true" in
							// any case sets the flag.
							if (child != null && child.size() > 0){
								String value = ((Element)child.get(0)).getValue();
								if (value != null){
									contentInfo.setCanMagazineUpdate(Boolean.parseBoolean(value));
								}
							}
							// current book of physical content
							child = element.get("hasPhysicalContent");
							// This flag uses a different rule from the boolean fields above: only
							// the exact text "1" gives true, while "true", "0" or a null value all
							// set false. When the tag is absent the setter is not called at all.
							if (child != null && child.size() > 0){
								String value = ((Element)child.get(0)).getValue();
								if (value != null && value.equals("1")){
									contentInfo.setHasPhysicalContent(true);
									}
								else
								{
									contentInfo.setHasPhysicalContent(false);
								}
							}
						
							child = element.get("physicalContentID");
							// Stored without a null check, so a null value replaces an ID set from
							// an earlier element.
							if (child != null && child.size() > 0)
							{
									contentInfo.setPhysicalContentID(((Element) child.get(0)).getValue());
							}
							
							child = element.get("totalChapterCount");
							if(child != null && child.size() > 0)
							{
								String value = ((Element)child.get(0)).getValue();
								if(value != null)
								{
									// totalChapterCount follows the int counter rule, so text such
									// as "abc" is handed to StringUtil.parseInt with 0 as the
									// fallback.
									contentInfo.setTotalChapterCount(StringUtil.parseInt(value, 0));
								}
							}
							
							child = element.get("serialContentCount");
							if(child != null && child.size() > 0)
							{
								String value = ((Element)child.get(0)).getValue();
								if(value != null)
								{
									contentInfo.setSerialContentCount(StringUtil.parseInt(value, 0));
								}
							}
							
							
							// isUpdate stays a string, but unlike the plain string fields it is
							// set only when the value is non-null.
							child = element.get("isUpdate");
							if(child != null && child.size() > 0)
							{
								String value = ((Element)child.get(0)).getValue();
								if(value != null)
								{
									contentInfo.setIsUpdate(value);
								}
							}
							
							child = element.get("speaker");
							if(child != null && child.size() > 0)
							{
								String value = ((Element)child.get(0)).getValue();
								if(value != null)
								{
									contentInfo.setSpeaker(value);
								}
							}
							
							child = element.get("listenerValue");
							if(child != null && child.size() > 0)
							{
								String value = ((Element)child.get(0)).getValue();
								if(value != null)
								{
									// listenerValue uses the int counter rule with 0 as the
									// default.
									contentInfo.setListenerValue(StringUtil.parseInt(value, 0));
								}
							}
							
							// get totalTime
							child = element.get("totalTime");
							if (child != null && child.size() > 0){
								String value = ((Element)child.get(0)).getValue();
								if (value != null){
									// totalTime is converted the same way; no unit conversion is
									// applied to the number.
									contentInfo.setTotalTime(StringUtil.parseInt(value, 0));
								}
							}
							
							child = element.get("monthlyTicketValue");
							if (child != null && child.size() > 0){
								String value = ((Element)child.get(0)).getValue();
								if (value != null){
									contentInfo.setMonthlyTicketValue( StringUtil.parseInt(value, 0) );
									// Logs every parsed monthlyTicketValue through NLog under a
									// short tag.
									NLog.e("b", "KICK ==== " + value);
								}
							}
							
							// containBookBar follows the parseBoolean rule, so "1" here yields
							// false.
							child = element.get("containBookBar");
							if(child != null && child.size() > 0)
							{
								String value = ((Element)child.get(0)).getValue();
								if(value != null)
								{
									contentInfo.setContainBookBar(Boolean.parseBoolean(value));
								}
							}
							
							// breedID and breedName are set only from non-null values, so an
							// earlier element's value survives a null one.
							child = element.get("breedID");
							if(child != null && child.size() > 0)
							{
								String value = ((Element)child.get(0)).getValue();
								if(value != null)
								{
									contentInfo.setBreedID(value);
								}
							}
							
							child = element.get("breedName");
							if(child != null && child.size() > 0)
							{
								String value = ((Element)child.get(0)).getValue();
								if(value != null)
								{
									contentInfo.setBreedName(value);
								}
							}
						}
					}		
				}
				
				// Called while the document is still intact, since the finally block clears it.
				// magazineChapterParser catches its own exceptions, so a malformed magazine
				// chapter does not stop the catalog parsing below; when no chapters exist, null is
				// stored.
				contentInfo.setmMagazineChapterList(magazineChapterParser(document));
				
				// 目录详情
				
				elementList = document.get("Response.GetContentInfoRsp.ContentInfo.SerialContentList");
				// Nothing from this loop reaches contentInfo, but an exception thrown inside it
				// would still skip the CatalogInfo block that follows.
				if(null != elementList)
				{
					int count = elementList.size();
	                if (count > 0) 
	                {
	                    for (int i = 0; i < count; i++) 
	                    {
	                        ArrayList child2 = null;
	                        Element element = (Element) elementList.get(i);
	                        
	                        // get isMore (read but not stored)
	                        child2 = element.get("isMore");
	                        if (null != child2 && child2.size() > 0)
	                        {
	                    	   ((Element)child2.get(0)).getValue();
	                        }	
	                    }
	                }
				}
				
				// The catalog path is nested under ContentInfo. catalogID and catalogType are set
				// only from non-null values, and with several CatalogInfo entries the last
				// non-null value of each wins.
				elementList = document.get("Response.GetContentInfoRsp.ContentInfo.CatalogInfo");
				if(null != elementList)
				{
					int count = elementList.size();
	                if (count > 0) 
	                {
	                    for (int i = 0; i < count; i++) 
	                    {
	                        ArrayList child2 = null;
	                        Element element = (Element) elementList.get(i);
	                        
	                        // get catalogID
	                        child2 = element.get("catalogID");
	                        if (null != child2 && child2.size() > 0)
	                        {
	                    	   String value = ((Element)child2.get(0)).getValue();
	                    	   if(null != value)
	                    	   {
	                    		   contentInfo.setCatalogID(value);
	                    	   }
	                        }	
	                    
	                    	  // get catalogType
	                        child2 = element.get("catalogType");
	                        if (null != child2 && child2.size() > 0)
	                        {
	                    	   String value = ((Element)child2.get(0)).getValue();
	                    	   if(null != value)
	                    	   {
	                    		   contentInfo.setCatalogType(value);
	                    	   }
	                        }
	                        
	                        // get isOrdered (read but not stored)
	                        child2 = element.get("isOrdered");
	                        if (null != child2 && child2.size() > 0)
	                        {
	                    	   ((Element)child2.get(0)).getValue();
	                        }	
	                    }
	                }
				}

			} catch (Exception e) {
				// Any runtime failure, including a ClassCastException from the casts above, is
				// printed and swallowed, and the partly filled object is still returned.
				e.printStackTrace();
			} finally {
				if(null != document){
					// Runs after success and after failure alike, so the caller's Doc has clear
					// called on it before this method returns.
					document.clear();
				}
			}
		}
		
		return contentInfo;
	}
	
	
	/**
	 * 功能：   显示最新章节节点解析
	 */
   private ChapterListRsp_LastestChapter lastestChapterNodeParser(Doc document){
       // Returns null when the LastestChapter path is missing or empty. Otherwise it fills one
       // object, and when several LastestChapter elements match, each overwrites the fields set by
       // the previous one, so the last element carrying a field wins.
       ChapterListRsp_LastestChapter lastestChapter = null;
       try{
           ArrayList elements = document.get("Response.GetContentInfoRsp.ContentInfo.LastestChapter");
           if(elements != null){
               int count = elements.size();
               if (count > 0){
                   // Created only once matches exist, so an absent section yields null rather than
                   // an empty object.
                   lastestChapter = new ChapterListRsp_LastestChapter();
                   
                   for (int i = 0; i < count; i++) {
                       ArrayList children = null;
                       Element element = (Element) elements.get(i);
                      
                       // get chapterID
                       children = element.get("chapterID");
                       if (children != null && children.size() > 0){
                           // Fields are assigned directly and all kept as strings, chapterSize
                           // included.
                           lastestChapter.chapterId = ((Element)children.get(0)).getValue();
                       }
                       
                       // get chapterName
                       children = element.get("chapterName");
                       if (children != null && children.size() > 0){
                           lastestChapter.chapterName = ((Element)children.get(0)).getValue();
                       }
                       
                       // get chapterSize
                       children = element.get("chapterSize");
                       if (children != null && children.size() > 0){
                           lastestChapter.chapterSize = ((Element)children.get(0)).getValue();
                       }
                   }
               }
           }
       }
       catch(Exception e){
           // On failure the returned object may hold only the fields read before the exception.
           e.printStackTrace();
       }
       
       return lastestChapter;
   }
   
	/**
	 * 功能：   卷目录节点解析
	 */
  private ArrayList volumnInfoNodeParser(Doc document)
  {
      // Builds one ChapterListRsp_VolumnInfo per VolumnInfo element in document order, each
      // carrying its own chapter list; returns null when no volume is found.
      ArrayList volumnChapterInfoList = null;
      try{
          ArrayList elements = document.get("Response.GetContentInfoRsp.ContentInfo.VolumnInfoList.VolumnInfo");
          if (elements != null)
          {
              int count = elements.size();
              if (count > 0)
              {
                  volumnChapterInfoList = new ArrayList();
                  for (int i = 0; i < count; i++)
                  {                 
                      Element element = (Element) elements.get(i);
                      ArrayList children = null;
                      
                      ChapterListRsp_VolumnInfo volumnInfo = new ChapterListRsp_VolumnInfo();
                      
                      // get volumnName
                      children = element.get("volumnName");
                      if (children != null && children.size() > 0)
                      {
                          volumnInfo.setVolumnName(((Element) children.get(0)).getValue());
                      }
                      // get childInfoList
                      children = element.get("ChapterInfoList.ChapterInfo");
                      // The chapter path is relative to the volume element. A volume with no
                      // ChapterInfo children gets a null chapter list rather than an empty one, so
                      // code using a volume must handle null.
                      ArrayList volumnChapterList = null;
                      if (null != children)
                      {
                          int chapter_count = children.size();
                          if (chapter_count > 0)
                          {
                              volumnChapterList = new ArrayList();
                              for (int j = 0; j < chapter_count; j++)
                              {
                                  ChapterListRsp_ChapterInfo chapter = new ChapterListRsp_ChapterInfo();
                                  Element chapElements = (Element) children.get(j);
                                  ArrayList childElements = null;
                                  
                                  // chapterID
                                  childElements = chapElements.get("chapterID");
                                  if (childElements != null && childElements.size() > 0)
                                      chapter.setChapterID(((Element) childElements.get(0)).getValue());
                                  
                                  // chapterName
                                  childElements = chapElements.get("chapterName");
                                  if (childElements != null && childElements.size() > 0)
                                      chapter.setChapterName(((Element) childElements.get(0)).getValue());
                                  
                                  // type
                                  childElements = chapElements.get("type");
                                  if (childElements != null && childElements.size() > 0){
                                      String type = ((Element) childElements.get(0)).getValue();
                                      if (type != null){
                                          // Chapter type goes through StringUtil.parseInt with 0
                                          // as the default; a null value leaves the type unset.
                                          chapter.setType(StringUtil.parseInt(type, 0));
                                      }
                                  }
                                  
                                  // chapterSize
                                  childElements = chapElements.get("chapterSize");
                                  if (childElements != null && childElements.size() > 0)
                                      chapter.setChapterSize(((Element) childElements.get(0)).getValue());
                                  
                                  volumnChapterList.add(chapter);
                              }
                          }
                          
                      }
                      volumnInfo.setChapterInfoList(volumnChapterList);
                      // A volume is added only after its chapters are built, so if an exception
                      // occurs mid-volume, the returned list holds only the volumes finished
                      // before it.
                      volumnChapterInfoList.add(volumnInfo);
                  }
              }
          }
      }
      catch(Exception e){
          e.printStackTrace();
      }
      return volumnChapterInfoList;
  }
  
	/**
	 * 功能：   评论列表节点解析
	 */
  private ArrayList commentNodeParser(Doc document)
  {
      // Maps each Comment element under CommentList to a ContentInfo_Comment in document order;
      // returns null, not an empty list, when there are no comments.
      ArrayList commentArray = null;
      try{
          ArrayList commentElements = null;
          commentElements = document.get("Response.GetContentInfoRsp.ContentInfo.CommentList.Comment");
          if (commentElements != null)
          {
              int count = commentElements.size();
              if (count > 0)
              {
                  commentArray = new ArrayList();
                  
                  for (int i = 0; i < count; i++) 
                  {
                      Element singleCommentElement = (Element)commentElements.get(i);
                      ContentInfo_Comment comment = new ContentInfo_Comment();
                      ArrayList child = null;
                      
                      // get commentID
                      child = singleCommentElement.get("commentID");
                      if (child != null && child.size() > 0)
                      {
                          comment.setCommentID(((Element)child.get(0)).getValue());
                      }
                      
                      // get fromUser
                      child = singleCommentElement.get("fromUser");
                      if (child != null && child.size() > 0)
                      {
                          comment.setFromUser(((Element)child.get(0)).getValue());
                      }
                      
                      // get time
                      child = singleCommentElement.get("time");
                      if (child != null && child.size() > 0)
                      {
                          comment.setTime(((Element)child.get(0)).getValue());
                      }
                      
                      // get content
                      child = singleCommentElement.get("content");
                      if (child != null && child.size() > 0)
                      {
                          comment.setContent(((Element)child.get(0)).getValue());
                      }
                      
                      // get flowerValue
                      child = singleCommentElement.get("flowerValue");
                      if (child != null && child.size() > 0)
                      {
                          String value = ((Element)child.get(0)).getValue();
                          if (value != null)
                          {
                              // flowerValue, eggValue and order all use StringUtil.parseInt with 0
                              // as the default and skip null values.
                              comment.setFlowerValue(StringUtil.parseInt(value, 0));
                          }
                      }
                      
                      // get eggValue
                      child = singleCommentElement.get("eggValue");
                      if (child != null && child.size() > 0)
                      {
                          String value = ((Element)child.get(0)).getValue();
                          if (value != null)
                          {
                              comment.setEggValue(StringUtil.parseInt(value, 0));
                          }
                      }
                      
                      // get order
                      child = singleCommentElement.get("order");
                      if (child != null && child.size() > 0)
                      {
                          String value = ((Element)child.get(0)).getValue();
                          if (value != null)
                          {
                              // order is stored as a number only; the list itself stays in
                              // document order and is not sorted by it.
                              comment.setOrder(StringUtil.parseInt(value, 0));
                          }
                      }
                      
                      // get commentAuthorID
                      child = singleCommentElement.get("commentAuthorID");
                      if (child != null && child.size() > 0)
                      {
                          comment.setCommentAuthorID(((Element)child.get(0)).getValue());
                      }
                      
                      // get commentAuthorName
                      child = singleCommentElement.get("commentAuthorName");
                      if (child != null && child.size() > 0)
                      {
                          comment.setCommentAuthorName(((Element)child.get(0)).getValue());
                      }
                      
                      // get isReplyAllowed
                      child = singleCommentElement.get("isReplyAllowed");
                      if (child != null && child.size() > 0)
                      {
                          String value = ((Element)child.get(0)).getValue();
                          // Only the exact text "1" allows replies; any other value, including
                          // "true", disables them, and an absent tag leaves the comment's initial
                          // setting.
                          if (value != null && value.equals("1")) {
                        	  comment.setIsReplyAllowed(true);
						}else {
							comment.setIsReplyAllowed(false);
						}
                      }
                      
                      // Each comment is appended only after all its fields are read, so an
                      // exception mid-comment drops that comment and every later one.
                      commentArray.add(comment);
                  }
              }
          }
      }
      catch(Exception e){
          e.printStackTrace();
      }

      return commentArray;
  }
	/**
	 * Public, and called from getContentInfo before the document is cleared. Builds one
	 * MagazineChapterInfo per matching element in document order and returns the list, or null
	 * when the path yields nothing.
	 */
	public ArrayList magazineChapterParser(Doc document){
		ArrayList magazineChapterList = null;
		try{
			
			ArrayList elements = document.get("Response.GetContentInfoRsp.ContentInfo.MagazineChapterList.MagazineChapterInfo");
			NLog.e("yc", "mElementList.size()=====" + elements);
			if(elements != null){
				int count = elements.size();
				if(count > 0){
					magazineChapterList = new ArrayList();
					for(int i = 0; i < count; i++){
						Element element = (Element)elements.get(i);
						ArrayList children = null;
						MagazineChapterInfo mMagazineChapterInfo = new MagazineChapterInfo();
					
						// title
	                     children = element.get("title");
	                     if(children != null && children.size() > 0){
	                    	 mMagazineChapterInfo.setTitle(((Element)children.get(0)).getValue());
	                     }
	                     
	                     // index
	                     children = element.get("index");
	                     if(children != null && children.size() > 0){
	                    	 String index = ((Element)children.get(0)).getValue();
	                    	 if(index != null){
	                    		 // index, start and count use StringUtil.parseInt with 0 as the
	                    		 // default, so odd text in one of them is handled by that call
	                    		 // rather than by the catch below.
	                    		 mMagazineChapterInfo.setIndex(StringUtil.parseInt(index, 0));
	                    	 }
	                     }
	                     
	                     // start
	                     children = element.get("start");
	                     if(children != null && children.size() > 0){
	                    	 String start = ((Element)children.get(0)).getValue();
	                    	 if(start != null){
	                    		 mMagazineChapterInfo.setStart(StringUtil.parseInt(start, 0));
	                    	 }
	                     }
	                     
	                     // count
	                     children = element.get("count");
	                     if(children != null && children.size() > 0){
	                    	 String mCount = ((Element)children.get(0)).getValue();
	                    	 if(mCount != null){
	                    		 mMagazineChapterInfo.setCount(StringUtil.parseInt(mCount, 0));
	                    	 }
	                     }
	                     
	                     // charge
	                     children = element.get("charge");
	                     if(children != null && children.size() > 0){
	                    	 String charge = ((Element)children.get(0)).getValue();
	                    	 if(charge != null){
	                    		 // charge is parsed with Integer.valueOf instead, which throws
	                    		 // NumberFormatException on text such as "1.5" or "". The outer
	                    		 // catch then ends the loop, and the method returns the chapters
	                    		 // collected before the failing one.
	                    		 mMagazineChapterInfo.setCharge(Integer.valueOf(charge));
	                    	 }
	                     }
	                     
	                     // Logs each chapter's fields through NLog, concatenated with no
	                     // separator, before adding it.
	                     NLog.e("yc", "mMagazineChapterInfo=====" + mMagazineChapterInfo.getCount() + mMagazineChapterInfo.getTitle() + mMagazineChapterInfo.getIndex() + mMagazineChapterInfo.getStart() + mMagazineChapterInfo.getCharge());
	                     magazineChapterList.add(mMagazineChapterInfo);
					}
					// Returns the filled list early; the final return would hand back the same
					// list, or null if nothing was built.
					return magazineChapterList;
				}
			}
			
		}catch(Exception e){
			// A failure part way through leaves magazineChapterList holding the chapters added so
			// far, which the return below hands back.
			e.printStackTrace();
		}
		return magazineChapterList;
	}
}
