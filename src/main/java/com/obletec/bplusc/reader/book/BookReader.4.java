package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.screen.ScreenUtil;
import com.obletec.bplusc.database.DownloadDAO;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.meb.MebService;
import com.obletec.bplusc.meb.observer.MebObserver;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp_PageInfo;
import com.obletec.bplusc.reader.BookDetail;
import com.obletec.bplusc.reader.ButtonType;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.compose.CoverPageInfo;
import com.obletec.bplusc.reader.compose.PageInfo;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.ProgressAlertDialog;
import com.neusoft.html.HtmlDocumentRsp;
import com.neusoft.html.HtmlParseType;
import com.neusoft.html.HtmlViewer;
import com.neusoft.reader.ui.pageflip.PageBitmapManager;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class BookReader extends CMActivity implements BookDetail {
	
	public enum READ_TYPE {
		ONLINE,
		LOCAL_NORMAL,
		LOCAL_FASCICLE
	}
    
	Context mContext;

    int mTheme;
    int mPageFlipMode;
    
    int mFormatType;
    
    private int mFontSize;
    
    int mLinePercent;
    int mParagraphPercent;
    int mVerticalPercent;
    int mHorizontalPercent;
    
    float mLineSpace;
    float mParaSpace;
    float mVerticalSpace;
    float mHorizontalSpace;
    
    private int mBrightNess;
    private boolean mIsNightTheme;
    
    private boolean mIsBigCoverSupport;
    
    public ReaderToolsBar mToolBar;
    private ChapterInfo2Rsp mCurrentPageRsp;								// 当前页的数据信息
    
    READ_TYPE mReadType;
    
    ContentDisplayView mCntDisplayView;
    PageFlipWidget mPageFlipWidget;
    
    ChapterListViewBook mChapterListView;
    
    MebAndOnlinePageDataProvider mPageDataProvider;
    private ClientInteractiveImpl mClientInterImpl;
    
    private DownloadData book;
    
    BookFlipAnimationLayout mGuideView = null;
    ProgressAlertDialog mLoadingDialog = null;
    
    boolean mFlipAnimation = false;
    private boolean mIsFromBSView = false;
    
    String mContentID = null;
    String mFascicleID = null;
    
	PageInfo mScreenDataPageInfo;
	ChapterInfo2Rsp mDisplayedPageRsp;
	ChapterInfo2Rsp mNextPageRsp;
	private ChapterInfo2Rsp mPreparedDownloadNextChapterRsp = null;
    private ChapterInfo2Rsp mCachedPrevChapterRsp = null;	// 缓存的往回翻页的上一章的接口数据。当有缓存并且缓存的消息体是需要显示的消息体的时候，就直接显示
    LinkedList mDataRequestChapterIDLinkedList = new LinkedList(); 	// 维护当前正在请求的章节号信息
    ReaderStatus mReaderStatus;
	private GestureDetector mLongPressDetector;
	String mToDisplayChapterID;	// 将要显示的chapterid
	int mToDisplayPageIndex;	// 将要显示的消息体的pageindex信息
	int mCharacterOffset;		// pageIndex为-1的时候字符偏移量使用。用于计算在消息体中偏移量所在的位置，当偏移量为-1的时候，表示没有指定偏移量
	int mReadDirection;			// 当前是从往前翻还是从往后翻。1：向后翻，2：向前翻
	private String mProductID=null;			//产品id
	private MebService mMebService = null;
	
	private MebObserver mMebObserver;
	
	GestureDetector.OnGestureListener mGestureListener;
	boolean isGuidViewDismiss;
	
	// 书架上所有上架的书籍id
	List mFavoriteBooks;
	
    // 封面是否存在
    private boolean mIsCoverExist;

	private boolean mDownBookNotReaded;
	
	/**
	 * The bookshelf button state is set only when the toolbar, top bar and content ID all exist;
	 * otherwise nothing changes.
	 */
	private void initAddToBookShelfBUtton(){		
		if(mToolBar != null && mToolBar.mTopBar != null && mContentID != null){
			if(mFavoriteBooks != null && mContentID != null && mFavoriteBooks.contains(mContentID)){
				// 当前阅读的书已经在书架上
				mToolBar.mTopBar.setAddToBookShelfStatus(true);
			} else{
				mToolBar.mTopBar.setAddToBookShelfStatus(false);
			}
			mToolBar.setTopVisableButton(ButtonType.BOOKMARKBUTTON);
		}
	}
	
	private void initAddToBookShelfShow(){
		// 判断是否有网，并且是否有登陆权限
		if(NetState.getInstance().isNetWorkConnected() && LoginModel.hasValidLogin()){
			initAddToBookShelfBUtton();	
		}	
	}
	
	/**
	 * Any previous provider is cleared before it is replaced. The reader resources must be
	 * initialised before the provider is built.
	 */
	final void initPageDataProvider() {
		if (mPageDataProvider != null) {
			mPageDataProvider.clear();
			mPageDataProvider = null;
		}
		
		ReaderResource.getInstance(this);		// 初始化读取资源	
		
		mPageDataProvider = new MebAndOnlinePageDataProvider((HtmlViewer)mCntDisplayView.getLayoutLibrary(), this);
        mClientInterImpl = 
            new ClientInteractiveImpl(this, mCntDisplayView, 
                    mCntDisplayView, PageBitmapManager.getInstance());
        mPageDataProvider.setClientInteractive(mClientInterImpl);
	}

	enum ReaderStatus {
		EInit,
		EWaitingData,
		EIdle,
		EStop
	}
	
    private void initView() {
    	mPageFlipMode = ReaderPreferences.getFlippingMode();
    	mTheme =  ReaderPreferences.getBookReaderTheme();

		mLineSpace = ReaderPreferences.getLineSpace();
    	
		mParaSpace = ReaderPreferences.getParagraphSpace();
		// -1 means the preference was never saved. When no line space is stored, it becomes 1.34
		// and the paragraph default below then takes the last branch, 0.4.
		if (mLineSpace == -1) {
			mLineSpace = 1.34f;
		} else if (mParaSpace == -1) {
			if (mLineSpace == 1.0f) {
				mLineSpace = 1.14f;
			} else if (mLineSpace == 1.5f) {
				mLineSpace = 1.54f;
			} else {
				mLineSpace = 1.34f;
			}
		}
		
		if (mParaSpace == -1) {
			if (mLineSpace == 1.0f) {
				mParaSpace = 0.2f;
			} else if (mLineSpace == 1.5f) {
				mParaSpace = 0.6f;
			} else {
				mParaSpace = 0.4f;
			}
		}
    	
    	mVerticalSpace = ReaderPreferences.getVerticalSpace();
    	if (mVerticalSpace == -1) {
    		mVerticalSpace = mContext.getResources().getDimension(ResourceConfig.getDimenResource("reader_common_vertical_space"));
    	}
    	mHorizontalSpace = ReaderPreferences.getHorizontalSpace();
    	if(mHorizontalSpace == -1) {
    		mHorizontalSpace = mContext.getResources().getDimension(ResourceConfig.getDimenResource("reader_common_horizontal_space"));
    	}
    	
    	mLinePercent = ReaderPreferences.getLinePercent();
    	if(mLinePercent == -1) {
    		mLinePercent = ReaderUserDefinedFormatView.getDefaultPercent(mContext, 0);
    	}
    	
    	mParagraphPercent = ReaderPreferences.getParagraphPercent();
    	if(mParagraphPercent == -1) {
    		mParagraphPercent = ReaderUserDefinedFormatView.getDefaultPercent(mContext, 1);
    	}
    	
    	mVerticalPercent = ReaderPreferences.getVerticalPercent();
    	if(mVerticalPercent == -1) {
    		mVerticalPercent = ReaderUserDefinedFormatView.getDefaultPercent(mContext, 2);
    	}
    	
    	mHorizontalPercent = ReaderPreferences.getHorizontalPercent();
    	if(mHorizontalPercent == -1) {
    		mHorizontalPercent = ReaderUserDefinedFormatView.getDefaultPercent(mContext, 3);
    	}
    	
    	mFormatType = ReaderPreferences.getReaderFormat();
    	
    	mFontSize = ReaderPreferences.getFontSize();
    	
    	mBrightNess = ReaderPreferences.getNightValue();
    	mIsNightTheme = ReaderPreferences.getNightTheme();
    	
		// 初始化弹出通用加载框，调用loadingDialog.show方法
		mLoadingDialog = new ProgressAlertDialog(this, false, false);
		mLoadingDialog.setMessage(BookReader.this.getString(ResourceConfig.getStringResource("loading_inprocess")));
		mLoadingDialog.setCancelable(true);
		if (mLoadingDialog.getDialog() != null) {
			mLoadingDialog.getDialog().setCanceledOnTouchOutside(false);
		}
		// 该对话框设置小说内容未请求到数据，点返回键关闭对话框，退出阅读界面
		mLoadingDialog.setCancelAction(new Runnable() {
			public void run() {
				// 中断请求
				if (mPageDataProvider != null && mPageDataProvider.isReserverProviderProcessing()) {
					mPageDataProvider.interruptAllDataRequest();
				}
				mReaderStatus = ReaderStatus.EIdle;
				finish();
			}
		});
		
        //动画指引图
		mGuideView = new BookFlipAnimationLayout(this, true);                             //  动画指引图  
        mCntDisplayView.addView(mGuideView, new ViewGroup.LayoutParams(-1, -1));
		if (!mFlipAnimation) {
            mGuideView.init();
		} else {
			mGuideView.setVisibility(View.GONE);
			mGuideView.clearBackgroundBmp();
			mGuideView.initScrawl();
		}
		mPageFlipWidget.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
			    // The guide view hides itself on the first layout pass where it is ready to draw,
			    // and only then is the chapter list check run.
			    if (mGuideView.getVisibility() == View.VISIBLE) {
					if (mGuideView.reportReadyToDraw()) {
						mGuideView.setVisibility(View.GONE);
						checkShowChapterList();
					}
			    }
			}
			
		});
		mLongPressDetector = new GestureDetector(this, mGestureListener);
    	setNightSkin(mIsNightTheme);
    	setChapterListLayoutParams();
	}

    /**
	 * 已是最后一章时提示用户
	 */
	private void jumpBookMoreWonderFulActivity() {
		if (mDisplayedPageRsp != null) {
			// The toast is shown only when the server marked the book with a finished flag,
			// whatever its value.
			if (mDisplayedPageRsp.isFinished != null) {
                Toast.makeText(mContext,
                		"\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u7ae0", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 广播当前章节序号并退出阅读
	 */
	private void launchExitHintBar() {
		
		// The chapter order number is broadcast only when a chapter is displayed; the reader exits
		// in either case.
		if(mDisplayedPageRsp != null) {
			Intent intent = new Intent("BROADCAST_ORDER_NUM");
			intent.putExtra("ORDER_NUM", mDisplayedPageRsp.orderNum);
			sendBroadcast(intent);
		}
		onExitFromReader();
	}
	 
	// 布局下一页或者下一章节的消息体内容。这个方法会根据当前的书的文件类型等来布局下一页或者下一章节的数据，然后返回
	private PageInfo layoutNextDataPageOrChapter() {
		PageInfo pageInfo = null;
		if (mPageDataProvider != null && mDisplayedPageRsp != null) {
			// pageOrder is zero-based within the chapter, so the next page is pageOrder + 1. When
			// that page is not in this response, layout moves on to page 0 of the next chapter.
			int tempOrder = mDisplayedPageRsp.pageOrder + 1;
			if (mDisplayedPageRsp.isContainPageContent(tempOrder)) {		// 当前显示的章节是否包含下一页
				ChapterInfo2Rsp_PageInfo chapterPageInfo = mDisplayedPageRsp.getSpecialPageInfo(tempOrder);
				if (chapterPageInfo != null) {
					// 执行解析工作
					String contentString = chapterPageInfo.getPageContent();
					if (chapterPageInfo.getHtmlDocumentRsp() == null && contentString != null) {
						// Three private-use characters are replaced by spaces before parsing. Each
						// page is parsed once, and the result is cached on the page info so later
						// layouts skip the parse.
						HtmlDocumentRsp documentRsp = HtmlViewer.getIntance().parseHtmlDocument(contentString.replaceAll("[\\ue618\\ue011\\ue10b]", " "),
								HtmlParseType.PARSE_MEB_BOOK, true, chapterPageInfo.getOffset() , null);
						mPageDataProvider.loadImages(mDisplayedPageRsp.getChapterID(), chapterPageInfo.getChapterPath(), documentRsp, mReadType == READ_TYPE.ONLINE, mMebService);
						chapterPageInfo.setHtmlDocumentRsp(documentRsp);
					}

					pageInfo = mPageDataProvider.prelayoutChapterRspPage(mDisplayedPageRsp, tempOrder);
				}
			} else {
				// 使用局部引用，避免mNextPageRsp被置null引起的空指针异常
				ChapterInfo2Rsp rsp = mNextPageRsp;
				// 因下一页不存在，则跳转至下一章节
				if ((rsp != null) || (mPreparedDownloadNextChapterRsp != null)) {		// 下一个章节的缓存存在
					String chapterID = mDisplayedPageRsp.getNextChapterID();
					if (rsp == null) {
					    rsp = mPreparedDownloadNextChapterRsp;
					}
					// A cached next-chapter response is only used when its ID matches the
					// displayed chapter's next ID, compared ignoring case; otherwise null is
					// returned and nothing is laid out.
					if (chapterID != null && chapterID.equalsIgnoreCase(rsp.getChapterID())) {
						ChapterInfo2Rsp_PageInfo chapterPageInfo = rsp.getSpecialPageInfo(0);
						if (chapterPageInfo != null) {
							// 执行解析工作
							String contentString = chapterPageInfo.getPageContent();
							if (chapterPageInfo.getHtmlDocumentRsp() == null && contentString != null) {
								HtmlDocumentRsp documentRsp = HtmlViewer.getIntance().parseHtmlDocument(contentString.replaceAll("[\\ue618\\ue011\\ue10b]", " "),
										HtmlParseType.PARSE_MEB_BOOK, true, 0, null);
								mPageDataProvider.loadImages(rsp.getChapterID(), chapterPageInfo.getChapterPath(), documentRsp, mReadType == READ_TYPE.ONLINE, mMebService);
								chapterPageInfo.setHtmlDocumentRsp(documentRsp);
							}

							pageInfo = mPageDataProvider.prelayoutChapterRspPage(rsp, 0);
						}
					}
				}
			}
		}

		return pageInfo;
	}
	
	/**
	 * 判断封面图片是否存在且尺寸足够大
	 */
	private boolean isBookCoverExist() {
	    boolean flag = false;
	    try {
	    	String path = getBookCoverPath();
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(path, options);
	        int width = options.outWidth;
	        int height = options.outHeight;
	        
	        // 判断宽与高的乘积
	        if ((width * height) < 240 * 720) {
	        	flag = false;
	        } else {
	        	flag = true;
	        }
        } catch (OutOfMemoryError e) {
        	flag = false;
        } catch (Exception e) {
        	flag = false;
        }
        return flag;
	}
	
	private boolean isDownloadBook(String contentID) {
		try {
			DownloadData downloadData = DownloadDAO.Instance().getBookList(contentID);
			if(downloadData != null){
				// A record counts as downloaded if it has a local path, or if there is no fascicle
				// ID even without a path.
				if(!StringUtil.isNullOrEmpty(downloadData.localPath) || mFascicleID == null){
					return true;
				}else {
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private boolean isDataInRequesting(String chapterID) {
		boolean isInRequesting = false;
		
		// IDs are compared ignoring case, like the next-chapter check in
		// layoutNextDataPageOrChapter. A null chapterID throws here.
		for (String currentID : (LinkedList<String>)mDataRequestChapterIDLinkedList) {
			if (chapterID.equalsIgnoreCase(currentID)) {
				isInRequesting = true;
				break;
			}
		}
		
		return isInRequesting;
	}
	
	private boolean isGuidViewDismiss() {
		return mGuideView == null || mGuideView.getVisibility() != View.VISIBLE;
	}
	
	// 根据下载记录判断在线阅读还是本地阅读，然后开始获取数据
	final void judgeOnline() {
		mDownBookNotReaded = false;
		READ_TYPE readType = READ_TYPE.ONLINE;
		book = DownloadDAO.Instance().getBookList(mContentID);
		if (book != null) {
			// An explicit fascicle with no target chapter is always read online, even if a
			// download record exists.
			if (mFascicleID != null && mToDisplayChapterID == null) {
				readType = READ_TYPE.ONLINE;
			} else if (!StringUtil.isNullOrEmpty(book.localPath)) {
				File bookFile = new File(book.localPath);
				// A local file is used only when it exists, the record status is 3, and the reader
				// was not opened from the BS view; otherwise the type stays ONLINE.
				if (!mIsFromBSView && bookFile.exists() && book.status == 3) {
					mMebService = new MebService(book.localPath, mMebObserver, this);
					readType = READ_TYPE.LOCAL_NORMAL;
					mMebService.getMebMetaInf();
					mMebService.saveCoverImage(getBookCoverPath());
					mIsCoverExist = isBookCoverExist();
					// A position of -1 with no requested chapter marks a downloaded book that has
					// never been opened.
					if (book.position == -1 && mToDisplayChapterID == null) {
						mDownBookNotReaded = true;
					}
				}
			} else if (mFascicleID == null) {
				mMebService = new MebService(book, mMebObserver, this);
				readType = READ_TYPE.LOCAL_FASCICLE;
			} else {
				readType = READ_TYPE.ONLINE;
			}
		}
		mReadType = readType;
		// The provider must learn the read type and service before fetching starts, because
		// startDataFetching depends on them.
		if (mPageDataProvider != null) {
			mPageDataProvider.setReadOnline(mReadType, mMebService);
		}
		startDataFetching();
	}
    
    final boolean gotoPrevChapter() {
    	boolean isReachHead = false;			// 表示章节是否到头了。如果章节到头了，则返回true
    	
    	if ((mDisplayedPageRsp != null) && (mDisplayedPageRsp.getPrevChapterID() != null)) {
    		showLoadingDialog();
	    	mToDisplayChapterID = mDisplayedPageRsp.getPrevChapterID();
			if(mDisplayedPageRsp.getPrevProductID() != null){
				mProductID = mDisplayedPageRsp.getPrevProductID();
			}
		
			if (mReadType != READ_TYPE.ONLINE) {		// 本地文件，再判断该章节是否在进行中，当不再的时候才请求数据
				if(!mDataRequestChapterIDLinkedList.contains(mToDisplayChapterID)) {
					mToDisplayPageIndex = 0;
					
			    	getLocalChapterInfo();
				}
			} else {			// 在线数据，如果该章节与缓存相同则直接使用缓存
				if ((mCachedPrevChapterRsp != null) && ((mToDisplayChapterID != null) && (mToDisplayChapterID.equals(mCachedPrevChapterRsp.getChapterID())))) {		// 缓存正确
					boolean isCrossChapterLayout = true;
					// A page index of -1 means the previous chapter is entered from its end, so
					// the last page of the cached chapter is shown. The offset is cleared and the
					// direction is set to backward. Cross-chapter layout is off only in this case.
					if (mToDisplayPageIndex == -1){
						mToDisplayPageIndex = mCachedPrevChapterRsp.getTotalPage() - 1;
						mCharacterOffset = -1;
						mReadDirection = 2; // 表示从后往前
						isCrossChapterLayout = false;
					} else if (mToDisplayPageIndex == 0){
						mReadDirection = 1; // 表示从前往后
					} 
					
					// The cache is consumed only when it holds the wanted page. It is cleared
					// after use so a stale chapter is never shown twice.
					if(mCachedPrevChapterRsp.isContainPageContent(mToDisplayPageIndex)){
						mCurrentPageRsp = mCachedPrevChapterRsp;
						mCachedPrevChapterRsp = null;
						
					    // 将在线章节数据置换掉，并且判断这个章节是否有其他的上下章节或者本地缓存
					    sinkOnlineData();
					} else {
						mReaderStatus = ReaderStatus.EWaitingData;
				    	fetchChapterDataOnLine(mToDisplayChapterID, mToDisplayPageIndex, mCharacterOffset, isCrossChapterLayout);
					}
				} else if (!isDataInRequesting(mToDisplayChapterID)) {		// 该章节不在本地缓存中，并且当前没有正在从网上请求该章节的数据 则请求服务器，获取数据
					
					boolean isCrossChapterLayout = true;
					if (mToDisplayPageIndex == -1){
						mToDisplayPageIndex = -1;
						mCharacterOffset = -1;
						mReadDirection = 2; // 表示从后往前
						isCrossChapterLayout = false;
					} else if (mToDisplayPageIndex == 0){
						mToDisplayPageIndex = 0;
						mCharacterOffset = 0;
						mReadDirection = 1; // 表示从前往后
					}
					
					showLoadingDialog();
					mReaderStatus = ReaderStatus.EWaitingData;
			    	fetchChapterDataOnLine(mToDisplayChapterID, mToDisplayPageIndex, mCharacterOffset, isCrossChapterLayout);
				} else {		// 当前正在请求获得该章节
					mReaderStatus = ReaderStatus.EWaitingData;
				}
			}
    	} else {				// 没有前一页或者章节，弹出对话框提示用户已经是最前一页
    		CoverPageInfo coverPageInfo = null;
    		// Reaching the first chapter shows the large cover as an extra page, unless the cover
    		// is already on screen. A failed cover layout marks the cover as missing, so later
    		// attempts skip it.
    		if (mIsBigCoverSupport && (mScreenDataPageInfo != null) && mIsCoverExist && !(mScreenDataPageInfo instanceof CoverPageInfo)
    				&& (PageContentManager.getInstance() != null)){		// 需要支持大版封面并且当前不正在浏览大版封面
    			coverPageInfo = PageContentManager.getInstance().createCoverPageInfo(getBookCoverPath(), mDisplayedPageRsp.getNextChapterID());		// 如果布局失败，那就表示没有封面，而非从头的问题。让在直接调用的时候判断即可
    			if (coverPageInfo == null){			// 布局数据失败，可以认为封面不存在
    				mIsCoverExist = false;
    			}
    		}
    		
    		// 封面布局成功则显示封面，否则提示已到头
    		if (coverPageInfo != null){
    			dismissDialogs();		// 布局成功，进行逻辑处理
    			mScreenDataPageInfo = coverPageInfo;
    			// Clearing the target chapter and resetting the provider and bitmaps keeps a stale
    			// chapter from being drawn over the cover.
    			mToDisplayChapterID = null;
    			
    			if (mPageDataProvider != null) {
					mPageDataProvider.reset();
				}
    			if (mPageFlipWidget != null) {
    				mPageFlipWidget.setFlipFooterEnable(false);
    			}
    			if (PageBitmapManager.getInstance() != null) {
    				PageBitmapManager.getInstance().resetAllPage();
    			}
    			if (mChapterListView != null) {
    				mChapterListView.setReadingChapter(mDisplayedPageRsp.getChapterID(), mDisplayedPageRsp.orderNum);
    			}
    			showScreenPageContent();
    		} else {
    			dismissDialogs();		// 当前不正在浏览大版的封面。则提示已经是头页
    			
        		if (mReadType != READ_TYPE.LOCAL_FASCICLE) {
            		showTextToast(BookReader.this
            				.getString(ResourceConfig.getStringResource("bookreader_reach_head")));
        		} else {
            		showTextToast(BookReader.this
            				.getString(ResourceConfig.getStringResource("bookreader_fascicle_reach_head")));
        		}
        		isReachHead = true;
    		}
    	}
    	
    	return isReachHead;
    }
    
	final void lightButtonChecked(int brightness) {
		// Brightness is clamped to 30..255 so the screen never goes fully dark. For example, 10
		// becomes 30, giving a window brightness of 30/255 ≈ 0.118.
		if (brightness < 30) {
			brightness = 30;
		}
		if (brightness > 255) {
			brightness = 255;
		}
		WindowManager.LayoutParams window_params = getWindow().getAttributes();
		window_params.screenBrightness = brightness / 255.0f;
		getWindow().setAttributes(window_params);

		// 广播更改亮度
		Intent i = new Intent(
				"pdf_broadcast_receivercom.ixmerex.sdk");
		i.putExtra("BRIGHTNESS", brightness);
		i.putExtra("ISAUTOBRIGHT", ScreenUtil.isAutoBrightness());

		sendBroadcast(i);
		ReaderPreferences.setNightValue(brightness);
		ReaderPreferences.save();
	}

	private boolean isAutoBrightness() {
		return false;
	}
}
