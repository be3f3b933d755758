package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.database.DownloadDAO;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.meb.MebService;
import com.obletec.bplusc.meb.model.Chapter;
import com.obletec.bplusc.meb.model.MebMetaInf;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp_PageInfo;
import com.obletec.bplusc.reader.BookDetail;
import com.obletec.bplusc.reader.ButtonType;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.compose.PageInfo;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.util.BakDownloadImageUtil;
import com.obletec.bplusc.util.BookOpenAnimation;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.PhysicalStorage;
import com.obletec.bplusc.view.ProgressAlertDialog;
import com.neusoft.reader.ui.pageflip.PageBitmapManager;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class BookReader extends CMActivity implements BookDetail
{
	public enum READ_TYPE { ONLINE, LOCAL_NORMAL, LOCAL_FASCICLE }
	
	private static int[] $SWITCH_TABLE$com$obletec$bplusc$reader$ButtonType;
	
	public static BookReader mSelf = null;
	
	private static int MAX_BOOKMARK_NUM = 5;
	
	private DownloadData book;
	private boolean getBigLogo;
	private String mBlockId;
	private String mPageId;
	
	ContentDisplayView mCntDisplayView;
	PullAddBookMarkView mPullAddBookMarkView;
	
	PageInfo mScreenDataPageInfo;
	Rect mShowToolbarRect;
	
	public  	ReaderToolsBar   	  	mToolBar;
	ChapterListViewBook 	  					mChapterListView;
	private Dialog  mSpinnerProgressDialog= null;

	ProgressAlertDialog    		      mLoadingDialog			 = null;
	boolean mIsStartedRead; // 退出时是否需要更新书架项
	BookFlipAnimationLayout		  mGuideView		    = null;
	
	Context 	mContext;
	
	PageFlipWidget 	mPageFlipWidget;
	int mPageFlipMode;
	int mPageLayoutHeight;
	int mPageLayoutWidth;
	private int mFontSize;
	READ_TYPE mReadType;

	private String mBigLogo = null;
	String mContentID    	= null;
	String mFascicleID    	= null;
	private String mProductID 	 	= null;
	private String mLocalImagePath = null;
	private String mCatalogID = null;
	
	ChapterInfo2Rsp 				mDisplayedPageRsp;
	
	private ArrayList mBookMarks;
	private ArrayList mDeleteBookMarks;
	
	private LinkedList mSubscribeContentChapterIDLinkedList = new LinkedList();
	LinkedList mDataRequestChapterIDLinkedList   	= new LinkedList();
	
	Hashtable  mOffsetTable     		= new Hashtable();

	private MebService mMebService = null;
	
	String TAG = "BookReader";
	String mToDisplayChapterID;
	int mToDisplayPageIndex;
	int mCharacterOffset;
	private boolean isBookMarkLoaded;
	boolean isGuidViewDismiss;
	
	private boolean mIsFromBookshelf;
	private boolean hasInitialized = false;
	private boolean mNeedAddBookMark;
	private boolean mReadFromCache;
	private int [] mLoc;
	
	/**
	 * Method: closeOtherReader()<br> 
	 * Description: 关闭其他的阅读器<br> 
	 * @return void
	 */
	private void closeOtherReader() {
		if(MagazineReader.Instance() != null) {
			MagazineReader.Instance().finish();
		}
	}
	
	/**
	 * Method: finishAnim()<br> 
	 * Description: 调用执行退出动画  <br> 
	 * @return void
	 */
	private void finishAnim() {
		// The exit animation runs only when the book was opened from the bookshelf and the item's
		// location is known.
		if (mIsFromBookshelf && mLoc != null) {

			// 开启动画
			Intent intent = new Intent(BookReader.this, BookOpenAnimation.class);
			intent.putExtra("open_book_animation", false);
			intent.putExtra("bookshelf_item_location", mLoc);
			intent.putExtra("image_path", mLocalImagePath);
			intent.putExtra("need_update_shelf_item", mIsStartedRead);
			startActivity(intent);
		}
	}
	
	final void finishRead() {
		launchExitHintBar();
	}
	
	/**
	 * Method: formatButtonChecked()<br> 
	 * Description: 根据版式按钮设置行间距和段间距<br>
	 * @return void
	 */
	final void formatButtonChecked(final ButtonType buttonType) {
		
		// These defaults apply to any button other than the two handled cases.
		float contentLineSpacing = 1.34f;	// 行间距
		float paragraphSpacing = 0.40f;		// 段间距
		float verticalSpacing = mContext.getResources().getDimension(ResourceConfig.getDimenResource("reader_common_vertical_space"));
		float horizontalSpacing = mContext.getResources().getDimension(ResourceConfig.getDimenResource("reader_common_horizontal_space"));
		
		// The lookup table maps the enum ordinal to a stable case number, so reordering ButtonType
		// does not change which case runs.
		switch ($SWITCH_TABLE$com$obletec$bplusc$reader$ButtonType()[buttonType.ordinal()]) {
		case 13:
			contentLineSpacing = 1.14f;
			paragraphSpacing = 0.2f;
			break;
			
		case 14:
			contentLineSpacing = 1.54f;
			paragraphSpacing = 0.6f;
			break;

		default:
			break;
		} // end switch (buttonType) 
		
		setFormatSpace(contentLineSpacing, paragraphSpacing, verticalSpacing, horizontalSpacing);
	}
	
	/**
	 * Method: fontButtonChecked()<br> 
	 * Description: 根据字体大小菜单项状态设置字体大小<br> 
	 * @return void
	 */
	final void fontButtonChecked(final ButtonType buttonType) {
		
		// An unhandled button leaves this at 0, which differs from any real size, so it would be
		// applied as a size of 0.
		int tempFontSize = 0;
		switch ($SWITCH_TABLE$com$obletec$bplusc$reader$ButtonType()[buttonType.ordinal()]) {
		case 50:
			// The font size moves in steps of 2 and stays within 12 to 35. At a bound the value is
			// unchanged and nothing is redrawn.
			tempFontSize = Math.max(mFontSize - 2, 12);
			break;
			
		case 51:
			tempFontSize = Math.min(mFontSize + 2, 35);
			break;

		default:
			break;
		}
		
		if (tempFontSize != mFontSize) {
			
			// 修改字号后，翻页表需要重新构建
			mOffsetTable.clear();
			
			mCntDisplayView.setFontSize(tempFontSize);
			mFontSize = tempFontSize;
			
			refreshCurrentScreen();
		}
	
		updateFontButton();
	}
	
	/**
	 * Method: flipModeButtonChecked()<br> 
	 * Description: 更改当前的翻页模式<br> 
	 * @param buttonType
	 * @return void
	 */
	final void flipModeButtonChecked(final ButtonType buttonType)
	{
		// Mode 3 is the default. Case 18 sets the display view's flipping mode directly and leaves
		// type at 3.
		int type = 3;
		switch ($SWITCH_TABLE$com$obletec$bplusc$reader$ButtonType()[buttonType.ordinal()]) {
		case 16 : 
			type = 2; 
			break;
		case 17 : 
			type = 1; 
			break;
		case 18: 
			mCntDisplayView.mFlippingMode = 3;
			break;
		case 19 : 
			type = 0; 
			break;
		default:
			break;
		}
		
		// The view is only rebuilt when the mode changes. The current bitmap is redrawn and the
		// next page pre-drawn so the new mode shows at once.
		if (mPageFlipMode != type) {
			
			// 修改翻页模式后，需要重新刷新当前画面
			setPageFlipMode(type);
			mCntDisplayView.setBackGround(mCntDisplayView.mTheme);
			mChapterListView.setBackGround(mCntDisplayView.mTheme);
			if (PageBitmapManager.getInstance() != null) {
				mCntDisplayView.drawCurPageBitmap(PageBitmapManager.getInstance().getPageBitmap(PageBitmapManager.PageIndex.CUR_PAGE), true);
				preDrawNextPage(true);
			}
		}
		
	}
	
	/**
	 * Method: checkSpeechLicence()<br> 
	 * Description: 语音授权检查，目前总是返回true<br> 
	 * @return boolean
	 */
	private boolean checkSpeechLicence() {
		
		StringBuffer param = new StringBuffer();
		/*参数配置*/
		param.append(",besturl_search=0");
		param.append(",server_url=" + "http://reader-speech.example/msp.do");
	
		return true;
	}
	
	private void checkImage() {
		if (mBigLogo != null && mBigLogo.startsWith("http://")) {
			String picName = PhysicalStorage.getImageName(mBigLogo);
			if (picName != null) {
				String path = PhysicalStorage.getImagePath() + picName;

				boolean isExist = BakDownloadImageUtil.checkImageFile(path);
				// 判断图片是否存在
				if (!isExist && NetState.getInstance().isNetWorkConnected()) {
					// 只有在网络连接的情况下才去下载
					getBigLogo = true;
					sendRequest(1, mBigLogo);
				} else {
					isExist = BakDownloadImageUtil.checkImageFile(path);
				}
				// 在退出的时候使用
				mLocalImagePath = path;
			}
		} else {
			// 本地阅读的时候
			if (book != null && book.localPath != null && book.localPath.contains("pre")) {
				mLocalImagePath = getBookCoverPath();
				BakDownloadImageUtil.checkImageFile(mLocalImagePath);
			}
		}
	}
	
	private String getBookCoverPath() {
		String coverPath = PhysicalStorage.getImagePath() + mContentID + ".jpg";
		// An existing mLocalImagePath is kept. The computed path is still returned.
		if (mLocalImagePath == null) {
			mLocalImagePath = coverPath;
		}
		return coverPath;
	}

	
	private void addLocalBookMark() {
		if (mNeedAddBookMark && mDisplayedPageRsp != null && mScreenDataPageInfo != null) 
		{			
			// 得到章节的名字
			String chapterName = mDisplayedPageRsp.getChapterName();
			if (chapterName != null) 
			{
				chapterName = chapterName.trim();
			}
			int bookMarkLocation = getPageCurrentOffset();
		
			
			String chapterID = mDisplayedPageRsp.getChapterID();
			mDisplayedPageRsp.getChapterName();
			try {
				// The reading position is saved to the download record only for local reads or
				// downloaded books. Failures are logged and ignored.
				if (mReadType != READ_TYPE.ONLINE || isDownloadBook(mContentID)) {
					DownloadData download = DownloadDAO.Instance().getBookList(mContentID);
					if (download != null) {
						download.position = bookMarkLocation;
						download.chapterID = chapterID;
						DownloadDAO.Instance().updateDownload(download);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	private void addBookMark(String contentId, String chapterId, String location) {
		NLog.i(TAG, "zxc addBookMark() position = " + location);
		
		// The list holds at most MAX_BOOKMARK_NUM entries, newest at index 0. At the limit the
		// oldest (last) entry moves to mDeleteBookMarks before the new one goes in front.
		if( mBookMarks.size() >= MAX_BOOKMARK_NUM){
			mDeleteBookMarks.add(mBookMarks.get(mBookMarks.size()-1));
			mBookMarks.remove(mBookMarks.size()-1);
		}
		// 判断之前是否已经删除了该书签，如果删除了，则恢复该书签
		boolean found = false;
		// The loop breaks right after removing from mDeleteBookMarks, so the iterator is never
		// advanced past a structural change. A deleted mark with the same content, chapter and
		// location string is restored instead of duplicated.
		for (Iterator iterator = mDeleteBookMarks.iterator(); iterator.hasNext();) {
			Map  deletedBookMark = (Map) iterator.next();
			if (deletedBookMark.get("contentId").equals(contentId) && deletedBookMark.get("chapterID").equals(chapterId) && deletedBookMark.get("location").equals(location)) {
				mBookMarks.add(0, deletedBookMark);
				mDeleteBookMarks.remove(deletedBookMark);
				
				found = true;
				break;
			}
		}
			
		if (!found) {
			Map bookMark = new HashMap();
			bookMark.put("contentId", contentId);
			bookMark.put("chapterID", chapterId);
			bookMark.put("location", location);
			bookMark.put("chapterName", mScreenDataPageInfo.getChapterName());
				
			mBookMarks.add(0, bookMark);
		}
		
	}
	
	final void doPullAddBookMark() {
		int pageCurrentOffset = getPageCurrentOffset();
		String chapterID = mDisplayedPageRsp.getChapterID();
		addBookMark(mContentID, chapterID, String.valueOf(pageCurrentOffset));
		mPullAddBookMarkView.setBookMarkAdded(true);
		mPullAddBookMarkView.setBookMarkVisible(true);
		mToolBar.mTopBar.setBookMarkAdded(true);
		NLog.i(TAG, "addBookMark() chapterID = " + chapterID + ", offset = " + pageCurrentOffset);
	}
	
	final void doPullDeleteBookMark() {
		if (mScreenDataPageInfo != null) {
			int pageCurrentOffset = getPageCurrentOffset();
			int endInChapter = mScreenDataPageInfo.getEndInChapter();
			String chapterID = mDisplayedPageRsp.getChapterID();
			deleteBookMark(mContentID, chapterID, pageCurrentOffset, endInChapter);
			mPullAddBookMarkView.setBookMarkAdded(false);
			mPullAddBookMarkView.setBookMarkVisible(false);
			mToolBar.mTopBar.setBookMarkAdded(false);
		}
	}

	 final void dismissDialogs()
	 {
		if(mSpinnerProgressDialog != null && mSpinnerProgressDialog.isShowing()){
			
			mSpinnerProgressDialog.dismiss();
			
		}
		if(mLoadingDialog != null && mLoadingDialog.isShowing())
		{
			mLoadingDialog.dismiss();
		}
	 }
	 
	private void dismissControllerBar() {}
	
	final void dismissGuideView() {
		// isGuidViewDismiss makes this run only once. Bookmarks are shown now only if they have
		// loaded or there is no network.
		if (mGuideView != null && !isGuidViewDismiss) {
			mGuideView.setCompleted(true);
			mGuideView.setVisibility(View.GONE);
			isGuidViewDismiss = true;
			startChapterListActivity();
			if (isBookMarkLoaded || !NetState.getInstance().isNetWorkConnected()) {
				setBookMarkView();
			}
		}
	}

	private String getChapterName() {
		String chapterName = "";
		if(mScreenDataPageInfo != null) {
			chapterName = mScreenDataPageInfo.getChapterName();
			if(chapterName == null) {
				chapterName = "";
			} else {
				chapterName = chapterName.trim();
			}
		}	
		
		return chapterName;
	}

		
	/**
	 * rectRatio is a fraction of the page size. The corner trigger areas are twice as wide as they
	 * are tall in that ratio. For example, with width 480, height 800 and ratio 0.1, each corner
	 * is 96 by 80.
	 */
	final void configTirggerRect(float rectRatio) {
		
		// left top
		final Rect triggerCornerRect = new 
		Rect(0, 0, (int)(mPageLayoutWidth*rectRatio*2), (int)(mPageLayoutHeight*rectRatio));
		
		// left bottom
		final Rect triggerLeftRect = new 
		Rect(0, (int)(mPageLayoutHeight*(1.0f-rectRatio)), 
		(int)(mPageLayoutWidth*rectRatio*2), mPageLayoutHeight);
		
		// right top
		final Rect triggerMiddleRect = new 
		Rect((int)(mPageLayoutWidth*(1.0f-rectRatio*2)), 0, mPageLayoutWidth, (int)(mPageLayoutHeight*rectRatio));
		
		// right bottom
		final Rect triggerRightRect = new 
		Rect((int)(mPageLayoutWidth*(1.0f-rectRatio*2)), (int)(mPageLayoutHeight*(1.0f-rectRatio)), 
		mPageLayoutWidth, mPageLayoutHeight);
		
		if (mPageFlipWidget != null) {
			mPageFlipWidget.setScreen(mPageLayoutWidth, mPageLayoutHeight);
			
			// trigger rect : left top, left bottom, right top, right bottom
			mPageFlipWidget.setTriggerRect(triggerCornerRect, triggerLeftRect, 
					triggerMiddleRect, triggerRightRect);
		}
		// The toolbar area is the space left between the four corner triggers.
		mShowToolbarRect = new Rect(triggerCornerRect.right, triggerCornerRect.bottom,
				triggerMiddleRect.left, triggerRightRect.top);
		
		if (mToolBar != null) {
			mToolBar.setContentViewSize(mPageLayoutWidth, mPageLayoutHeight);
		}
	}
	
	private boolean deelPageLongPress(MotionEvent event) {
		return mScreenDataPageInfo != null && mScreenDataPageInfo.getPageEntry() != null
				&& mScreenDataPageInfo.getPageEntry().onLongPress(event);
	}

	
	private void deleteBookMark(String contentId, String chapterId, int currentPageStartPos, int currentPageEndPos) {
		int markCount = mBookMarks != null ? mBookMarks.size(): 0;
		for (int i=0; i<markCount; i++) {
			Map bookMark = (Map)mBookMarks.get(i);
			// Each stored location is a decimal string; a non-numeric or null value throws here
			// and stops the scan.
			int pageOffset = Integer.parseInt((String)bookMark.get("location"));
			
			// A bookmark matches when it is in this content and chapter and its offset falls in
			// the half-open range [page start, page end). After a removal the count and index step
			// back, so the element that shifts into slot i is still checked.
			if (bookMark.get("contentId").equals(contentId) && bookMark.get("chapterID").equals(chapterId) 
					&& pageOffset >= currentPageStartPos && pageOffset < currentPageEndPos) {
				markCount--;
				mBookMarks.remove(bookMark);
				mDeleteBookMarks.add(bookMark);
				i--;
			}

		}
	}
	
	/**
	 * Trims from the tail, so the oldest marks go first, until at most MAX_BOOKMARK_NUM remain.
	 * Each trimmed mark is kept in mDeleteBookMarks.
	 */
	private void deleteOverflowBookMark() {
		if (mBookMarks != null) {
			int markCount = mBookMarks.size();
			
			if (markCount > MAX_BOOKMARK_NUM) {
				while (markCount > MAX_BOOKMARK_NUM) {
					mDeleteBookMarks.add(mBookMarks.get(mBookMarks.size() - 1));
					mBookMarks.remove(mBookMarks.size() - 1);
					markCount --;
				}
			}
		}
	}
	
	private void doAutoSubscribe(String chapterId, int pageIndex) {
		NLog.i(TAG, "BookReader.doAutoSubscribe(), fetch remaining pages, requestChapterId=" + chapterId + ", pageIndex=" + pageIndex);
		// mToDisplayChapterID is queued, which may differ from the chapterId being requested.
		mSubscribeContentChapterIDLinkedList.add(mToDisplayChapterID);
		// 订购请求参数
		Object[] params = new Object[10];
		params[0] = "1";
		params[1] = mProductID;
		params[2] = mContentID;
		params[3] = chapterId;
		params[6] = pageIndex;
		params[7] = 0;
		sendRequest(9, params);
	}
	
	final void fetchChapterDataOnLine(String chapterId, int pageIndex, int offset, boolean flag) {
		NLog.i(TAG, "BookReader.fetchChapterDataOnLine() entered, chapterId=" + chapterId);
		// A null or blank id sends no request and is not queued.
		if (chapterId != null && chapterId.trim().length() > 0 && mDataRequestChapterIDLinkedList != null) {
			NLog.i(TAG,
					"BookReader.fetchChapterDataOnLine() requesting data from server, chapterID=" + chapterId + ", pageIndex="
					+ pageIndex + ", offset=" + offset);
			mDataRequestChapterIDLinkedList.add(chapterId);
			String flagValue;
			if (flag) {
				flagValue = "1";
			} else {
				flagValue = "0";
			}
			// When reading from the cache, the network request is sent only if the cached read
			// fails.
			if (mReadFromCache) {
				// 先尝试从下载缓存中读取章节，失败时再请求网络
				if (!readChapterFromDownloadCache("1", mContentID, chapterId)) {
					Object[] params = new Object[8];
					params[0] = flagValue;
					params[2] = mContentID;
					params[3] = chapterId;
					params[4] = pageIndex;
					params[5] = offset;
					params[6] = mPageId;
					params[7] = mBlockId;
					sendRequest(14, params);
				}
			} else {
				Object[] params = new Object[8];
				params[0] = flagValue;
				params[2] = mContentID;
				params[3] = chapterId;
				params[4] = pageIndex;
				params[5] = offset;
				params[6] = mPageId;
				params[7] = mBlockId;
				sendRequest(14, params);
			}
		}
	}
	
	final void fetchFascicleDataOnline() {
		// 订购请求参数
		Object[] params = new Object[10];
		params[0] = "1";
		params[1] = mProductID;
		params[2] = mContentID;
		params[4] = mFascicleID;
		params[5] = mCatalogID;
		params[6] = 0;
		params[7] = 0;
		sendRequest(9, params);
		// The fascicle id is used as the chapter to display, starting at page 0 and offset 0.
		mSubscribeContentChapterIDLinkedList.add(mFascicleID);
		mToDisplayChapterID = mFascicleID;
		mToDisplayPageIndex = 0;
		mCharacterOffset = 0;
		NLog.i(TAG,
				"BookReader.fetchFascicleDataOnline(), request subcribeContent2 , mProductID=" + mProductID
				+ ", mContentID=" + mContentID + ", mFascicleID=" + mFascicleID);
	}
	
	/**
	 * Method: fillPageRspInfo()<br> 
	 * Description: 用本地章节数据填充章节响应，整章合并为一页<br> 
	 * @param rsp
	 * @param chapter
	 */
	private void fillPageRspInfo(ChapterInfo2Rsp rsp, Chapter chapter) {
		rsp.setChapterID(chapter.chapterId);
		rsp.setChapterName(chapter.chapterName);
		if(chapter.content != null){
			rsp.setContent(new String(chapter.content));
		}
		rsp.setNextChapterID(chapter.nextChapterId);
		rsp.setNextChapterName(chapter.nextChapterName);
		rsp.setPrevChapterID(chapter.previousChapterId);
		rsp.setPrevChapterName(chapter.previousChapterName);
		if(chapter.pages != null && chapter.pages.size() > 0){
			chapter.totalPages = chapter.pages.size();
			ArrayList pageInfoList = new ArrayList();
			// A local chapter is merged into one page entry. Its length is the end of the last
			// source page. For example, a last page with offset 900 and count 100 gives a count of
			// 1000 starting at offset 0.
			com.obletec.bplusc.meb.model.PageInfo lastPage = (com.obletec.bplusc.meb.model.PageInfo)chapter.pages.get(chapter.pages.size() - 1);
			ChapterInfo2Rsp_PageInfo pageRspInfo = new ChapterInfo2Rsp_PageInfo();
			pageRspInfo.setOffset(0);
			pageRspInfo.setCount(lastPage.offset + lastPage.count);
			pageRspInfo.setOrder(0);
			// The chapter path is the first page's src up to and including its last '/'. If there
			// is no '/', lastIndexOf gives -1 and the path is empty.
			String source = ((com.obletec.bplusc.meb.model.PageInfo)chapter.pages.elementAt(0)).src;
			pageRspInfo.setChapterPath(source.substring(0, source.lastIndexOf("/")+1));
			pageRspInfo.setPageContent(rsp.getContent());
			// hasInitialized is set only once, when the saved character offset falls inside
			// [offset, offset+count) of the merged page.
			if (!hasInitialized && mCharacterOffset >= pageRspInfo.getOffset()
					&& mCharacterOffset < pageRspInfo.getOffset() + pageRspInfo.getCount()) {
				hasInitialized = true;
			}
			pageInfoList.add(pageRspInfo);
			rsp.setPageInfoList(pageInfoList);
			rsp.setTotalCount(lastPage.offset + lastPage.count);
		}
		// The total page count is always 1 here, even when chapter.pages is empty and no page list
		// was set.
		rsp.setTotalPage(1);
		rsp.orderNum = chapter.playOrder;
		rsp.isMixed = 1;
		rsp.pageOrder = 0;
		final MebMetaInf metaInf = mMebService.getMebMetaInf();
		if(metaInf!=null) rsp.contentChargeMode = String.valueOf(metaInf.chargeMode);
	}
	 
	public static BookReader getInstance() {
		return mSelf;
	}

}
