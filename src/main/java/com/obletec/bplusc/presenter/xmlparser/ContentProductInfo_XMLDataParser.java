/*
 * Reads a content-product XML file with an Android pull parser into one ContentProductInfo.
 * getContentProductInfo reads flat fields itself. On each of five section tags it hands the parser
 * to a handler, which reads that section's children and returns on its closing tag, so the main
 * loop resumes after it. Fee texts may embed <block> and <template> markup. Handlers keep the text
 * before <block, read a one-character block type, and pass text to parseTemplate. parseTemplate
 * records a template name and version in two static fields, which the entry point resets first and
 * copies onto the result last.
 */
package com.obletec.bplusc.presenter.xmlparser;

import android.text.TextUtils;
import android.util.Xml;

import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.presenter.util.XML;
import com.obletec.bplusc.util.StringUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 内容产品信息返回数据结构体
 * 
 */

public class ContentProductInfo_XMLDataParser {
    
    /**
     * Template name found by parseTemplate during the current parse. It is static, so it is shared
     * by every call and holds only the value from the latest getContentProductInfo run.
     */
    private static String mTemplateName = null;
    /**
     * Template version found by parseTemplate, with the same static sharing and reset rules as
     * mTemplateName.
     */
    private static String mTemplateVersion = null;

    /**
     * The constructor is private and ignores its argument, so the class is only used through its
     * static methods.
     */
    private ContentProductInfo_XMLDataParser(XML.Doc doc) {
        
    }
    
