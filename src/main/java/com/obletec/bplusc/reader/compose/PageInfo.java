/*
 * Holds one laid-out page of a book: its positions in the data and in its chapter, chapter
 * details, the page text, and the MebPageEntry that holds its layout. Text and media checks
 * delegate to that entry, while CoverPageInfo is handled separately through instanceof. mOwner is
 * used to convert offsets when it is an HtmlDocumentRsp. clear releases the entry and the owner
 * and marks the page as needing data again.
 */
package com.obletec.bplusc.reader.compose;

import com.obletec.bplusc.reader.book.Offset;
import com.neusoft.html.HtmlDocumentRsp;
import com.neusoft.html.layout.nodes.MebPageEntry;

public class PageInfo implements Cloneable {

	public int mStartInData;

	public int mEndInData;

	public int mStartInChapter;

	public int mEndInChapter;
	
	public int mMebStartInChapter;

	public int mMebEndInChapter;

	private MebPageEntry mPageEntry;

	private Offset mOffset;

	private String mHref;

	private String mChapterName;

	private int mChapterLength;

	private int mChapterOffset;

	private int mOffsetInChapter;

	/**
	 * 标识是否已经请求数据
	 */
	private boolean mIsDusty = true;

	private boolean mHasPreChapter;

	private boolean mHasNextChapter;

	private String mPageText;

	private String mPageContent;

	/**
	 * 标识是否为后台拉取的数据的尾部
	 */
	private boolean mIsDataEnd = false;
	
	/**
	 * An untyped holder; transformOffset uses it only when it is an HtmlDocumentRsp, and clear
	 * resets it to null.
	 */
	public Object mOwner = null;

	private String mPercentText = ""; // 百分比(阅读状态字符串)

	public void clear() {
		// Sets the dusty flag back to true so the page reads as having no requested data; the
		// entry is cleared before the reference is dropped.
		mIsDusty = true;
		if(mPageEntry != null){
			mPageEntry.clear();
			mPageEntry = null;
		}
		mOwner = null;
	}

