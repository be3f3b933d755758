/*
 * Turns one data block of a chapter response (selected by order) into laid-out reader pages, and
 * keeps a current page plus a small cache of neighbouring pages. setChapterPageData must run
 * first: it picks the block, parses it into an HtmlDocumentRsp (or reuses the one cached in the
 * response) and sets the block start, lengths and starting offset. nextPage, prePage,
 * seekToPageByOffsetInChapter and refreshCurPage then have HtmlViewer lay out pages from
 * block-relative offsets. createPageInfo wraps each page with chapter offsets and percent text,
 * and addLayoutedPage trims the cache. prelayoutChapterRspPage lays out the first page of another
 * block ahead of time, and nextPage reuses it when it starts at offset 0 of that same document.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;

import com.obletec.bplusc.meb.MebService;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.reader.compose.PageInfo;
import com.obletec.bplusc.util.NLog;
import com.neusoft.html.HtmlDocumentRsp;
import com.neusoft.html.HtmlParseType;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.layout.nodes.widget.interactive.ClientInteractive;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MebAndOnlinePageDataProvider
{
    
    private Context mContext;
    /**
     * Page being shown. It is null right after setChapterPageData, so the next nextPage or prePage
     * call lays out from mOffsetInData instead of from a cached page.
     */
    private PageInfo mCurPageInfo;
    protected ChapterInfo2Rsp mCurrentRsp;
    /**
     * Index of the data block inside mCurrentRsp; -2 until setChapterPageData selects a block.
     */
    protected int mCurrentPageOrder;
    private HtmlViewer mHtmlViewer;
    private MebAndOnlineContentParser mMebAndOnlineParser;
	private HtmlDocumentRsp mHtmlDocumentRsp;
	/**
	 * Chapter offset where the current block starts; block-relative layout offsets plus this value
	 * give chapter offsets.
	 */
	private int mDataStartPos = 0;
	private int mDataLength = 0;
	/**
	 * Block-relative position used as the layout start whenever there is no current page.
	 */
	private int mOffsetInData = 0;
	private boolean mIsLastDataPage = false;
	/**
	 * Chapter length taken from the response's total count; for the last block it is replaced by
	 * the block's end offset.
	 */
	private int mChapterLength = 0;
	/**
	 * Content length of the parsed document; a start offset at or past it means the end of the
	 * block.
	 */
	private int mLayoutContentLength = 0;
	private ClientInteractive mClientInteractive;
	private BookReader.READ_TYPE mReadType;
	private MebService mMebService;
	
	/**
	 * Cached pages in reading order, earliest at index 0. It is created lazily by addLayoutedPage
	 * and set back to null by clearPageListExceptCurPage.
	 */
	private List mPageInfoList = null;
	private final int PRELAYOUT_FORWARD = 1;
	private final int PRELAYOUT_BACKWARD = 2;
	/**
	 * Current page of the previous block, saved by setChapterPageData and released only once the
	 * new block's first page is laid out.
	 */
	private PageInfo mTempPageInfo = null;
	private boolean mIsWaitingData = false;
	private DecimalFormat mDecimalFormat = new DecimalFormat("#0.0");
	private final int PAGE_CACHE_COUNT = 2;
	/**
	 * First page of some data block laid out ahead of time by prelayoutChapterRspPage, tagged with
	 * the document it came from through mOwner.
	 */
	private PageInfo mNextDocPageInfo = null;
	public MebAndOnlinePageDataProvider(HtmlViewer htmlviewer, BookReader context)
	{
		mContext = context;
		mCurrentRsp = null;
		// -2 marks that no data block has been selected yet.
		mCurrentPageOrder = -2;
		mHtmlViewer = htmlviewer;
		mMebAndOnlineParser = new MebAndOnlineContentParser(mContext);
	}
		
	/**
	 * 添加
	 * @param pageInfo  要添加的PageInfo
	 * @param type     要添加的位置，1: 在后面 2: 添加到前面
	 */
	
	public synchronized void addLayoutedPage(PageInfo pageInfo,int type)
	{
		if(mPageInfoList == null)
		{
			mPageInfoList = new ArrayList();
		}
		PageInfo tempPageInfo;
		int pageInfoListSize = mPageInfoList.size();
		switch(type)
		{
		// Drops pages from the front until PAGE_CACHE_COUNT remain, then appends, so the list
		// holds at most three pages. Example: size 4 makes the loop run twice, removing index 0
		// each time and leaving 2; the append gives 3.
		case PRELAYOUT_FORWARD:
			for (int i = 0; i < pageInfoListSize - PAGE_CACHE_COUNT; i++)
			{
				tempPageInfo = (PageInfo)mPageInfoList.get(0);
				clearPage(tempPageInfo);				
				mPageInfoList.remove(tempPageInfo);
			}
			mPageInfoList.add(pageInfo);
			break;
		// Keeps the first PAGE_CACHE_COUNT pages, removes the rest from index 2, then inserts at
		// the front. Example: size 3 runs the loop once, leaving 2; the insert gives 3. Any other
		// type leaves the list unchanged.
		case PRELAYOUT_BACKWARD:
			for (int i = PAGE_CACHE_COUNT; i<pageInfoListSize ;i++ )
			{
				tempPageInfo = (PageInfo)mPageInfoList.get(PAGE_CACHE_COUNT);
				clearPage(tempPageInfo);						
				mPageInfoList.remove(tempPageInfo);
			}
			mPageInfoList.add(0, pageInfo);
			break;
		default:
			break;
		}
	}
	
	public synchronized void clear()
	{
		// Releases the cached pages first, then the current page, then the prefetched page of the
		// next block.
		clearPageListExceptCurPage();
	    clearCurPage();
	    clearNextDocPageInfo();
	}
	
	public void clearNextDocPageInfo()
	{
	    clearPage(mNextDocPageInfo);
	    mNextDocPageInfo = null;
	}
	
	/**
	 * Needs mCurrentRsp and mHtmlDocumentRsp to be set by setChapterPageData, because both are
	 * dereferenced without null checks.
	 */
	public synchronized PageInfo createPageInfo(MebPageEntry layoutedPage)
	{
		PageInfo pageInfo = new PageInfo();
		pageInfo.setChapterName(mCurrentRsp.getChapterName());

		pageInfo.setHasNextChapter(mCurrentRsp.getNextChapterID() != null && mCurrentRsp.getNextChapterID().length() > 0);
		pageInfo.setHasPreChapter(mCurrentRsp.getPrevChapterID() != null && mCurrentRsp.getPrevChapterID().length() > 0);
		
		int startInData 		= layoutedPage.getStartInData();
		int endInData 			= layoutedPage.getEndInData();
		int startInChapter		= mDataStartPos + startInData;
		int endInChapter		= mDataStartPos + endInData;		
		pageInfo.setStartInChapter(startInChapter);		
		pageInfo.setEndInChapter(endInChapter);
		// Chapter length used for the percentage: once a page reaches or passes the reported
		// chapter length, the layout end of this data block is used instead, so the last page
		// computes as exactly 100%. Example: mDataStartPos 3000, mLayoutContentLength 1200,
		// mChapterLength 4000, endInChapter 4200 gives length 4200.
		int pageChapterLength	= endInChapter >= mChapterLength ? mDataStartPos + mLayoutContentLength : mChapterLength;
		// The offset for the percentage is the page end once the page reaches the chapter length,
		// and the page start otherwise. In the example above, 4200 >= 4200, so the offset is 4200
		// and the page shows 100%.
		int pageOffsetInChapter	= endInChapter >= pageChapterLength ? endInChapter : startInChapter;
		pageInfo.mOwner = mHtmlDocumentRsp;
		
		pageInfo.setChapterLength(pageChapterLength);
		pageInfo.setOffsetInChapter(pageOffsetInChapter);
		
		pageInfo.mStartInData = startInData;
		pageInfo.mEndInData = endInData;
		pageInfo.setPageEntry(layoutedPage);
		// Data end is true only when the page ends exactly at the layout content length.
		pageInfo.setIsDataEnd(endInData == mLayoutContentLength);
		layoutedPage.setChapterId(mCurrentRsp.getChapterID());
		
		float rsPercent = 1.0f;
		
		// A zero chapter length would divide by zero, so the page shows 100% instead.
		if (pageInfo.getChapterLength() == 0)
		{
			rsPercent = 1.0f;
		}
		else
		{
			// Example: offset 1500 and length 4000 give 0.375, which the "#0.0" format turns into
			// "37.5%".
			rsPercent = (float) (pageInfo.getOffsetInChapter() * 1.0 / pageInfo.getChapterLength());
			if (rsPercent < 0.0f)
			{
				rsPercent = 0.0f;
			}
		}
		
		String percent =  mDecimalFormat.format(rsPercent*100) + "%";
		// A ratio of 1 or more is written as "100%" rather than "100.0%".
		if(rsPercent >= 1.0f)
		{
			percent = "100%";
		}
		
		//传入MEB逻辑起始位置，根据其类型计算出在盲文中的起始位置
		int mebStartOffset = mHtmlDocumentRsp.transformOffset(startInChapter, true);
		int mebEndOffset = mHtmlDocumentRsp.transformOffset(endInChapter, true);
		// The Offset pairs the transformed MEB start with the logical chapter start of the page.
		pageInfo.setOffset(new Offset(mebStartOffset, startInChapter));
		pageInfo.setMebStartInChapter(mebStartOffset);
		pageInfo.setMebEndInChapter(mebEndOffset);
		pageInfo.setPercentText(percent);
		pageInfo.setIsDusty(false);
		layoutedPage.setClientInteractive(mClientInteractive);
		return pageInfo;
	}
	
	public void discardAllPageExtraAnt()
	{
		// Only pages in the cached list are touched; mNextDocPageInfo and mTempPageInfo keep their
		// annotations.
		if(mPageInfoList != null)
		{
			for(Object obj : mPageInfoList)
			{
				PageInfo info = (PageInfo) obj;
				MebPageEntry layoutedPage = info.getPageEntry();
				if(layoutedPage != null)
				{
					layoutedPage.clearExtraAnnotations();
				}
			}
		}
	}
	
	public boolean isWaitingData()
	{
	    return mIsWaitingData;
	}
	
	public void loadImages(String chapterId, String docFolder,
			HtmlDocumentRsp baseRsp, boolean isBookReaderOnline, MebService mebService)
	{
		// Delegates image loading for the block's document to the content parser.
		mMebAndOnlineParser.loadImages(chapterId, docFolder, baseRsp, isBookReaderOnline, mebService);
		
	}

	
	public synchronized PageInfo nextPage()
	{
		PageInfo pageInfo = null;
		// Layout starts at mOffsetInData when no page is shown, otherwise at the end of the
		// current page. At or past mLayoutContentLength the method returns null, which means the
		// block is exhausted.
		int startPos = mOffsetInData;
		if (mCurPageInfo != null)
		{
			startPos = mCurPageInfo.mEndInData;
		}		
		if (startPos < mLayoutContentLength)
		{
			if (mCurPageInfo == null)
			{
				// The previous block's page is released only now that this block is about to show
				// its first page.
				clearPage(mTempPageInfo);
				// The prefetched page is reused only when layout starts at block offset 0, the
				// page is not marked dusty and it was laid out from this same document.
				if (startPos == 0 && mNextDocPageInfo != null 
                && !mNextDocPageInfo.isDusty()
                && mNextDocPageInfo.mOwner == mHtmlDocumentRsp)
				{
				    mCurPageInfo = mNextDocPageInfo;
				    mNextDocPageInfo = null;
				}
				if (mCurPageInfo == null)
				{
				    mCurPageInfo = createPageInfo(mHtmlViewer.nextPage(mHtmlDocumentRsp,startPos));
				    addLayoutedPage(mCurPageInfo, PRELAYOUT_FORWARD);
		            // Lays out the following page ahead so the next call can take it from the
		            // cache.
		            preLayoutNextPage(mCurPageInfo);
				}
				else
				{
				    addLayoutedPage(mCurPageInfo, PRELAYOUT_FORWARD);
				}
			}
			else
			{
				if (mPageInfoList == null)
				{
					return null;
				}
				int size = mPageInfoList.size();
				if(size <= 0)
				{
					return null;
				}
				int index = mPageInfoList.indexOf(mCurPageInfo);
				index++;
				// The current page is the last one cached, so a new page is laid out from its end
				// and appended.
				if (index == size)
				{
					MebPageEntry layoutPage = mHtmlViewer.nextPage(mHtmlDocumentRsp,mCurPageInfo.mEndInData);
					// When layout yields null, mCurPageInfo is left unchanged and the same page is
					// returned again.
					if (layoutPage != null)
					{
						mCurPageInfo = createPageInfo(layoutPage);
						addLayoutedPage(mCurPageInfo, PRELAYOUT_FORWARD);
					}
					return mCurPageInfo;
				}
				// Otherwise the next page is already cached and becomes current without new
				// layout.
				mCurPageInfo = (PageInfo)mPageInfoList.get(index);
			}
			pageInfo = mCurPageInfo;
		}
		return pageInfo;
	}
	
	public synchronized PageInfo preLayoutNextPage(PageInfo curPageInfo)
	{
	    PageInfo pageInfo = null;
	    // A page from a different document cannot be continued in this one, so nothing is laid
	    // out.
	    if(curPageInfo != null && curPageInfo.mOwner != mHtmlDocumentRsp)
        {
	        return null;
        }
	    int startPos = 0;
	    if (curPageInfo != null)
	    {
	        startPos = curPageInfo.mEndInData;
	    }
	    if (startPos < mLayoutContentLength)
        {       
            int index = mPageInfoList.indexOf(curPageInfo);
            index++;
            // Only when curPageInfo is the last cached page is a new page laid out and appended;
            // otherwise the cached successor is returned as is.
            if (index == mPageInfoList.size())
            {
                MebPageEntry layoutPage = mHtmlViewer.nextPage(mHtmlDocumentRsp, startPos);
                if (layoutPage != null)
                {
                    pageInfo = createPageInfo(layoutPage);
                    addLayoutedPage(pageInfo, PRELAYOUT_FORWARD);
                }
            }
            else
            {
                pageInfo =  (PageInfo)mPageInfoList.get(index);
            }
        }
        return pageInfo;
	}
	
	/*
	 *前预排 要上一页
	 */
	public synchronized PageInfo prePage()
	{
		// Moves backward from the start of the current page, or from mOffsetInData when no page is
		// shown. At block offset 0 the method returns null.
		int startPos = mOffsetInData;
		PageInfo pageInfo = null;
		
		if (mCurPageInfo != null)
		{
			startPos = mCurPageInfo.mStartInData;
		}		
		if (startPos > 0)
		{
		    
			if (mCurPageInfo == null)
			{
			    clearPage(mTempPageInfo);
			    // HtmlViewer.prePage lays out the page that ends at startPos.
			    mCurPageInfo = createPageInfo(mHtmlViewer.prePage(mHtmlDocumentRsp,startPos));
				addLayoutedPage(mCurPageInfo, PRELAYOUT_BACKWARD);
				preLayoutNextPage(mCurPageInfo);
			}
			else
			{
				if (mPageInfoList == null)
				{
					return null;
				}
				int size = mPageInfoList.size();
				if(size <= 0)
				{
					return null;
				}
				int index = mPageInfoList.indexOf(mCurPageInfo);
				index--;
				// The current page is the first one cached, so the previous page is laid out
				// backward.
				if (index < 0)
				{
					mCurPageInfo = createPageInfo(mHtmlViewer.prePage(mHtmlDocumentRsp,startPos));
					// When backward layout reaches block offset 0, the block is re-sought forward
					// from its start. Passing mDataStartPos gives block offset 0, and the cache is
					// rebuilt from the first page laid out forward; the backward-laid page is not
					// cached.
					if(mCurPageInfo.mStartInData == 0)
					{
						return seekToPageByOffsetInChapter(mDataStartPos, false, PRELAYOUT_FORWARD, false);
					}
					addLayoutedPage(mCurPageInfo, PRELAYOUT_BACKWARD);
				}
				else
				{
					// Otherwise the previous page is already cached and becomes current.
					mCurPageInfo = (PageInfo)mPageInfoList.get(index);
				}
			}
			pageInfo = mCurPageInfo;
		}
		return pageInfo;
	}
	
    /**
     * Not synchronized. Lays out the first page of block `order` of rsp from offset 0 and stores
     * it in mNextDocPageInfo. It returns null when that block has not been parsed yet, and reuses
     * mNextDocPageInfo when it already belongs to that document.
     */
    public PageInfo prelayoutChapterRspPage(ChapterInfo2Rsp rsp, int order)
    {
        PageInfo pageInfo = null;
        HtmlDocumentRsp htmlDocumentRsp = rsp.getHtmlDocumentRsp(order);
        if (htmlDocumentRsp != null)
        {
            
            if(mNextDocPageInfo != null
                && mNextDocPageInfo.mOwner == htmlDocumentRsp)
            {
                pageInfo = mNextDocPageInfo;
            }
            else
            {
                MebPageEntry layoutedPage = mHtmlViewer.seekToPageByOffset(htmlDocumentRsp, 0, true);
                // The loop body runs once, since both branches break.
                do
                {
                    if(layoutedPage != null)
                    {
                        layoutedPage.setClientInteractive(mClientInteractive);
                        pageInfo = new PageInfo();
                        pageInfo.mOwner = htmlDocumentRsp;
                        pageInfo.setChapterName(rsp.getChapterName());
                        
                        pageInfo.setHasNextChapter(rsp.getNextChapterID() != null && rsp.getNextChapterID().length() > 0);
                        pageInfo.setHasPreChapter(rsp.getPrevChapterID() != null && rsp.getPrevChapterID().length() > 0);
                        
                        int startInData         = layoutedPage.getStartInData();
                        int endInData           = layoutedPage.getEndInData();
                        int rspPageStart        = rsp.getPageOffset(order);
                        int startInChapter      = rspPageStart + startInData;
                        int endInChapter        = rspPageStart + endInData;     
                        pageInfo.setStartInChapter(startInChapter);     
                        pageInfo.setEndInChapter(endInChapter);
                        boolean isLastPage      = order == rsp.getTotalPage() - 1;
                        int contentLength       = htmlDocumentRsp.mContentLength;
                        // Chapter length is the block end for the last block and the response
                        // total otherwise, then the block end if the page reaches it. Example:
                        // start 0, content 1000, total 5000, not last, end 900 gives length 5000,
                        // offset 0 and "0.0%".
                        int curChapterLength    = isLastPage ? (rspPageStart + contentLength) : rsp.getTotalCount();
                        curChapterLength        = endInChapter >= curChapterLength ? (rspPageStart + contentLength) : curChapterLength;
                        int pageOffsetInChapter = endInChapter >= curChapterLength ? endInChapter : startInChapter;
                        
                        pageInfo.setChapterLength(curChapterLength);
                        pageInfo.setOffsetInChapter(pageOffsetInChapter);
                        pageInfo.mStartInData = startInData;
                        pageInfo.mEndInData = endInData;
                        pageInfo.setPageEntry(layoutedPage);
                        pageInfo.setIsDataEnd(endInData == contentLength);
                        layoutedPage.setChapterId(rsp.getChapterID());
                        float rsPercent = 1.0f;
            
                        if (pageInfo.getChapterLength() == 0)
                        {
                            rsPercent = 1.0f;
                        }
                        else
                        {
                            rsPercent = (float) (pageInfo.getOffsetInChapter() * 1.0 / pageInfo.getChapterLength());
                            if (rsPercent < 0.0f)
                            {
                                rsPercent = 0.0f;
                            }
                        }
            
                        String percent =  mDecimalFormat.format(rsPercent*100) + "%";
                        if(rsPercent >= 1.0f)
                        {
                            percent = "100%";
                        }
            
                        int mebStartOffset = htmlDocumentRsp.transformOffset(startInChapter, true);
                        int mebEndOffset = htmlDocumentRsp.transformOffset(endInChapter, true);
                        pageInfo.setOffset(new Offset(mebStartOffset, startInChapter));
                        pageInfo.setMebStartInChapter(mebStartOffset);
                        pageInfo.setMebEndInChapter(mebEndOffset);
                        pageInfo.setPercentText(percent);
                        pageInfo.setIsDusty(false);
                        // Kept so nextPage can show it without layout when reading reaches this
                        // block at offset 0.
                        mNextDocPageInfo = pageInfo;
                        break;
                    }
                    else
                    {
                        // A failed layout drops any earlier prefetched page reference.
                        mNextDocPageInfo = null;
                        break;
                    }
                }
                while(true);
            }
        }
        return pageInfo;
    }
	
	public synchronized void refreshByColorChanged()
	{
        // Re-applies the font colour to every cached page and to the prefetched page, without new
        // layout.
        if(mPageInfoList != null && mHtmlViewer != null)
        {
            for(Object obj : mPageInfoList)
            {
                PageInfo info = (PageInfo) obj;
                mHtmlViewer.refreshPageFontColor(info.getPageEntry());
            }
        }
        
        if(mNextDocPageInfo != null && mHtmlViewer != null)
        {
            mHtmlViewer.refreshPageFontColor(mNextDocPageInfo.getPageEntry());
        }
	}
	
	
	public synchronized PageInfo refreshCurPage()//重排时刷当前页
	{
	    // Re-lays out from the start of the current page, drops every other cached page and
	    // rebuilds the forward cache.
	    int startPos = mOffsetInData;
	    if(mCurPageInfo != null)
	    {
	        startPos = mCurPageInfo.mStartInData;
	    }
	    this.clearPageListExceptCurPage();
	    clearPage(mTempPageInfo);
	    mCurPageInfo = createPageInfo(mHtmlViewer.nextPage(mHtmlDocumentRsp,startPos));
		addLayoutedPage(mCurPageInfo, PRELAYOUT_FORWARD);
		preLayoutNextPage(mCurPageInfo);
		return mCurPageInfo;
	}
	
	public synchronized void reset()
	{
		// The current page and mOffsetInData are reset only when a page list exists; the
		// prefetched page is cleared in every case.
		if(mPageInfoList != null)
		{
			for(Object obj:mPageInfoList)
			{
				PageInfo pageInfo = (PageInfo)obj;
				clearPage(pageInfo);
			}
			mPageInfoList.clear();
			clearPage(mCurPageInfo);
			mCurPageInfo = null;
			mOffsetInData = 0;
		}
		clearNextDocPageInfo();
	}

	// offsetInChapter是MEB的逻辑偏移
	public synchronized PageInfo seekToPageByOffsetInChapter(int offsetInChapter, boolean seekToEnd, int type, boolean isNeedTransform)
	{
		// Clearing the list sets mPageInfoList to null, so the addLayoutedPage call below starts a
		// new list holding only the new page.
		clearPageListExceptCurPage();
		// 转换Offset的类型，返回的是原逻辑偏移的页起始位置
		if (isNeedTransform)
		{
			offsetInChapter = mHtmlDocumentRsp.transformOffset(offsetInChapter, false);
		}
		if (seekToEnd)
		{
			// Seeking to the end places the offset at the layout length, which the clamp below
			// turns into a backward layout of the last page.
			mOffsetInData = mLayoutContentLength;
		}
		else
		{
			// Converts the chapter offset into a block-relative offset.
			mOffsetInData = offsetInChapter - mDataStartPos;
		}

		if (mOffsetInData < 0)
		{
			// An offset before this block opens at block offset 0 and lays out forward.
			mOffsetInData = 0;
			type = PRELAYOUT_FORWARD;
		}
		else if (mOffsetInData >=  mLayoutContentLength)
		{
			// 最后一页
			mOffsetInData = mLayoutContentLength;
			// At or past the block end, the page that ends at the block end is laid out backward.
			type = PRELAYOUT_BACKWARD;
		}
		clearPage(mTempPageInfo);
		mCurPageInfo = createPageInfo(type == PRELAYOUT_FORWARD ? mHtmlViewer.nextPage(mHtmlDocumentRsp, mOffsetInData) : mHtmlViewer.prePage(mHtmlDocumentRsp, mOffsetInData));
		addLayoutedPage(mCurPageInfo, PRELAYOUT_FORWARD);
		
		preLayoutNextPage(mCurPageInfo);
		return mCurPageInfo;
	}
	
	
	
	/**
	 * 清空当前doc下所有pageinfo，除mCurPageInfo
	 */
	private synchronized void clearPageListExceptCurPage()
	{
		// The current page is taken out of the list before the other pages are released, so it
		// stays usable but is no longer in any list.
		if(mPageInfoList != null)
		{
		    if(mCurPageInfo != null)
		    {
		        mPageInfoList.remove(mCurPageInfo);
		    }
		    PageInfo pageInfo;
			for(Object obj:mPageInfoList)
			{
				pageInfo = (PageInfo)obj;
				clearPage(pageInfo);
			}
			mPageInfoList.clear();
			mPageInfoList = null;
		}
	}
	
	   /**
     * 清空当前doc下的当前页
     */
    private synchronized void clearCurPage()
    {
        clearPage(mCurPageInfo);
        mCurPageInfo = null;
    }
	
	private synchronized void clearPage(PageInfo pageInfo)
	{
	    // Null-safe. It removes the entry's customized nodes through the HtmlViewer singleton when
	    // one exists, then clears the entry and the page.
	    if(pageInfo != null)
        {
            MebPageEntry mebPageEntry = pageInfo.getPageEntry();
            if(mebPageEntry != null)
            {
                if (HtmlViewer.getInstance() != null)
                {
                    HtmlViewer.getInstance().clearCustomizeNode(mebPageEntry);
                }
                mebPageEntry.clear();
            }
            pageInfo.clear();
        }
	}
	
	public void setClientInteractive(ClientInteractive clientInteractive)
	{
		this.mClientInteractive = clientInteractive;
	}
	
	public synchronized void setChapterPageData(ChapterInfo2Rsp chapterRsp,
			String docFolder, int order, int offset, boolean needTransfer)
	{
        // The old current page is kept so it stays valid until nextPage, prePage, seek or refresh
        // lays out this block's first page and releases it.
        mTempPageInfo = mCurPageInfo;
	    this.mCurrentRsp = chapterRsp;
        this.mCurrentPageOrder = order;
		mChapterLength = mCurrentRsp.getTotalCount();
        mDataLength = mCurrentRsp.getPageLen(mCurrentPageOrder);
		mDataStartPos = mCurrentRsp.getPageOffset(mCurrentPageOrder);
		// The last block is the one whose order equals total pages minus one.
		mIsLastDataPage = mCurrentPageOrder == mCurrentRsp.getTotalPage() - 1;
		mCurPageInfo = null;
		// A document parsed earlier for this order is reused from the response.
		mHtmlDocumentRsp = mCurrentRsp.getHtmlDocumentRsp(order);
		if (mHtmlDocumentRsp == null)
		{
		    //对章节内容进行一些剔除操作
            String rawContent = mCurrentRsp.getContent();
            // Each character in this class is replaced by one space, so the content length and
            // offsets do not change.
            String regex = "[\\ue618\\ue011\\ue10b]";
            rawContent = rawContent.replaceAll(regex, " ");
			mHtmlDocumentRsp = HtmlViewer.getInstance().parseHtmlDocument(rawContent,
				HtmlParseType.PARSE_MEB_BOOK, mReadType != BookReader.READ_TYPE.ONLINE, mDataStartPos, null);
			// Cached in the response so later calls for this order skip parsing.
			mCurrentRsp.setHtmlDocumentRsp(order, mHtmlDocumentRsp);
		}
		
		if(mHtmlDocumentRsp != null) 
		{
			loadImages(chapterRsp.getChapterID(), docFolder, mHtmlDocumentRsp,
					mReadType == BookReader.READ_TYPE.ONLINE, mMebService);
			mLayoutContentLength = mHtmlDocumentRsp.mContentLength;
			// The data length is overridden with the parsed length, which the clamp below relies
			// on.
			mDataLength = mLayoutContentLength;
			if(mIsLastDataPage)
			{	
				// For the last block, the chapter length becomes that block's end offset.
				mChapterLength = mDataStartPos + mDataLength;
			}
			NLog.i("", "zxc setChapterPageData mCharacterOffset = " + offset);
			// -1 opens the block at its end.
			if (offset == -1)
			{
				mOffsetInData = mLayoutContentLength;
			}
			else
			{
				if (needTransfer)
				{
					offset = mHtmlDocumentRsp.transformOffset(offset, false);
					NLog.i("", "zxc setChapterPageData() tranformLayoutOffset = " + offset);
				}
				// Converts the chapter offset into a block-relative offset.
				mOffsetInData = offset - mDataStartPos;
			}
			if (mOffsetInData < 0)
			{
				mOffsetInData = 0;
			}
			else if (mOffsetInData > mLayoutContentLength)
                mOffsetInData = mDataLength - 1;
			// mCurPageInfo is null at this point, so every cached page of the previous block is
			// released.
			clearPageListExceptCurPage();//切章后clear上一章内容
		}
	}
	
	/**
	 * The user chose to read the local copy: it is opened at its first chapter.
	 */
	public void readLocalConfirm()
	{
		((BookReader) mContext).turnToLocalFirstChapter();
	}

	public synchronized void setReadOnline(BookReader.READ_TYPE readType, MebService mebService)
	{
		// Must be set before setChapterPageData, which reads mReadType for parsing and image
		// loading and passes mMebService to loadImages.
		mReadType = readType;
		mMebService = mebService;
	}


	/**
	 * Declares the three callbacks that a listener of this provider implements.
	 */
	public interface MebAndOnlinePageDataProviderObserver
    {
        /**
         * 等待回调
         */
        public void waitingData();
        public void cancelWait();
        public void updatePageInfo(PageInfo pageInfo);
        
    }
}
