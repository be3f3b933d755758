/*
 * Turns a parsed GetChapterInfoRsp XML response into a ChapterInfoRsp model. getChapterInfoRsp
 * walks each ChapterInfo element, copies the first value of each known child tag onto one response
 * object, and reads the PrevChapter and NextChapter sub-elements into the prev and next fields. It
 * then calls chapterInfoBlockNodeParser and chapterInfoStreamNodeParser to build the block and
 * stream lists from the same document, and the block parser calls contentInfoNodeParser for each
 * block. A missing tag simply leaves the matching field unset. The source document is cleared once
 * the main parse finishes, so it cannot be read again afterwards.
 */
package com.obletec.bplusc.presenter.xmlparser;

import com.obletec.bplusc.presenter.model.ChapterInfoRsp;
import com.obletec.bplusc.presenter.model.ChapterInfoRsp_Block;
import com.obletec.bplusc.presenter.model.ChapterInfoRsp_Content;
import com.obletec.bplusc.presenter.model.ChapterInfoRsp_Stream;
import com.obletec.bplusc.presenter.util.XML;
import com.obletec.bplusc.presenter.util.XML.Doc.Element;
import com.obletec.bplusc.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 获取章节信息XML解析类
 */
public class ChapterInfoRsp_XMLDataParser {
    /**
     * Shared instance created lazily by getInstance. It is the class's only field, so the parse
     * methods work only from the document passed to them.
     */
    private static ChapterInfoRsp_XMLDataParser mSelf = null;


    /**
     * 默认构造函数
     */
    private ChapterInfoRsp_XMLDataParser() {
    }

    /**
     * 获取该类的实例
     */
    public static ChapterInfoRsp_XMLDataParser getInstance() {
        // The null check is the only guard: the first call builds the instance and later calls
        // return that same object.
        if (mSelf == null) {
            mSelf = new ChapterInfoRsp_XMLDataParser();
        }
        return mSelf;
    }

