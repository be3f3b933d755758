/*
 * Holds one chapter's reading data for paged, non-flash text. That covers the chapter's own
 * identity, the previous and next chapters, charging and price details, the full content, and an
 * ordered list of ChapterInfo2Rsp_PageInfo pages. Pages are appended with addPageInfo or replaced
 * as a whole with setPageInfoList. Every page lookup walks that list in its stored order and
 * matches pages by their order value, not by list position. Character offsets inside the chapter
 * are found by subtracting each page's count in turn, while book data offsets are matched against
 * each page's own offset-and-count range. mergeChapterInfoRsp copies page text and a few purchase
 * fields from a second response for the same chapter.
 */
package com.obletec.bplusc.presenter.model;

import com.neusoft.html.HtmlDocumentRsp;

import java.util.ArrayList;

/**
 * 非flash 章节信息数据结构
 */
public class ChapterInfo2Rsp
{
    //当前章节信息
    private String chapterID;
	private String chapterName;
    private String fascicleID;
    //前一章节信息
    private String prevChapterID;
    private String prevProductID;
    private String prevChapterName;
    private String prevFascicleID;
    //后一章节信息
    private String nextChapterID;
    private String nextProductID;
    private String nextChapterName;
    private String nextFascicleID;
    private String nextChargeMode;
    //其他信息
    public String contentChargeMode;
    private String prevChargeMode;
    /**
     * Set only through setTotalCount; nothing here derives it from the page counts, so it can
     * disagree with the page list.
     */
    private int totalCount;
    /**
     * Set only through setTotalPage and not kept in step with the page list; mergeChapterInfoRsp
     * uses the other response's value to decide how many page indices to copy.
     */
    private int totalPage;
    public String isFinished;
    public int isMixed;
    public String summaryUrl;
    public int orderNum;
    //1有描述
    public String prevFeeDescription;
    //0买断 ，1包月
    public int prevType;
    //书币
    public String prevPrice;
    //1有描述
    public String nextFeeDescription;
    //0买断 ，1包月
    public int nextType;
    public String nextPrice;
    public int pageOrder;
    public  String description;
    public String downloadAttribute;
    /**
     * Starts true and is overwritten by mergeChapterInfoRsp with the merged response's value.
     */
    public  boolean isBuyed=true;
	private ArrayList mPageInfoList; //存储该章节包括的分页信息
	private String content ;

    /**
     * 增加ChapterInfo2Rsp_PageInfo数据到Report中
     * @param pageInfo
     */
    public void addPageInfo(ChapterInfo2Rsp_PageInfo pageInfo)
    {
        // A null page is ignored and the list is created on the first add. Insertion order is the
        // order every lookup scans in, so pages should be added from first to last.
        if(pageInfo!=null)
        {
            if(mPageInfoList==null)
            {
                mPageInfoList = new ArrayList();    
            }
            mPageInfoList.add(pageInfo);
        }
    }
    
    /**
     * 清除信息
     */
    public void clear()
    {
        // Only the three chapter IDs and the page list are reset; names, prices, counts, content
        // and the other fields keep their values.
        chapterID = null;
        nextChapterID = null;
        prevChapterID = null;
        if(mPageInfoList!=null)
        {
            ChapterInfo2Rsp_PageInfo pageInfo;
            // Each page's own clear releases its HtmlDocumentRsp and path before the list is
            // emptied and set to null, after which every lookup returns its not-found value.
            for (Object object : mPageInfoList)
            {
                pageInfo = (ChapterInfo2Rsp_PageInfo)object;
                pageInfo.clear();
            }
            mPageInfoList.clear();
            mPageInfoList = null;
        }
    }

    /**
     * 获取章节ID
     * @return
     */
    public String getChapterID()
    {
        return chapterID;
    }

    /**
     * 获取章节名
     * @return
     */
	public String getChapterName() {
		return chapterName;
	}

    /**
     * 获取章节内容
     * @return
     */
	public String getContent() {
		return content;
	}