    /**
     * 解析指定路径的XML文件
     * 
     * @return 内容产品信息返回数据结构体
     */
    public static ContentProductInfo getContentProductInfo(String xmlDoc) {
        
        // Both fields must be cleared here because parseTemplate only writes while at least one of
        // them is null. Without the reset, values left by an earlier file would block this file's
        // template from being read.
        mTemplateName = null;
        mTemplateVersion = null;
        
        InputStream is = null;      
        InputStreamReader reader = null;
        // Stays null if opening the file or creating the parser throws, and in that case the
        // method returns null.
        ContentProductInfo contentProductInfo = null;

        
        // xmlDoc is a file-system path, not XML text. The reader decodes the bytes with the
        // platform default charset.
        try {
            is = new FileInputStream(xmlDoc);
            reader = new InputStreamReader(is); 
            XmlPullParser parse = Xml.newPullParser();
            
            parse.setInput(reader);
                                    
            // A fresh parser reports START_DOCUMENT first, so the loop always starts from the top
            // of the file.
            int event = parse.getEventType();
            
            contentProductInfo = new ContentProductInfo();          
        
             // Scans every event until the end of the document. Tags inside the five sections are
             // consumed by the handlers, so this switch only sees tags outside those sections.
             while (event != XmlPullParser.END_DOCUMENT) {
                
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        
                        break;
                    case XmlPullParser.START_TAG:
                        
                        String tag = parse.getName();
                        if (null == tag) {
                            break;
                        }
                        if (tag.equals("isOrdered")) {
                            // Boolean.parseBoolean yields true only for "true" in any letter case.
                            // For example "1" or "yes" both set false.
                            contentProductInfo.setIsOrdered(Boolean.parseBoolean(parse.nextText()));
                        } else if (tag.equals("chargeMode")) {
                            contentProductInfo.setChargeMode(parse.nextText());
                        } else if (tag.equals("couponInfo")) {
                            // The coupon text can carry template markup. For "5 off<template
                            // name=a verison=2/>", nIndex is 6, parseTemplate reads the template,
                            // and the stored coupon text becomes "5 off".
                            String couponInfo = parse.nextText();
                            if (couponInfo != null) {
                                int nIndex = couponInfo.indexOf("<template");
                                if (nIndex >= 0) {
                                    parseTemplate(couponInfo);
                                    // Truncation must come after parseTemplate, because the
                                    // substring drops the template markup that parseTemplate
                                    // reads.
                                    couponInfo = couponInfo.substring(0, nIndex);
                                }
                            }
                            contentProductInfo.setCouponInfo(couponInfo);
                        } else if (tag.equals("ProductInfo")) {
                            // Each handler advances the parser to the section's closing tag before
                            // returning, so the next() call at the bottom of the loop moves past
                            // the whole section.
                            handleProductInfo(parse, contentProductInfo);
                        } else if (tag.equals("CatalogInfo")) {
                            handleCatalogInfo(parse, contentProductInfo);
                        } else if (tag.equals("BatchProductInfoList")) {
                            handleBatchProductInfoList(parse, contentProductInfo);
                        } else if (tag.equals("FascicleInfo")) {
                            handleFascicleInfo(parse, contentProductInfo);
                        } else if (tag.equals("chargeText")) {
                            contentProductInfo.setChargeText(parse.nextText());
                        } else if (tag.equals("isMixed")) {
                            contentProductInfo.isMixed = StringUtil.parseInt(parse.nextText());
                        } else if (tag.equals("BatchFascicleInfo")) {
                            handleBatchFascicleInfo(parse, contentProductInfo);                         
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
               
                // After nextText the parser sits on that element's END_TAG, so next() moves past
                // it without the END_TAG case seeing it.
                event = parse.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the file stream and the reader. A failure while closing is printed and does
            // not change the result.
            try {
                if (is != null)
                    is.close();
                 if (reader != null) {
                     reader.close();                 
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // Template values are attached only here, after the whole file is read, because any
        // couponInfo or feeDescription may set them during the parse.
        if (contentProductInfo != null) {
            contentProductInfo.templeteName = mTemplateName;
            contentProductInfo.templeteVersion = mTemplateVersion;
        }
        
        return contentProductInfo;
    }
    
    /**
     * Called with the parser on <BatchFascicleInfo>. nextTag moves to the first child, or to the
     * closing tag when the section is empty. The method fills the mBatchFascicle fields and the
     * button fields, then returns on </BatchFascicleInfo>.
     */
    private static void handleBatchFascicleInfo(XmlPullParser parse, ContentProductInfo contentProductInfo) 
    throws IOException, XmlPullParserException {
        parse.nextTag();        
        int event = parse.getEventType();
        String tag = null;

        // If the closing tag never arrives, the loop stops at the end of the document and the
        // caller's loop then ends too.
        while (event != XmlPullParser.END_DOCUMENT) {
            
            switch (event) {
                case XmlPullParser.START_TAG:
                    tag = parse.getName();                   
                    if (tag.equals("feeDescription")) { 
                        String feeDescription = parse.nextText();    
                        if (feeDescription != null) {
                            // The whole fee text is scanned for a template before it is split, so
                            // template markup anywhere in it can be read.
                            parseTemplate(feeDescription);
                            // 收费信息中包含模板信息
                            if (feeDescription.contains("<block")) {
                                int blockIndex = feeDescription.indexOf("<block");
                                // A <block at index 0 does not count. The whole text, markup
                                // included, is stored as the description and no block type is set.
                                if (blockIndex >= 1) {
                                    // 获取收费信息中<block 之前内容
                                    contentProductInfo.mBatchFascicleFeeDescription = feeDescription.substring(0, blockIndex);                                 
                                    String blockDescription = feeDescription.substring(blockIndex);
                                    int index = blockDescription.indexOf("type=");
                                    // 截取<block type="2">获取type后面的一个字符
                                    String tempChar = blockDescription.substring(index + 5, index + 6);            
                                    if (tempChar != null) {
                                        contentProductInfo.mBatchFascicleBlockType = StringUtil.parseInt(tempChar);
                                    }
                                    
                                } else {
                                    contentProductInfo.mBatchFascicleFeeDescription = feeDescription;
                                }
                            } else {
                                contentProductInfo.mBatchFascicleFeeDescription = feeDescription;
                            }
                        }
                    } else if (tag.equals("buttonType")) {
                        contentProductInfo.setBatchFascicleButtonType(StringUtil.parseInt(parse.nextText()));
                    } else if (tag.equals("bindButton")) {
                        contentProductInfo.setBatchFascicleBindButton(StringUtil.parseInt(parse.nextText()));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tag = parse.getName();
                    if (tag.equals("BatchFascicleInfo")) {
                        return;
                    }
                    break;
            }
            
            event = parse.next();
        }
    }
    
    /**
     * Called with the parser on <BatchProductInfoList>. It builds one BatchProductInfo per
     * <BatchProductInfo> child and stores the list only when </BatchProductInfoList> is reached.
     * An empty section stores an empty list.
     */
    private static void handleBatchProductInfoList(XmlPullParser parse, ContentProductInfo contentProductInfo) 
    throws IOException, XmlPullParserException {
        ArrayList<BatchProductInfo> batchProductInfoList = new ArrayList<BatchProductInfo>();
        parse.nextTag();    
        int event = parse.getEventType();
        String tag = null;
        BatchProductInfo batchProductInfo = null;
        
        while (event != XmlPullParser.END_DOCUMENT) {
            
            switch (event) {
                case XmlPullParser.START_TAG:
                    tag = parse.getName();
                    // 解析批量产品信息列表的批量产品信息节点内容
                    if (tag.equals("BatchProductInfo")) {
                       // A new entry starts on each <BatchProductInfo>, and the following
                       // serialCount, feeDescription and chargeDesc children fill that entry.
                       batchProductInfo = new BatchProductInfo();
                    } else if (tag.equals("serialCount")) {
                        batchProductInfo.serialCount = parse.nextText();
                    } else if (tag.equals("feeDescription")) { 
                        String feeDescription = parse.nextText();    
                        if (feeDescription != null) {
                            parseTemplate(feeDescription);
                            // 收费信息中包含模板信息
                            if (feeDescription.contains("<block")) {
                                int blockIndex = feeDescription.indexOf("<block");
                                if (blockIndex >= 1) {
                                    // 获取收费信息中<block 之前内容
                                    batchProductInfo.feeDescription = feeDescription.substring(0, blockIndex);                                 
                                    String blockDescription = feeDescription.substring(blockIndex);
                                    int index = blockDescription.indexOf("type=");
                                    // 截取<block type="2">获取type后面的一个字符
                                    String tempChar = blockDescription.substring(index + 5, index + 6);            
                                    if (tempChar != null) {
                                        batchProductInfo.blockType = StringUtil.parseInt(tempChar);
                                    }
                                    
                                } else {
                                    batchProductInfo.feeDescription = feeDescription;
                                }
                            } else {
                                batchProductInfo.feeDescription = feeDescription;
                            }
                        }

                    } else if (tag.equals("chargeDesc")) {
                        batchProductInfo.chargeDesc = parse.nextText();
                    } 
                    break;
                case XmlPullParser.END_TAG:
                    tag = parse.getName();
                    // 读取到结束节点，批量产品列表解析完毕，结束函数
                    if (tag.equals("BatchProductInfo")) {
                        // The finished entry is added when its element closes. The reference is
                        // then cleared so the next entry starts fresh.
                        batchProductInfoList.add(batchProductInfo);
                        batchProductInfo = null;
                    } else if (tag.equals("BatchProductInfoList")) {
                        // The list is only stored here. If the document ends before
                        // </BatchProductInfoList>, the collected entries are dropped.
                        contentProductInfo.setBatchProductInfoList(batchProductInfoList);
                        return;
                    }
                    break;
            }
            
            event = parse.next();
        }
    }
    
    /**
     * Called with the parser on <CatalogInfo>. It fills the catalog fields, including prepay texts
     * and promotion type, and returns on </CatalogInfo>. Inside this section chargeDesc is stored
     * as the month button text.
     */
    private static void handleCatalogInfo(XmlPullParser parse, ContentProductInfo contentProductInfo) 
    throws IOException, XmlPullParserException {
        parse.nextTag();        
        int event = parse.getEventType();
        String tag = null;

         while (event != XmlPullParser.END_DOCUMENT) {
            
            switch (event) {
                case XmlPullParser.START_TAG:
                    tag = parse.getName();
                    
                    if (tag.equals("catalogID")) {
                        contentProductInfo.setCatalogID(parse.nextText());
                    } else if (tag.equals("catalogType")) {
                        contentProductInfo.setCatalogType(parse.nextText());
                    } else if (tag.equals("catalogName")) {
                        contentProductInfo.setCatalogName(parse.nextText());
                    } else if (tag.equals("feeDescription")) { 
                        String feeDescription = parse.nextText();
                        if (feeDescription != null) {
                            // The template is read from the whole fee text before the <block split
                            // below.
                            parseTemplate(feeDescription);
                            if (feeDescription.contains("<block")) {
                                int blockIndex = feeDescription.indexOf("<block");
                                if (blockIndex >= 1) {
                                    // 获取收费信息中<block 之前内容
                                    contentProductInfo.setCatalogFeeDescription(
                                            feeDescription.substring(0, blockIndex));
                                    
                                    String blockDescription = feeDescription.substring(blockIndex);
                                    int index = blockDescription.indexOf("type=");
                                    // 截取<block type="2">获取type后面的一个字符
                                    String tempChar = blockDescription.substring(index + 5, index + 6);            
                                    if (tempChar != null) {
                                        contentProductInfo.setCatalogBlockType(StringUtil.parseInt(tempChar));
                                    }
                                    
                                } else {
                                    contentProductInfo.setCatalogFeeDescription(feeDescription);
                                }
                            } else {
                                contentProductInfo.setCatalogFeeDescription(feeDescription);
                            }
                        }
                    } else if (tag.equals("chargeDesc")) {
                        contentProductInfo.setMonthButton(parse.nextText());
                    } else if (tag.equals("buttonType")) {
                        contentProductInfo.setCatalogButtonType(StringUtil.parseInt(parse.nextText()));
                    } else if (tag.equals("bindButton")) {
                        contentProductInfo.setCatalogBindButton(StringUtil.parseInt(parse.nextText()));
                    } else if (tag.equals("showPrepay")) {
                        contentProductInfo.setShowPrepay(parse.nextText());
                    } else if (tag.equals("prepayButtonDesc")) {
                        contentProductInfo.setPrepayButtonDesc(parse.nextText());
                    } else if (tag.equals("secondConfirmFeeDesc")) {
                        contentProductInfo.setSecondConfirmFeeDesc(parse.nextText());
                    } else if (tag.equals("prepaySecondConfirmFeeDesc")) {
                        contentProductInfo.setPrepaySecondConfirmFeeDesc(parse.nextText());
                    } else if (tag.equals("promotionType")) {
                        String promotionType = parse.nextText();
                        contentProductInfo.setPromotionType(promotionType);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tag = parse.getName();
                    if (tag.equals("CatalogInfo")) {
                        return;
                    }
                    break;
            }
            
            event = parse.next();
        }
        

    }
    
    /**
     * Called with the parser on <FascicleInfo>. Its productID is stored with setFascicleProductID,
     * which keeps it apart from the ProductInfo product ID. The method returns on </FascicleInfo>.
     */
    private static void handleFascicleInfo(XmlPullParser parse, ContentProductInfo contentProductInfo) 
    throws IOException, XmlPullParserException {
        parse.nextTag();        
        int event = parse.getEventType();
        String tag = null;

         while (event != XmlPullParser.END_DOCUMENT) {
            
            switch (event) {
                case XmlPullParser.START_TAG:
                    tag = parse.getName();
                    
                    if (tag.equals("fascicleID")) {
                        contentProductInfo.setFascicleID(parse.nextText());
                    } else  if (tag.equals("productID")) {
                        contentProductInfo.setFascicleProductID(parse.nextText());
                    } else if (tag.equals("feeDescription")) {
                        
                        String feeDescription = parse.nextText();
                        if (feeDescription != null) {
                            // The template is read from the whole fee text before the block split.
                            parseTemplate(feeDescription);
                            if (feeDescription.contains("<block")) {
                                int blockIndex = feeDescription.indexOf("<block");
                                if (blockIndex >= 1) {
                                    // 获取收费信息中<block 之前内容
                                    contentProductInfo.setFascicleFeeDescription(
                                            feeDescription.substring(0, blockIndex));
                                    
                                    String blockDescription = feeDescription.substring(blockIndex);
                                    int index = blockDescription.indexOf("type=");
                                    // 截取<block type="2">获取type后面的一个字符
                                    String tempChar = blockDescription.substring(index + 5, index + 6);            
                                    if (tempChar != null) {
                                        contentProductInfo.setFascicleBlockType(
                                                StringUtil.parseInt(tempChar));
                                    }
                                    
                                } else {
                                    contentProductInfo.setFascicleFeeDescription(feeDescription);
                                }
                            } else {
                                contentProductInfo.setFascicleFeeDescription(feeDescription);
                            }
                        }
                        
                    } else if (tag.equals("chargeDesc")) {
                        contentProductInfo.setFascicleButton(parse.nextText());
                    } 
                    break;
                case XmlPullParser.END_TAG:
                    tag = parse.getName();
                    if (tag.equals("FascicleInfo")) {
                        return;
                    }
                    break;
            }
            
            event = parse.next();
        }
    }
    
    /**
     * Called with the parser on <ProductInfo>. It fills the product ID, fee description, block
     * type, chapter button text, button types and price, and returns on </ProductInfo>. Its fee
     * handling differs from the other handlers.
     */
    private static void handleProductInfo(XmlPullParser parse, ContentProductInfo contentProductInfo) 
    throws IOException, XmlPullParserException {
        parse.nextTag();        
        int event = parse.getEventType();
        String tag = null;

         while (event != XmlPullParser.END_DOCUMENT) {
            
            switch (event) {
                case XmlPullParser.START_TAG:
                    tag = parse.getName();
                    
                    if (tag.equals("productID")) {
                        contentProductInfo.setProductID(parse.nextText());
                    } else if (tag.equals("feeDescription")) {
                        
                        String feeDescription = parse.nextText();
                        if (feeDescription != null) {
                            // An error while splitting this fee text is printed and parsing
                            // carries on with the next element, because nextText has already
                            // consumed the element.
                            try {
                                if (feeDescription.contains("<block")) {
                                    int blockIndex = feeDescription.indexOf("<block");
                                    if (blockIndex >= 1) {
                                        // 获取收费信息中<block 之前内容
                                        contentProductInfo.setProductFeeDescription(
                                                feeDescription.substring(0, blockIndex));
                                        
                                        String blockDescription = feeDescription.substring(blockIndex);
                                        int index = blockDescription.indexOf("type=");
                                        // 截取<block type="2">获取type后面的一个字符
                                        if (index >= 0) {
                                            String tempChar = blockDescription.substring(index + 5, index + 6);
                                            if (tempChar != null) {
                                                contentProductInfo.setProductBlockType(
                                                        StringUtil.parseInt(tempChar));
                                            }
                                            // In this section the template is read only from the
                                            // text starting at <block, and only when a block
                                            // follows some text and carries "type=". A template
                                            // with no such block is not read here.
                                            parseTemplate(blockDescription);
                                        }
                                        
                                    } else {
                                        contentProductInfo.setProductFeeDescription(feeDescription);
                                    }
                                } else {
                                    contentProductInfo.setProductFeeDescription(feeDescription);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (tag.equals("chargeDesc")) {
                        contentProductInfo.setChapterButton(parse.nextText());
                    } else if (tag.equals("buttonType")) {
                        contentProductInfo.setButtonType(StringUtil.parseInt(parse.nextText()));
                    } else if (tag.equals("bindButton")) {
                        contentProductInfo.setBindButton(StringUtil.parseInt(parse.nextText()));
                    } else if (tag.equals("price")) {
                        // Price is kept as the raw text, with no number conversion.
                        contentProductInfo.price = parse.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tag = parse.getName();
                    if (tag.equals("ProductInfo")) {
                        return;
                    }
                    break;
            }
            
            event = parse.next();
        }
    }
    
    /**
	 * 解析收费文案中的模板信息
	 * 
	 * @param text 待解析的字符串
	 * 
	 */
	private static int parseTemplate(String text) {
		// Finds the first "<template" in the text and reads its name and version from the tag text
		// up to the next ">". It returns that start index, or -1 when the text holds no template.
		int begin = text.indexOf("<template");
		//当没有模板信息或者已经获取过模板的name和version信息时，都不再进行解析
		if (begin >= 0 && (mTemplateName == null || mTemplateVersion == null)) {
			try {
				int end = text.indexOf(">", begin);
				if (end > begin) {
					// The substring stops before ">", so a self-closing tag keeps its trailing
					// "/", which the version step relies on.
					String strTemplate = text.substring(begin, end);
					String name = null;
					int index = strTemplate.indexOf("name=");
					if (index >= 0) {
						int valueBegin = index + "name=".length();
						// The name ends at the next space. For "<template name=foo verison=2/" it
						// is "foo", and any quotes around the value are kept. A name with no space
						// after it is not recorded.
						int valueEnd = strTemplate.indexOf(" ", valueBegin);
						if (valueEnd > valueBegin) {
							name = strTemplate.substring(valueBegin, valueEnd);
							mTemplateName = name;
							if (mTemplateName != null && !TextUtils.isEmpty(mTemplateName)) {
								mTemplateName = mTemplateName.trim();
							}
						}
					}
					String version = null;
					// The attribute is matched by the exact spelling "verison=".
					index = strTemplate.indexOf("verison=");
					if (index >= 0) {
						int valueBegin = index + "verison=".length();
						String temp = strTemplate.substring(valueBegin);
						// The version runs to the first "/" after the attribute. For "verison=2/"
						// the temp string is "2/" and the version is "2".
						int valueEnd = temp.indexOf("/");
						if (valueEnd >= 0) {
							version = temp.substring(0, valueEnd);
							mTemplateVersion = version;
							if (mTemplateVersion != null && !TextUtils.isEmpty(mTemplateVersion)) {
								mTemplateVersion = mTemplateVersion.trim();
							}
						}
					}						
				}
			} catch (Exception e) {
				
			}
		}
		// Returns the start index found above even when nothing was parsed because both fields
		// were already set.
		return begin;
	}
    
    /**
     * One entry of the batch product list, filled by handleBatchProductInfoList. blockType stays 0
     * unless the fee text carries a <block after some text.
     */
    public static class BatchProductInfo implements Serializable {
		private static final long serialVersionUID = 2089587040548977123L;
		public String serialCount; // 册数
        public String feeDescription; // 资费文案
        public int blockType; // 控件类型
        public String chargeDesc; // 按钮文案
    }
}