    /**
     * 解析获取章节信息XML
     * @param xmlDoc  xml源文档
     */
    public ChapterInfoRsp getChapterInfoRsp(XML.Doc xmlDoc) {
        // Stays null only when xmlDoc is null. Otherwise a response object is returned even if no
        // ChapterInfo element exists or parsing throws part way through.
        ChapterInfoRsp chapterInfoRsp = null;
        try {
            if (xmlDoc != null) {
                chapterInfoRsp = new ChapterInfoRsp();

                // When this lookup is null or empty, all tag parsing is skipped and the caller
                // gets the empty response created just above.
                ArrayList chapterInfoList = xmlDoc
                        .get("Response.GetChapterInfoRsp.ChapterInfo");
                if (chapterInfoList != null) {
                    int chapterInfoListsize = chapterInfoList.size();
                    if (chapterInfoListsize > 0) {
                        // Every ChapterInfo element writes into the same chapterInfoRsp. With two
                        // elements, the second one's values overwrite any field it also carries,
                        // while fields that only the first one carried survive.
                        for (int j = 0; j < chapterInfoListsize; j++) {
                            Element chapterInfoNode = (Element) chapterInfoList
                                    .get(j);

                            // Only the first matching child is read for each tag; further elements
                            // with the same name are ignored.
                            ArrayList chapterNodelist2 = chapterInfoNode
                                    .get("chapterID");
                            if (chapterNodelist2 != null
                                    && chapterNodelist2.size() > 0) {
                                Element chapterIDNode = (Element) chapterNodelist2
                                        .get(0);
                                chapterInfoRsp.setChapterID(chapterIDNode
                                                .getValue());
                            }

                            // orderNum, type and chapterTotalTime are converted with
                            // StringUtil.parseInt, with 0 passed as its second argument. They are
                            // written straight to public fields rather than through setters.
                            ArrayList orderNumNodeList = chapterInfoNode.get("orderNum");
                            if(orderNumNodeList != null && orderNumNodeList.size() > 0){
                                Element orderNumNode = (Element) orderNumNodeList.get(0);
                                String orderNumStr = orderNumNode.getValue();
                                // Blank text is skipped: a value of "  " trims to length 0, so
                                // orderNum keeps whatever it held before and no parse is
                                // attempted.
                                if(orderNumStr != null && orderNumStr.trim().length() != 0){
                                    chapterInfoRsp.orderNum = StringUtil.parseInt(orderNumStr, 0);
                                }
                            }
                            ArrayList chapterNameNodelist = chapterInfoNode
                                    .get("chapterName");
                            if (chapterNameNodelist != null
                                    && chapterNameNodelist.size() > 0) {
                                Element chapterNameNode = (Element) chapterNameNodelist
                                        .get(0);
                                chapterInfoRsp
                                        .setChapterName(chapterNameNode
                                                .getValue());
                            }

                            ArrayList contentNodelist = chapterInfoNode
                                    .get("content");
                            if (contentNodelist != null
                                    && contentNodelist.size() > 0) {
                                Element ContentNode = (Element) contentNodelist
                                        .get(0);
                                chapterInfoRsp.setContent(ContentNode
                                        .getValue());
                            }

                            // These string values are copied as the raw element text, with no
                            // trimming or case change, unlike canBookUpdate and isUpdate further
                            // down.
                            ArrayList mimeTypeRodelist = chapterInfoNode
                                    .get("mimeType");
                            if (mimeTypeRodelist != null
                                    && mimeTypeRodelist.size() > 0) {
                                Element startTypeNode = (Element) mimeTypeRodelist
                                        .get(0);
                                chapterInfoRsp
                                        .setMIMEType(startTypeNode.getValue());
                            }

                            // The contentType tag is stored through setResourceType, so the XML
                            // name and the model property differ; search for both names when
                            // tracing this value.
                            ArrayList contentTypeNodeList = chapterInfoNode
                                    .get("contentType");
                            if (contentTypeNodeList != null
                                    && contentTypeNodeList.size() > 0) {
                                Element resourceTypeNode = (Element) contentTypeNodeList
                                        .get(0);
                                chapterInfoRsp
                                        .setResourceType(resourceTypeNode
                                                .getValue());
                            }
                            ArrayList audioBookDescriptionNodeList = chapterInfoNode
                                    .get("audioBookDescription");
                            if (audioBookDescriptionNodeList != null
                                    && audioBookDescriptionNodeList.size() > 0) {
                                Element audioBookDescriptionNode = (Element) audioBookDescriptionNodeList
                                        .get(0);
                                chapterInfoRsp
                                        .setAudioBookDescription(audioBookDescriptionNode
                                                .getValue());
                            }
                            // Same blank check as for orderNum: an empty or whitespace-only type
                            // tag leaves the int field untouched.
                            ArrayList typeNodeList = chapterInfoNode.get("type");
                            if(typeNodeList != null && typeNodeList.size() > 0){
                                Element typeNode = (Element) typeNodeList.get(0);
                                String typeValue = typeNode.getValue();
                                if(typeValue != null && typeValue.trim().length() != 0){
                                    chapterInfoRsp.type = StringUtil.parseInt(typeValue, 0);
                                }
                            }
                            // The chapter length follows the same pattern. An element holding
                            // "120" would be handed to StringUtil.parseInt as that string.
                            ArrayList chapterTotalTimeNodeList = chapterInfoNode.get("chapterTotalTime");
                            if(chapterTotalTimeNodeList != null && chapterTotalTimeNodeList.size() > 0){
                                Element chapterTotalTimeNode = (Element) chapterTotalTimeNodeList.get(0);
                                String chapterTotalTimeValue = chapterTotalTimeNode.getValue();
                                if(chapterTotalTimeValue != null && chapterTotalTimeValue.trim().length() != 0){
                                    chapterInfoRsp.chapterTotalTime = StringUtil.parseInt(chapterTotalTimeValue, 0);
                                }
                            }

                            // Prev Chapter
                            ArrayList prevchapterInfoList = chapterInfoNode
                                    .get("PrevChapter");
                            // Each PrevChapter element found writes into the same prev fields. If
                            // more than one is present, the last one's values win for every tag it
                            // contains.
                            if (prevchapterInfoList != null) {
                                int prevchapterInfoListsize = prevchapterInfoList
                                        .size();
                                if (prevchapterInfoListsize > 0) {
                                    for (int p = 0; p < prevchapterInfoListsize; p++) {
                                        Element prevchapterInfoNode = (Element) prevchapterInfoList
                                                .get(p);

                                        ArrayList prevchapterNodelist2 = prevchapterInfoNode
                                                .get("chapterID");
                                        if (prevchapterNodelist2 != null
                                                && prevchapterNodelist2.size() > 0) {
                                            Element prevchapterIDNode = (Element) prevchapterNodelist2
                                                    .get(0);
                                            chapterInfoRsp
                                                    .setPrevChapterID(prevchapterIDNode
                                                            .getValue());
                                        }

                                        ArrayList prevchapterNameNodelist = prevchapterInfoNode
                                                .get("chapterName");
                                        if (prevchapterNameNodelist != null
                                                && prevchapterNameNodelist.size() > 0) {
                                            Element prevchapterNameNode = (Element) prevchapterNameNodelist
                                                    .get(0);
                                            chapterInfoRsp
                                                    .setPrevChapterName(prevchapterNameNode
                                                            .getValue());
                                        }

                                        // The previous chapter's chargeMode, type and price are
                                        // all kept as strings. Unlike the chapter's own type, the
                                        // previous chapter's type is not converted to an int.
                                        ArrayList prevchapterChargeModeNodeList = prevchapterInfoNode
                                                .get("chargeMode");
                                        if (prevchapterChargeModeNodeList != null
                                                && prevchapterChargeModeNodeList
                                                .size() > 0) {
                                            Element prevchapterChargeMode = (Element) prevchapterChargeModeNodeList
                                                    .get(0);
                                            chapterInfoRsp
                                                    .setPrevChargeMode(prevchapterChargeMode
                                                            .getValue());
                                        }

                                        // This type lookup belongs to the previous chapter; it
                                        // feeds setPrevChapterType.
                                        ArrayList prevChapterTypeNodeList = prevchapterInfoNode
                                                .get("type");
                                        if (prevChapterTypeNodeList != null
                                                && prevChapterTypeNodeList.size() > 0) {
                                            Element prevchapterType = (Element) prevChapterTypeNodeList
                                                    .get(0);
                                            chapterInfoRsp
                                                    .setPrevChapterType(prevchapterType
                                                            .getValue());
                                        }

                                        ArrayList prevChapterPriceNodeList = prevchapterInfoNode
                                                .get("price");
                                        if (prevChapterPriceNodeList != null
                                                && prevChapterPriceNodeList.size() > 0) {
                                            Element prevChapterPrice = (Element) prevChapterPriceNodeList
                                                    .get(0);
                                            // prevPrice is a public field assigned directly, not
                                            // set through a setter.
                                            chapterInfoRsp.prevPrice = prevChapterPrice
                                                    .getValue();
                                        }
                                    }
                                }
                            }

                            // Next Chapter
                            ArrayList nextchapterInfoList = chapterInfoNode
                                    .get("NextChapter");
                            // NextChapter is handled the same way as PrevChapter, filling the
                            // next-prefixed fields with the same last-wins rule when several
                            // elements are present.
                            if (nextchapterInfoList != null) {
                                int nextchapterInfoListsize = nextchapterInfoList
                                        .size();
                                if (nextchapterInfoListsize > 0) {
                                    for (int k = 0; k < nextchapterInfoListsize; k++) {
                                        Element nextchapterInfoNode = (Element) nextchapterInfoList
                                                .get(k);

                                        ArrayList nextchapterNodeid2 = nextchapterInfoNode
                                                .get("chapterID");
                                        if (nextchapterNodeid2 != null
                                                && nextchapterNodeid2.size() > 0) {
                                            Element nextchapterIDNode = (Element) nextchapterNodeid2
                                                    .get(0);
                                            chapterInfoRsp
                                                    .setNextChapterID(nextchapterIDNode
                                                            .getValue());
                                        }

                                        ArrayList nextchapterNamenodelist = nextchapterInfoNode
                                                .get("chapterName");
                                        if (nextchapterNamenodelist != null
                                                && nextchapterNamenodelist.size() > 0) {
                                            Element nextchapterNameNode = (Element) nextchapterNamenodelist
                                                    .get(0);
                                            chapterInfoRsp
                                                    .setNextChapterName(nextchapterNameNode
                                                            .getValue());
                                        }

                                        ArrayList nextchapterChargeModeNodeList = nextchapterInfoNode
                                                .get("chargeMode");
                                        if (nextchapterChargeModeNodeList != null
                                                && nextchapterChargeModeNodeList
                                                .size() > 0) {
                                            Element nextchargeMode = (Element) nextchapterChargeModeNodeList
                                                    .get(0);
                                            chapterInfoRsp
                                                    .setNextChargeMode(nextchargeMode
                                                            .getValue());
                                        }

                                        // The type here comes from the NextChapter node and goes
                                        // to setNextChapterType as raw text.
                                        ArrayList chapterTypeNodeList = nextchapterInfoNode
                                                .get("type");
                                        if (chapterTypeNodeList != null
                                                && chapterTypeNodeList.size() > 0) {
                                            Element nextchapterType = (Element) chapterTypeNodeList
                                                    .get(0);
                                            chapterInfoRsp
                                                    .setNextChapterType(nextchapterType
                                                            .getValue());
                                        }

                                        ArrayList nextChapterPriceNodeList = nextchapterInfoNode
                                                .get("price");
                                        if (nextChapterPriceNodeList != null
                                                && nextChapterPriceNodeList.size() > 0) {
                                            Element nextChapterPrice = (Element) nextChapterPriceNodeList
                                                    .get(0);
                                            chapterInfoRsp.nextPrice = nextChapterPrice
                                                    .getValue();
                                        }
                                    }
                                }
                            }

                            // canBookUpdate becomes a boolean compared without regard to case.
                            // "true" or "True" upper-case to "TRUE" and give true, while any other
                            // text such as "yes" or "1" gives false. If the tag is absent, the
                            // setter is not called at all.
                            ArrayList canBookUpdateNodelist = chapterInfoNode
                                    .get("canBookUpdate");
                            if (canBookUpdateNodelist != null
                                    && canBookUpdateNodelist.size() > 0) {
                                Element canBookUpdateNode = (Element) canBookUpdateNodelist
                                        .get(0);
                                // getValue is upper-cased directly. Any exception raised here
                                // jumps to the outer catch, which ends the parse and returns the
                                // response filled so far.
                                String canBookUpdate = canBookUpdateNode
                                        .getValue().toUpperCase();
                                if ("TRUE".equals(canBookUpdate)) {
                                    chapterInfoRsp.setCanBookUpdate(true);
                                } else {
                                    chapterInfoRsp.setCanBookUpdate(false);
                                }
                            }

                            ArrayList isUpdateNodelist = chapterInfoNode
                                    .get("isUpdate");
                            if (isUpdateNodelist != null
                                    && isUpdateNodelist.size() > 0) {
                                Element isUpdateNode = (Element) isUpdateNodelist
                                        .get(0);
                                // isUpdate keeps its text but upper-cased, so "false" is stored as
                                // "FALSE"; code comparing this value must use upper case.
                                chapterInfoRsp.setIsUpdate(isUpdateNode
                                        .getValue().toUpperCase());
                            }

                            // ChapterInfoBlock
                            chapterInfoRsp.setChapterInfoBlockList(chapterInfoBlockNodeParser(xmlDoc));

                            // Both list parsers receive the whole document rather than
                            // chapterInfoNode. They are therefore rebuilt from the same absolute
                            // paths once per ChapterInfo element, and each rebuild replaces the
                            // list set on the previous pass.
                            chapterInfoRsp.setChapterInfoStreamList(chapterInfoStreamNodeParser(xmlDoc));

                        }
                    }
                }
            }
        } catch (Exception nse) {
            // The exception is only printed. The method still returns whatever chapterInfoRsp
            // holds at that point, which may be partly filled.
            nse.printStackTrace();
        } finally {
            // clear runs in finally, after both list parsers have finished, so the document is
            // emptied whether parsing succeeded or not. Callers must not read xmlDoc after this
            // call.
            if (xmlDoc != null) {
                xmlDoc.clear();
            }
        }
        return chapterInfoRsp;
    }

