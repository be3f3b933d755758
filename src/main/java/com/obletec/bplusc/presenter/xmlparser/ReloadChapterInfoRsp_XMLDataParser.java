/*
 * Turns a parsed reload-chapter response document into one ChapterInfo2Rsp. getChapterInfo2Rsp
 * reads the charge mode, mixed flag and finished flag under Response.GetReloadChapterInfoRsp, then
 * copies each ChapterInfo element's fields onto the same result object, along with the fields of
 * its PrevChapter and NextChapter children. Once a non-empty ChapterInfo list has been read, it
 * calls pageInfoNodeParser. That method builds the page list from the PageInfo nodes under
 * ChapterInfo.PageList, or makes a single page from the chapter's total count and content when
 * there are none. Both methods read only the document held in mDoc and return null when it is
 * null. Exceptions are printed and swallowed, so callers get whatever was built before the
 * failure.
 */
package com.obletec.bplusc.presenter.xmlparser;

import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp_PageInfo;
import com.obletec.bplusc.presenter.util.XML.Doc;
import com.obletec.bplusc.presenter.util.XML.Doc.Element;
import com.obletec.bplusc.util.StringUtil;

import java.util.ArrayList;

/**
 * 加载书籍章节内容数据解析器.
 */

public class ReloadChapterInfoRsp_XMLDataParser {

    /** XML文档. */
    private Doc mDoc = null;

    /**
     * 构造函数.
     * 
     * @param doc
     *            Doc XML文档
     */
    public ReloadChapterInfoRsp_XMLDataParser(Doc doc) {
        // Keeps the document for both parse methods; a null doc makes each of them return null
        // rather than throw.
        mDoc = doc;
    }

    /**
     * PageInfo节点数据解析器.
     * 
     * @param order
     *            int 章节内容所在的页码
     * @param offset
     *            int 偏移量
     * @param count
     *            int 总字数
     * @param pageContent
     *            String 某页章节内容
     * @return ArrayList PageInfo 列表
     */
    private ArrayList pageInfoNodeParser(int order, int offset, int count, String pageContent) {
        // Builds one ChapterInfo2Rsp_PageInfo per PageInfo node, reading order, offset and count
        // as integers. Only the page whose order equals the order argument takes its text from the
        // pageContent argument; the other pages keep the text carried in their node. The offset
        // and count arguments are used only by the single-page fallback at the end.
        if (null == mDoc) {
            return null;
        }

        // Stays null unless at least one PageInfo node exists; that null is what triggers the
        // single-page fallback below.
        ArrayList retList = null;
        
        try {
            // Looks up the PageInfo elements under ChapterInfo.PageList of the response; a null or
            // empty result skips the loop and leads to the fallback.
            ArrayList pageInfoList = mDoc
                    .get("Response.GetReloadChapterInfoRsp.ChapterInfo.PageList.PageInfo");

            if (null != pageInfoList) {
                final int pageInfoListSize = pageInfoList.size();
                
                if (pageInfoListSize > 0) {
                    retList = new ArrayList();
                    
                    for (int pageInfoIndex = 0; pageInfoIndex < pageInfoListSize; pageInfoIndex++) {
                        // Each field below is read from the first child of that name only; a
                        // missing child or a null value leaves the setter uncalled, so the page
                        // keeps the default its class gives it.
                        Element pageInfoElement = (Element) pageInfoList.get(pageInfoIndex);
                        ChapterInfo2Rsp_PageInfo info = new ChapterInfo2Rsp_PageInfo();
                        
                        ArrayList targetElements = pageInfoElement.get("order");
                        if (targetElements != null && targetElements.size() > 0) {
                            String targetValue = ((Element) targetElements.get(0)).getValue();
                            if (targetValue != null) {
                                // Integer.valueOf throws NumberFormatException on non-numeric
                                // text, which jumps to the catch; the list is then returned
                                // holding only the pages finished before this one.
                                info.setOrder(Integer.valueOf(targetValue));
                            }
                        }

                        targetElements = pageInfoElement.get("offset");
                        if (targetElements != null && targetElements.size() > 0) {
                            String targetValue = ((Element) targetElements.get(0)).getValue();
                            if (targetValue != null) {
                                info.setOffset(Integer.valueOf(targetValue));
                            }
                        }

                        targetElements = pageInfoElement.get("count");
                        if (targetElements != null && targetElements.size() > 0) {
                            String targetValue = ((Element) targetElements.get(0)).getValue();
                            if (targetValue != null) {
                                info.setCount(Integer.valueOf(targetValue));
                            }
                        }
                        
                        // The only caller passes order 0, so a node whose order is 0 takes the
                        // chapter content passed in. For example, nodes with orders 0, 1 and 2
                        // give the passed content for the first page and their own pageContent
                        // text for the other two.
                        if (order == info.getOrder()) {
                            // 当前页码，则取外部传进来的值
                            info.setPageContent(pageContent);
                        } else {
                            // 其他页码，则取中间包报文中的值
                            targetElements = pageInfoElement.get("pageContent");
                            // A node with no pageContent child, or with a null value, leaves that
                            // page's content unset.
                            if (targetElements != null && targetElements.size() > 0) {
                                String targetValue = ((Element) targetElements.get(0)).getValue();
                                if (targetValue != null) {
                                    info.setPageContent(targetValue);
                                }
                            }
                        }

                        retList.add(info);
                    }
                }
            }
            
            // Reached when the PageList path is absent or empty. For example, order 0, offset 0,
            // count 3500 and the chapter text produce a one-element list covering the whole
            // chapter.
            if (null == retList) {
                // 无分页信息时返回由传入参数构成的单页信息
                retList = new ArrayList();
                ChapterInfo2Rsp_PageInfo info = new ChapterInfo2Rsp_PageInfo();
                info.setOrder(order);
                info.setOffset(offset);
                info.setCount(count);
                info.setPageContent(pageContent);
                retList.add(info);
            }
        } catch (Exception e) {
            // Exceptions are only printed. retList is returned in whatever state it reached, and
            // the fallback is skipped because it sits inside the try.
            e.printStackTrace();
        }

        return retList;
    }
    