    /**
     * 根据章节内容查询起始偏移量，查询顺序为从最前一页开始查询
     * @param offset
     * @return -2 查询不到，否则对应起始偏移量
     */
    public int getDataOffsetByCharactorOffset(int offset)
    {
        // Treats offset as a character position counted across the pages in list order. Each page
        // the remaining offset reaches past is skipped by subtracting its count, and the first
        // page that still holds it yields its data offset plus the remainder. Example: pages with
        // counts 100 and 80 and offsets 0 and 500; offset 130 leaves 30 after the first page, 30
        // is below 80, so 530 is returned.
        if(mPageInfoList!=null && mPageInfoList.size()>0)
        {
            for (int i=0;i<mPageInfoList.size();i++)
            {
                ChapterInfo2Rsp_PageInfo pageInfo = (ChapterInfo2Rsp_PageInfo)(mPageInfoList.get(i));
                int pageCount = pageInfo.getCount();
                if(offset<pageCount) //第i页存在该偏移量
                {
                    return pageInfo.getOffset()+offset;
                }
                else
                {
                    offset = offset-pageCount;
                }
            }
        }
        // Reached for a null or empty list and for an offset at or past the sum of all counts.
        return -2;
    }

    /**
     * 获取章节fascicleID
     * @return
     */
	public String getFascicleID() {
		return fascicleID;
	}

    /**
     * 获取特定页序号的HtmlDocumentRsp
     * @param pageIndex 页序号
     * @return
     */
    public HtmlDocumentRsp getHtmlDocumentRsp(int pageIndex)
    {
        // Returns null both when no page has this order and when the page exists but holds no
        // HtmlDocumentRsp.
        ChapterInfo2Rsp_PageInfo pageInfo = getSpecialPageInfo(pageIndex);
        if(pageInfo!=null)
        {
            return pageInfo.getHtmlDocumentRsp();
        }
        return null;
    }

    /**
     * 获取下一章节的ID
     * @return
     */
	public String getNextChapterID() {
		return nextChapterID;
	}

    /**
     * 获取下一章节的name
     * @return
     */
	public String getNextChapterName() {
		return nextChapterName;		
	}

    /**
     * 获取下一章节的ChargeMode
     * @return
     */
    public String getNextChargeMode() 
    {
        return nextChargeMode;
    }

    /**
     * 获取下一章节的fascicleID
     * @return
     */
	public String getNextFascicleID() {
		return nextFascicleID;
	}
    
    /**
     * 获取下一章节的ProductID
     * @return
     */
    public String getNextProductID() 
    {
        return nextProductID;
    }

	/**
     * 根据当前pageIndex，获取对应chapter中的起始位置
     * @param pageIndex
     * @return int 当前pageIndex的起始位置
     */
    public int getPageCharactorOffset(int pageIndex)
    {
    	// Sums the counts of the pages before the first page whose order equals pageIndex.
    	// Example: orders 0, 1 and 2 with counts 100, 80 and 90 give 180 for pageIndex 2 and 0 for
    	// pageIndex 0.
    	if(mPageInfoList == null || mPageInfoList.isEmpty()){
    		return 0;
    	}
        int pageCharactorOffset = 0;
        for(Object obj : mPageInfoList){
        	ChapterInfo2Rsp_PageInfo pageInfo = (ChapterInfo2Rsp_PageInfo)obj;
        	if (pageIndex == pageInfo.getOrder()) {
        		break;
        	} else {
        		// When no order matches, the loop runs to the end and the result is the sum of
        		// every page's count.
        		pageCharactorOffset += pageInfo.getCount();
        	}
        }
        return pageCharactorOffset;
    }

	/**
	 * 获取特定页的内容
	 * @param pageIndex
	 * @return
	 */
	public String getPageContent(int pageIndex)
	{
        // Null means either no page with this order or a page whose content has not been set.
        ChapterInfo2Rsp_PageInfo pageInfo = getSpecialPageInfo(pageIndex);
        if(pageInfo!=null)
        {
            return pageInfo.getPageContent();
        }
        return null;
	}

    /**
     * 根据章节内容偏移量查询对应页序，查询顺序为从最前一页开始查询
     * @param charactorOffset
     * @return -2 查询不到，否则对应页序
     */
    public int getPageIndexByCharactorOffset(int charactorOffset)
    {
        // Same subtraction walk as getDataOffsetByCharactorOffset, but returns the matching page's
        // order instead of a data offset. With counts 100 and 80, character offset 130 lands on
        // the second page and returns its order.
        if(mPageInfoList!=null && mPageInfoList.size()>0)
        {
            for (int i=0;i<mPageInfoList.size();i++)
            {
                ChapterInfo2Rsp_PageInfo pageInfo = (ChapterInfo2Rsp_PageInfo)(mPageInfoList.get(i));
                int pageCount = pageInfo.getCount();
                if(charactorOffset<pageCount) //第i页存在该偏移量
                {
                    return pageInfo.getOrder();
                }
                else
                {
                    charactorOffset = charactorOffset-pageCount;
                }
            }
        }
        // -2 here and -1 in getPageIndexByOffset are separate not-found codes, so callers must
        // check for the right one.
        return -2;
    }	
	