    /**
     * Builds one block entry per Block element found under ChapterInfo's BlockList; returns null,
     * not an empty list, when there is no document or no such element.
     */
    private ArrayList chapterInfoBlockNodeParser(XML.Doc xmlDoc){
        // As in the stream and content parsers, a null document returns null at once.
        ArrayList chapterInfoBlockList = null;
        if(xmlDoc == null){
            return chapterInfoBlockList;
        }
        try {
            // The absolute path is looked up on the whole document, not on one ChapterInfo node.
            ArrayList chapterInfoBlockLists = xmlDoc
                    .get("Response.GetChapterInfoRsp.ChapterInfo.BlockList.Block");
            if(chapterInfoBlockLists != null){
                int chapterInfoBlockListsSize = chapterInfoBlockLists.size();
                if(chapterInfoBlockListsSize > 0){
                    // The list is created only when at least one Block element exists, which
                    // is why the method can return null.
                    chapterInfoBlockList = new ArrayList();
                    for(int j = 0; j < chapterInfoBlockListsSize; j++){
                        // A fresh block object is made per Block element; BlockName is the only
                        // value read from the element itself.
                        ChapterInfoRsp_Block chapterInfoBlock = new ChapterInfoRsp_Block();
                        Element ChapterInfoBlockNode = (Element) chapterInfoBlockLists.get(j);

                        ArrayList chapterInfoBlockName2 = ChapterInfoBlockNode
                                .get("BlockName");
                        if (chapterInfoBlockName2 != null
                                && chapterInfoBlockName2.size() > 0) {
                            Element blockNameNode = (Element) chapterInfoBlockName2
                                    .get(0);
                            chapterInfoBlock.setBlockName(blockNameNode
                                    .getValue());
                        }
                        // ChapterContentInfo
                        chapterInfoBlock.setCatalogInfoContentList(contentInfoNodeParser(xmlDoc));
                        // The content list set just above is built by contentInfoNodeParser from
                        // the document path, not from this block's node. Each block therefore gets
                        // its own separately built list, parsed from the same BlockContent
                        // elements.
                        chapterInfoBlockList.add(chapterInfoBlock);
                    }
                }
            }
        } catch (Exception nse) {
            // After an exception, the list built so far, possibly partly filled, is still
            // returned. The stream parser behaves differently and discards its list.
            nse.printStackTrace();
        }
        return chapterInfoBlockList;
    }