	@Override
	public PageInfo clone() {
		PageInfo object = null;
		try {
			// Object.clone makes a shallow copy, so the copy shares mPageEntry, mOffset and
			// mOwner, and clear on either copy clears the shared entry. Because the class is
			// Cloneable the catch branch is not reached; if it were, null would be returned.
			object = (PageInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return object;
	}

	public String getChapterHref() {
		return mHref;
	}

	public String getChapterId() {
		return "";
	}

	public int getChapterLength() {
		return mChapterLength;
	}

	public String getChapterName() {
		return mChapterName;
	}
	
	public int getChapterOffset() {
		return mChapterOffset;
	}
	
	public int getCharacterCount() {
		int nCharacterCount = 0;
		if (mPageEntry != null) {
			nCharacterCount = mPageEntry.getCharacterCount();
		}
		
		return nCharacterCount;
	}

	public int getEndInChapter() {
		return mEndInChapter;
	}

	public int getMebEndInChapter() {
		return mMebEndInChapter;
	}

	public int getMebStartInChapter() {
		return mMebStartInChapter;
	}

	public Offset getOffset() {
		return mOffset;
	}

	public int getOffsetInChapter() {
		return mOffsetInChapter;
	}

	public String getPageContent() {
		return mPageContent;
	}

	public MebPageEntry getPageEntry() {
		return mPageEntry;
	}

	public String getPageText() {
		return mPageText;
	}

	public String getPercentText() {
		return mPercentText;
	}

	/**
	 * Counts the characters of mPageContent with every tab and newline removed: "ab\tc\n" gives 3,
	 * and null gives 0.
	 */
	public int getRawDataLength() {
		String dataStr = mPageContent;
		int len = 0;
		if (dataStr != null) {
			dataStr = dataStr.replace("\t", "");
			dataStr = dataStr.replace("\n", "");
			if (dataStr != null) {
				len = dataStr.length();
			}
		}
		return len;
	}

	public int getStartInChapter() {
		return mStartInChapter;
	}

	public boolean hasNextChapter() {
		return mHasNextChapter;
	}

	public boolean hasPreChapter() {
		return mHasPreChapter;
	}

	public boolean isDataEnd() {
		return mIsDataEnd;
	}

	/**
	 * 是否没请求数据
	 */
	public boolean isDusty() {
		return mIsDusty;
	}
	
	/**
	 * 判断是否是媒体页
	 */
	public boolean isMediaPage(){
		// Any CoverPageInfo is a media page; otherwise the entry decides, and a page without an
		// entry is not a media page.
		boolean bMediaPage = false;

		if (this instanceof CoverPageInfo) {
			bMediaPage = true;
		}else {
	
			if (mPageEntry != null) {
				bMediaPage = mPageEntry.isMediaPage();
			}
		}
		return bMediaPage;
	}
	
	/**
	 * 是否需要去下载内容的图片
	 * @param strToDownFile 要下载的文件名
	 */
	public boolean isNeedToUpdateImage(String strToDownFile)
	{
		boolean bContainToDownFile = false;
		
		// With no entry there is nothing to look in, so the result is false.
		if (mPageEntry != null) {
			bContainToDownFile = mPageEntry.hasImage(strToDownFile);
		}
		
		return bContainToDownFile;
	}
	
	/**
	 * 判断是否是没字页
	 */
	public boolean isNoneTextPage(){
		boolean bNoneTextPage = false;
		// Cover pages are never treated as pages without text.
		if (!(this instanceof CoverPageInfo)) {
			if (mPageEntry != null) {			
				// Besides the entry's own flag, the page counts as textless when the trimmed text
				// is empty after deleting the listed CJK and ASCII brackets and punctuation, the
				// no-break and ideographic spaces, one private-use character and the C0 and C1
				// control ranges; "“……”" becomes empty and yields true.
				String strText = mPageEntry.getPageCharacterContent().trim();
				// 去掉标点、空白和控制字符后为空则视为没字页
				if(mPageEntry.isNoneTextPage() || ("".equals(strText.replaceAll("[\u201c\uff08{\u3010\u2018\u300a\u3008\u300c\uff5b(\uff0c\u3002 \u3001\uff1b\uff1a\uff1f\uff01\uff09}\u3011\u2026\uff5e\u2014\u2019\u300b\u201d,.;:?!\uff0e)\u3009\uff5d\uff3d\u300d\\xa0\\u3000\\ue004\\x00-\\x1f\\x80-\\x9f\\x7f]", "")))){					
					
					bNoneTextPage = true;
				}
			}
		}
		return bNoneTextPage;
	}

	public void setChapterHref(String chapterHref) {
		mHref = chapterHref;
	}

	public void setChapterLength(int chapterLength) {
		mChapterLength = chapterLength;
	}

	public void setChapterName(String chapterName) {
		mChapterName = chapterName;
	}
	
	public void setChapterOffset(int chapterOffset) {
		mChapterOffset = chapterOffset;
	}

	public void setEndInChapter(int endInChapter) {
		mEndInChapter = endInChapter;
	}

	public void setHasNextChapter(boolean bHasNextChapter) {
		mHasNextChapter = bHasNextChapter;
	}

	public void setHasPreChapter(boolean bHasPreChapter) {
		mHasPreChapter = bHasPreChapter;
	}

	public void setIsDataEnd(boolean isDataEnd) {
		mIsDataEnd = isDataEnd;
	}

	public void setIsDusty(boolean isDusty){
		mIsDusty = isDusty;
	}

	public void setMebEndInChapter(int mebEndInChapter) {
		mMebEndInChapter = mebEndInChapter;
	}

	public void setMebStartInChapter(int mebStartInChapter) {
		mMebStartInChapter = mebStartInChapter;
	}

	public void setOffset(Offset offset) {
		mOffset = offset;
	}

	public void setOffsetInChapter(int offsetInChapter) {
		mOffsetInChapter = offsetInChapter;
	}

	public void setPageContent(String pageContent) {
		mPageContent = pageContent;
	}

	public void setPageEntry(MebPageEntry pageEntry) {
		this.mPageEntry = null;
		this.mPageEntry = pageEntry;
	}

	public void setPageText(String str) {
		mPageText = str;
	}

	public void setPercentText(String percentStr) {
		mPercentText = percentStr;
	}

	public void setStartInChapter(int startInChapter) {
		mStartInChapter = startInChapter;
	}
	
	
	public int transformOffset(int nOffset, boolean bForward)
	{
		// Without an HtmlDocumentRsp owner the offset comes back unchanged; bForward matters only
		// to the owner.
		if(mOwner != null && mOwner instanceof HtmlDocumentRsp)
		{
			HtmlDocumentRsp rsp = (HtmlDocumentRsp)mOwner;
			return  rsp.transformOffset(nOffset, bForward);
		}
		
		return nOffset;
	}

}