    /**
     * 根据书籍数据偏移量查询对应页序，查询顺序为从最前一页开始查询
     * @param offset
     * @return -1 查询不到，否则对应页序
     */
    public int getPageIndexByOffset(int offset)
    {
        if(mPageInfoList!=null && mPageInfoList.size()>0)
        {
            for (int i=0;i<mPageInfoList.size();i++)
            {
                // A page covers data offsets from its offset up to but not including offset plus
                // count; with offset 500 and count 80 it matches 500 to 579. The first page in
                // list order whose range holds the value wins.
                ChapterInfo2Rsp_PageInfo pageInfo = (ChapterInfo2Rsp_PageInfo)(mPageInfoList.get(i));
                //第i页存在该偏移量
                if(offset>=pageInfo.getOffset() && offset<pageInfo.getOffset()+pageInfo.getCount())
                {
                    return pageInfo.getOrder();
                }
            }
        }
        return -1;
    }

	/**
     * 获取PageInfoList信息
     * @return
     */
    public ArrayList<ChapterInfo2Rsp_PageInfo> getPageInfoList()
    {
        // Returns the stored list itself, so changes made by the caller are seen by every lookup;
        // it is null before any page is added or set.
        return mPageInfoList;
    }

	/**
	 * 根据当前pageIndex，获取对应的page长度
	 * @param pageIndex
	 * @return int 当前pageIndex的长度
	 */
	public int getPageLen(int pageIndex) 
	{
        int currPageLen = 0;        
        // Returns 0 when the list is null or no page matches.
        if (mPageInfoList == null) {
        	return currPageLen;
        }
        // Only the first page with a matching order is used.
        for (Object object : mPageInfoList) {
        	ChapterInfo2Rsp_PageInfo pageInfo = (ChapterInfo2Rsp_PageInfo)object;
        	if (pageIndex == pageInfo.getOrder()) {
        		currPageLen = pageInfo.getCount();
        		break;
        	}
		}
        return currPageLen;
    }
 
	/**
	 * 根据当前pageIndex，获取对应的page起始位置
	 * @param pageIndex
	 * @return int 当前pageIndex的起始位置
	 */
	public int getPageOffset(int pageIndex) 
	{
        // A result of 0 cannot tell a missing page apart from a page whose offset is 0.
        int ret = 0;        
        if (mPageInfoList == null)
        {
        	return ret;
        }
        for (Object object : mPageInfoList)
        {
        	ChapterInfo2Rsp_PageInfo pageInfo = (ChapterInfo2Rsp_PageInfo)object;
        	// Null entries in the list are passed over rather than read.
        	if(pageInfo!=null && pageIndex == pageInfo.getOrder()) 
        	{
        		ret = pageInfo.getOffset();
        		break;
        	}
		}
        return ret;
    }

    /**
     * 获取前一章节的ID
     * @return
     */
	public String getPrevChapterID() {
		return prevChapterID;
	}

    /**
     * 获取前一章节的name
     * @return
     */
	public String getPrevChapterName() {
		return prevChapterName;
	}

    /**
     * 获取前一章节的ChargeMode
     * @return
     */
    public String getPrevChargeMode() 
    {
        return prevChargeMode;
    }

    /**
     * 获取前一章节的fascicleID
     * @return
     */
	public String getPrevFascicleID() {
		return prevFascicleID;
	}

    /**
     * 获取前一章节的ProductID
     * @return
     */
    public String getPrevProductID() 
    {
        return prevProductID;
    }    

    /**
     * 获取特定序号的ChapterInfo2Rsp_PageInfo信息
     * @param pageIndex
     * @return
     */
    public ChapterInfo2Rsp_PageInfo getSpecialPageInfo(int pageIndex)
    {
        // Linear search by order value, returning the first match or null. Every index-based
        // getter and setter here, and isContainPageContent, resolves its page through this method.
        if(mPageInfoList!=null && mPageInfoList.size()>0)
        {
            for (int i=0;i<mPageInfoList.size();i++)
            {
                if(pageIndex==((ChapterInfo2Rsp_PageInfo)(mPageInfoList.get(i))).getOrder())
                {
                    return (ChapterInfo2Rsp_PageInfo)(mPageInfoList.get(i));
                }
            }
        }
        return null;
    }