    /**
     * Builds stream entries from StreamList.Stream and returns them sorted with SortCodeRate.
     * Returns null when there is no document, no StreamList element, or when parsing throws.
     */
    private ArrayList chapterInfoStreamNodeParser(XML.Doc xmlDoc){
        ArrayList chapterInfoStreamList = null;
        if(xmlDoc == null){
            return chapterInfoStreamList;
        }
        try {
           // The StreamList element is checked first, and its Stream children are fetched only
           // when it exists. If the Stream lookup then yields an empty list, an empty, non-null
           // list is returned.
           ArrayList boolStreamNodes = xmlDoc.get("Response.GetChapterInfoRsp.StreamList");
           if (boolStreamNodes != null && boolStreamNodes.size()>0) {
                ArrayList chapterInfoStreamNodes = xmlDoc.get("Response.GetChapterInfoRsp.StreamList.Stream");
                chapterInfoStreamList = new ArrayList();
                for (int i = 0; i < chapterInfoStreamNodes.size(); i++) {
                    ChapterInfoRsp_Stream streamInfor = new ChapterInfoRsp_Stream();
                    Element streamNode = (Element) chapterInfoStreamNodes.get(i);
                    // codeRate, url and size are stored as raw strings. A Stream missing one of
                    // them is still added, with that property unset.
                    ArrayList codeRateNodes = streamNode.get("codeRate");
                    if (codeRateNodes != null && codeRateNodes.size() > 0) {
                        Element codeRateNode = (Element) codeRateNodes.get(0);
                        streamInfor.setCodeRate(codeRateNode.getValue());
                    }
                    ArrayList urlNodes = streamNode.get("url");
                    if (urlNodes != null && urlNodes.size() > 0) {
                        Element urlNode = (Element) urlNodes.get(0);
                        streamInfor.setUrl(urlNode.getValue());
                    }
                    ArrayList sizeNodes = streamNode.get("size");
                    if (sizeNodes != null && sizeNodes.size() > 0) {
                        Element sizeNode = (Element) sizeNodes.get(0);
                        streamInfor.setSize(sizeNode.getValue());
                    }
                    chapterInfoStreamList.add(streamInfor);
                }
                
               }
        } catch (Exception nse) {
            // Setting the list to null discards any streams already parsed, so a failure on one
            // Stream yields null rather than a partial list.
            nse.printStackTrace();
            chapterInfoStreamList = null;
        }
        
        // Sorting happens after the try block and only on a non-null list, using a SortCodeRate
        // comparator. An exception thrown during the sort is not caught in this method.
        if (chapterInfoStreamList != null)
            Collections.sort(chapterInfoStreamList, new SortCodeRate());
        
        return chapterInfoStreamList;
    }
    