    /** 解析 Response.GetReloadChapterInfoRsp 节点下的数据. */
    public ChapterInfo2Rsp getChapterInfo2Rsp() {
        // Returns null only when there is no document. Otherwise retInfo is created first inside
        // the try and is returned even if parsing fails part-way.
        if (null == mDoc) {
            return null;
        }

        ChapterInfo2Rsp retInfo = null;

        try {
            retInfo = new ChapterInfo2Rsp();
            
            // 获取当前章节的计费模式，默认为"1"
            String contentChargeMode = "1";
            // Only the first matching element is read. An existing but empty list makes get(0)
            // throw, which ends parsing with only the fields set so far. A null value from the
            // element replaces the "1" default.
            ArrayList targetList = mDoc
                    .get("Response.GetReloadChapterInfoRsp.contentChargeMode");
            if (null != targetList) {
                contentChargeMode = ((Element) targetList.get(0)).getValue();
            }

            retInfo.contentChargeMode = contentChargeMode;

            // 章节下载标识
            targetList = mDoc.get("Response.GetReloadChapterInfoRsp.isMixed");
            // isMixed is set only for non-blank text; otherwise the field keeps whatever
            // ChapterInfo2Rsp gives it. Text that Integer.parseInt rejects ends parsing through
            // the catch.
            if (targetList != null) {
                String target = ((Element) targetList.get(0)).getValue();
                if (target != null && target.trim().length() != 0) {
                    retInfo.isMixed = Integer.parseInt(target);
                }
            }
			
            // 获取书籍是否为连载书籍，默认为"1"
            String isFinished = "1";
            // Read the same way as contentChargeMode: the default is "1", replaced by the first
            // element's value, even a null one.
            targetList = mDoc.get("Response.GetReloadChapterInfoRsp.isFinished");
            if (null != targetList) {
                isFinished = ((Element) targetList.get(0)).getValue();
            }

            retInfo.isFinished = isFinished;
            
            // Each ChapterInfo element writes to the same retInfo fields, so when there are
            // several elements, the last one carrying a field supplies its value.
            ArrayList chapterInfoList = mDoc.get("Response.GetReloadChapterInfoRsp.ChapterInfo");

            // The page list is built only when ChapterInfo is present and non-empty, after all its
            // elements are read; otherwise setPageInfoList is never called.
            if (null != chapterInfoList) {
                final int chapterInfoListSize = chapterInfoList.size();
                if (chapterInfoListSize > 0) {
                    for (int i = 0; i < chapterInfoListSize; ++i) {
                        // String fields are copied as given, including a null value. Numeric
                        // fields are set only when the text is non-null, and that text must parse
                        // as an integer or parsing stops.
                        Element chapterInfoElement = (Element) chapterInfoList.get(i);
                        ArrayList targetElements = chapterInfoElement.get("chapterID");
                        if (targetElements != null && targetElements.size() > 0) {
                            String sourceValue = ((Element) targetElements.get(0)).getValue();
                            retInfo.setChapterID(sourceValue);
                        }

                        targetElements = chapterInfoElement.get("chapterName");
                        if (targetElements != null && targetElements.size() > 0) {
                            String sourceValue = ((Element) targetElements.get(0)).getValue();
                            retInfo.setChapterName(sourceValue);
                        }

                        targetElements = chapterInfoElement.get("content");
                        if (targetElements != null && targetElements.size() > 0) {
                            String sourceValue = ((Element) targetElements.get(0)).getValue();
                            retInfo.setContent(sourceValue);
                        }

                        // totalCount and content read here become the count and text of the
                        // single-page fallback when PageList is missing.
                        targetElements = chapterInfoElement.get("totalCount");
                        if (targetElements != null && targetElements.size() > 0) {
                            String sourceValue = ((Element) targetElements.get(0)).getValue();
                            if (sourceValue != null) {
                                retInfo.setTotalCount(Integer.valueOf(sourceValue));
                            }
                        }

                        targetElements = chapterInfoElement.get("totalPage");
                        if (targetElements != null && targetElements.size() > 0) {
                            String sourceValue = ((Element) targetElements.get(0)).getValue();
                            if (sourceValue != null) {
                                retInfo.setTotalPage(Integer.valueOf(sourceValue));
                            }
                        }
						
                        // 获取ChapterInfo下对应的orderNum和pageOrder属性值
                        targetElements = chapterInfoElement.get("orderNum");
                        if (targetElements != null && targetElements.size() > 0) {
                            String sourceValue = ((Element) targetElements.get(0)).getValue();
                            if (sourceValue != null) {
                                retInfo.orderNum = Integer.valueOf(sourceValue);
                            }
                        }
                        targetElements = chapterInfoElement.get("pageOrder");
                        if (targetElements != null && targetElements.size() > 0) {
                            String sourceValue = ((Element) targetElements.get(0)).getValue();
                            if (sourceValue != null) {
                                retInfo.pageOrder = Integer.valueOf(sourceValue);
                            }
                        }
                        targetElements = chapterInfoElement.get("fascicleID");
                        if (targetElements != null && targetElements.size() > 0) {
                            String sourceValue = ((Element) targetElements.get(0)).getValue();
                            retInfo.setFascicleID(sourceValue);
                        }

                        // Every PrevChapter child is visited, but each one overwrites the same
                        // prev fields, so the last PrevChapter present supplies each value.
                        // feeDescription and price are stored straight into public fields.
                        targetElements = chapterInfoElement.get("PrevChapter");
                        if (targetElements != null) {
                            final int prevChapterListSize = targetElements.size();
                            if (prevChapterListSize > 0) {
                                for (int m = 0; m < prevChapterListSize; ++m) {
                                    Element prevChapterElement = (Element) targetElements.get(m);
                                    ArrayList prevChapterElements = prevChapterElement.get("chapterID");
                                    if (prevChapterElements != null && prevChapterElements.size() > 0) {
                                        String sourceValue = ((Element) prevChapterElements.get(0))
                                                .getValue();
                                        retInfo.setPrevChapterID(sourceValue);
                                    }

                                    prevChapterElements = prevChapterElement.get("chapterName");
                                    if (prevChapterElements != null && prevChapterElements.size() > 0) {
                                        String sourceValue = ((Element) prevChapterElements.get(0))
                                                .getValue();
                                        retInfo.setPrevChapterName(sourceValue);
                                    }
									
                                    prevChapterElements = prevChapterElement.get("chargeMode");
                                    if (prevChapterElements != null && prevChapterElements.size() > 0) {
                                        String sourceValue = ((Element) prevChapterElements.get(0))
                                                .getValue();
                                        retInfo.setPrevChargeMode(sourceValue);
                                    }
									
                                    // 获取书籍的上一章费用信息
                                    prevChapterElements = prevChapterElement.get("feeDescription");
                                    if (prevChapterElements != null && prevChapterElements.size()>0) {
                                        String sourceValue = ((Element) prevChapterElements.get(0)).getValue();
                                        retInfo.prevFeeDescription = sourceValue;
                                    }

                                    prevChapterElements = prevChapterElement.get("productId");
                                    if (prevChapterElements != null && prevChapterElements.size() > 0) {
                                        String sourceValue = ((Element) prevChapterElements.get(0))
                                                .getValue();
                                        retInfo.setPrevProductID(sourceValue);
                                    }

                                    prevChapterElements = prevChapterElement.get("fascicleID");
                                    if (prevChapterElements != null && prevChapterElements.size() > 0) {
                                        String sourceValue = ((Element) prevChapterElements.get(0))
                                                .getValue();
                                        retInfo.setPrevFascicleID(sourceValue);
                                    }
									
                                    prevChapterElements = prevChapterElement.get("type");
                                    if (prevChapterElements != null && prevChapterElements.size() > 0) {
                                        String sourceValue = ((Element) prevChapterElements.get(0))
                                                .getValue();
                                        // type goes through StringUtil.parseInt, not the
                                        // Integer.valueOf used for the chapter's own numbers.
                                        retInfo.prevType = StringUtil.parseInt(sourceValue);
                                    }

                                    prevChapterElements = prevChapterElement.get("price");
                                    if (prevChapterElements != null && prevChapterElements.size() > 0) {
                                        String sourceValue = ((Element) prevChapterElements.get(0))
                                                .getValue();
                                        retInfo.prevPrice = sourceValue;
                                    }
                                }
                            }
                        }

                        // NextChapter elements fill the next fields in the same way, with the last
                        // one winning. No fee description is read for the next chapter.
                        targetElements = chapterInfoElement.get("NextChapter");
                        if (targetElements != null) {
                            final int nextChapterListSize = targetElements.size();
                            if (nextChapterListSize > 0) {
                                for (int m = 0; m < nextChapterListSize; ++m) {
                                    Element nextChapterElement = (Element) targetElements.get(m);
                                    ArrayList nextChapterElements = nextChapterElement.get("chapterID");
                                    if (nextChapterElements != null && nextChapterElements.size() > 0) {
                                        String sourceValue = ((Element) nextChapterElements.get(0))
                                                .getValue();
                                        retInfo.setNextChapterID(sourceValue);
                                    }

                                    nextChapterElements = nextChapterElement.get("chapterName");
                                    if (nextChapterElements != null && nextChapterElements.size() > 0) {
                                        String sourceValue = ((Element) nextChapterElements.get(0))
                                                .getValue();
                                        retInfo.setNextChapterName(sourceValue);
                                    }

                                    nextChapterElements = nextChapterElement.get("chargeMode");
                                    if (nextChapterElements != null && nextChapterElements.size() > 0) {
                                        String sourceValue = ((Element) nextChapterElements.get(0))
                                                .getValue();
                                        retInfo.setNextChargeMode(sourceValue);
                                    }

                                    nextChapterElements = nextChapterElement.get("productID");
                                    if (nextChapterElements != null && nextChapterElements.size() > 0) {
                                        String sourceValue = ((Element) nextChapterElements.get(0))
                                                .getValue();
                                        retInfo.setNextProductID(sourceValue);
                                    }

                                    nextChapterElements = nextChapterElement.get("fascicleID");
                                    if (nextChapterElements != null && nextChapterElements.size() > 0) {
                                        String sourceValue = ((Element) nextChapterElements.get(0))
                                                .getValue();
                                        retInfo.setNextFascicleID(sourceValue);
                                    }

                                    nextChapterElements = nextChapterElement.get("type");
                                    if (nextChapterElements != null && nextChapterElements.size() > 0) {
                                        String sourceValue = ((Element) nextChapterElements.get(0))
                                                .getValue();
                                        retInfo.nextType = StringUtil.parseInt(sourceValue);
                                    }

                                    nextChapterElements = nextChapterElement.get("price");
                                    if (nextChapterElements != null && nextChapterElements.size() > 0) {
                                        String sourceValue = ((Element) nextChapterElements.get(0))
                                                .getValue();
                                        retInfo.nextPrice = sourceValue;
                                    }
                                }
                            }
                        }
                    }

                    // 无分页信息时也返回列表，使其不为null
                    retInfo.setPageInfoList(pageInfoNodeParser(0, 0, retInfo.getTotalCount(), retInfo.getContent()));
                }
            }
        } catch (Exception e) {
            // The error is printed and retInfo is still returned, holding the fields set before
            // the failure, and without a page list if the failure came before it was built.
            e.printStackTrace();
        }

        return retInfo;
    }
}