    /**
     * 获取章节内容的长度
     * @return
     */
    public int getTotalCount()
    {
        return totalCount;
    }

    /**
     * 获取章节对应的页数
     * @return
     */
    public int getTotalPage()
    {
        return totalPage;
    }
    
    /**
     * 判断当前page是否已有内容
     * @return
     */
    public boolean isContainPageContent(int pageIndex)
    {
        ChapterInfo2Rsp_PageInfo pageInfo = getSpecialPageInfo(pageIndex);
        // An empty string counts as no content, the same as null.
        if(pageInfo!=null && pageInfo.getPageContent() != null && !"".equals(pageInfo.getPageContent()))
        {
            return true;
        }
        return false;
    }

    /**
     * 用于合并两个ChapterInfo2Rsp. 只合并具有内容的正文页，包括orig和corrg. 另外，该正文页所属的章节标识要保持相同，否则这样的合并没有意义。
     * @param chapterInfo2Rsp 需要合并的正文页的ChapterInfo2Rsp
     */
    public void mergeChapterInfoRsp(ChapterInfo2Rsp chapterInfo2Rsp)
    {
    	// Merges only when the other response is non-null and its chapter ID matches this one's,
    	// ignoring case.
    	if(chapterInfo2Rsp == null || !chapterInfo2Rsp.getChapterID().equalsIgnoreCase(this.chapterID))
    	{
    		return;
    	}
    	// Page indices run from 0 to the other response's totalPage minus one and are matched
    	// against order values, so only pages whose order falls in that range are copied. Indices
    	// this object has no page for are dropped by setPageConent.
    	for(int pageIndex = 0; pageIndex < chapterInfo2Rsp.getTotalPage(); pageIndex++)
    	{
    		String contentOfPage = chapterInfo2Rsp.getPageContent(pageIndex);
    		// Pages with null content in the other response are skipped, keeping whatever text
    		// this object already has for them.
    		if(contentOfPage != null)
    		{
    			this.setPageConent(pageIndex, contentOfPage);
    		}
    	}
    	
    	//合并后其他属性赋值，该属性只有在其他属性都相同的情况下具有实际意义
    	this.isBuyed = chapterInfo2Rsp.isBuyed; 
        // No other field is merged, so totalPage, page counts and chapter links stay as this
        // object had them.
        this.prevPrice = chapterInfo2Rsp.prevPrice;
        this.nextPrice = chapterInfo2Rsp.nextPrice;
    }

    /**
     * 设置章节ID
     * @param chapterID
     */
	public void setChapterID(String chapterID)
    {
        this.chapterID = chapterID;
    }

    /**
     * 设置章节名
     * @param chapterName
     */
	public void setChapterName(String chapterName) 
	{
		this.chapterName = chapterName;
	}

    /**
     * 设置章节内容
     * @param content
     */
	public void setContent(String content) {
		this.content = content;
	}

    /**
     * 设置章节的fascicleID
     * @param fascicleID
     */
	public void setFascicleID(String fascicleID) {
		this.fascicleID = fascicleID;
	}    

    /**
     * 设置特定pageIndex的HtmlDocumentRsp
     * @param pageIndex
     * @param htmlDocumentRsp
     */
    public void setHtmlDocumentRsp(int pageIndex,HtmlDocumentRsp htmlDocumentRsp)
    {
        // Does nothing when no page has this order.
        ChapterInfo2Rsp_PageInfo pageInfo = getSpecialPageInfo(pageIndex);
        if(pageInfo!=null)
        {
            pageInfo.setHtmlDocumentRsp(htmlDocumentRsp);
        }
    }

    /**
     * 设置下一章节的ID
     * @param nextChapterID
     */
    public void setNextChapterID(String nextChapterID) 
    {
        this.nextChapterID =nextChapterID;
    }

    /**
     * 设置下一章节的name
     * @param nextChapterName
     */
    public void setNextChapterName(String nextChapterName) 
    {
        this.nextChapterName = nextChapterName;
    }