    /**
     * Turns every BlockContent element found at the absolute path into a content entry carrying
     * contentID and contentName. Returns null when there is no document or no such element.
     */
    private ArrayList contentInfoNodeParser(XML.Doc xmlDoc){
        ArrayList contentInfoList = null;
        if(xmlDoc == null){
            return contentInfoList;
        }
        try {
            ArrayList contentInfoNode = xmlDoc.get("Response.GetChapterInfoRsp.ChapterInfo.BlockList.Block.BlockContentList.BlockContent");
            if(contentInfoNode != null){
                int contentInfoNodeSize = contentInfoNode.size();
                if(contentInfoNodeSize > 0){
                    // As in the block parser, the list is created only once at least one element
                    // has been found.
                    contentInfoList = new ArrayList();
                    for(int i = 0; i < contentInfoNodeSize; i++){
                        Element content = (Element) contentInfoNode.get(i);
                        ChapterInfoRsp_Content contentRsp = new ChapterInfoRsp_Content();
                        // A missing contentID or contentName leaves that property unset, but the
                        // entry is still added.
                        ArrayList contentIDList = content.get("contentID");
                        if(contentIDList != null && contentIDList.size() > 0){
                            Element contentIDNode = (Element) contentIDList.get(0);
                            contentRsp.setContentID(contentIDNode.getValue());
                        }
                        ArrayList contentNameList = content.get("contentName");
                        if(contentNameList != null && contentNameList.size() > 0){
                            Element contentNameNode = (Element) contentNameList.get(0);
                            contentRsp.setContentName(contentNameNode.getValue());
                        }
                        contentInfoList.add(contentRsp);
                    }
                }
            }
        } catch (Exception nse) {
            // As in the block parser, a failure keeps the partly built list, so callers may get
            // fewer entries than the document holds.
            nse.printStackTrace();
        }
        return contentInfoList;
    }
}