    /**
     * 设置下一章节的ChargeMode
     * @param nextChargeMode
     */
    public void setNextChargeMode(String nextChargeMode) 
    {
        this.nextChargeMode = nextChargeMode;
    }

    /**
     * 设置下一章节的fascicleID
     * @param nextFascicleID
     */
	public void setNextFascicleID(String nextFascicleID) 
    {
		this.nextFascicleID = nextFascicleID;
	}

    /**
     * 设置下一章节的ProductID
     * @param nextProductID
     */
    public void setNextProductID(String nextProductID) 
    {
        this.nextProductID = nextProductID;
    }

    /**
     * 设置特定pageIndex的页面内容
     * @param pageIndex
     * @param pageContent
     */
	public void setPageConent(int pageIndex,String pageContent)
	{
        // Does nothing when no page has this order, so content can only be stored for pages
        // already in the list.
        ChapterInfo2Rsp_PageInfo pageInfo = getSpecialPageInfo(pageIndex);
        if(pageInfo!=null)
        {
            pageInfo.setPageContent(pageContent);
        }
	}

    /**
     * 设置PageInfoList信息
     * @param pagesArrayList
     */
    public void setPageInfoList(ArrayList pagesArrayList)
    {
        // Stores the given list itself, replacing the current one without clearing the old pages;
        // a null argument leaves the object with no pages.
        this.mPageInfoList = pagesArrayList;
    }
	
    /**
     * 设置上一章节的ID
     * @param prevChapterID
     */
    public void setPrevChapterID(String prevChapterID) 
    {
        this.prevChapterID = prevChapterID;
    }

    /**
     * 设置上一章节的name
     * @param prevChapterName
     */
    public void setPrevChapterName(String prevChapterName) 
    {
        this.prevChapterName = prevChapterName;
    }

    /**
     * 设置上一章节的ChargeMode
     * @param prevChargeMode
     */
    public void setPrevChargeMode(String prevChargeMode) 
    {
        this.prevChargeMode = prevChargeMode;
    }

    /**
     * 设置上一章节的fascicleID
     * @param prevFascicleID
     */
	public void setPrevFascicleID(String prevFascicleID) 
    {
		this.prevFascicleID = prevFascicleID;
	}

	/**
	 * 设置上一章节的ProductID
	 * @param prevProductID
	 */
	public void setPrevProductID(String prevProductID) 
	{
		this.prevProductID = prevProductID;
	}

    /**
     * 设置章节内容的长度
     * @param totalCount
     */
    public void setTotalCount(int totalCount)
    {
        this.totalCount = totalCount;
    }
    
    /**
     * 设置章节对应的页数
     * @param totalPage
     */
    public void setTotalPage(int totalPage)
    {
        this.totalPage = totalPage;
    }   

    public String toString()
    {
        // Content longer than 300 characters is shortened to its first 200 characters, then "...",
        // then its last 100. For example, a 1000-character content shows characters 0 to 199 and
        // 900 to 999.
        return "ChapterInfo2Rsp [chapterID=" + chapterID + ", chapterName="+chapterName+", fascicleID="+fascicleID+
        ", prevChapterID=" + prevChapterID + ", prevProductID=" + prevProductID + 
        ", prevChapterName=" + prevChapterName + ", prevFascicleID=" + prevFascicleID + 
        ", nextChapterID=" + nextChapterID +  ", nextProductID=" + nextProductID + 
        ", nextChapterName=" + nextChapterName + ", nextFascicleID=" + nextFascicleID + 
        ", nextChargeMode=" + nextChargeMode + ", contentChargeMode=" + contentChargeMode +
        ", prevChargeMode=" + prevChargeMode +", totalCount=" + totalCount +
        ", totalPage=" + totalPage + ", isFinished=" + isFinished +", isMixed=" + isMixed +
        ", orderNum=" + orderNum+ ", prevFeeDescription=" + prevFeeDescription+
        ", prevType=" + prevType+ ", prevPrice=" + prevPrice+ ", nextFeeDescription=" + nextFeeDescription + 
        ", nextType=" + nextType + ", nextPrice=" + nextPrice + 
        ", pageOrder=" + pageOrder + ", content=" + (content == null || content.length() <= 300 ? content : content.substring(0, 200)+"..." + content.substring(content.length() - 100))+"]"+
        ", mPageInfoList=" + mPageInfoList ;
    }
}
