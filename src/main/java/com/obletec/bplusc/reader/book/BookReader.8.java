package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.GetChapterInfo2Presenter;
import com.obletec.bplusc.presenter.GetReloadChapterInfoPresenter;
import com.obletec.bplusc.presenter.SubscribeContent2Presenter;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.reader.BookDetail;
import com.obletec.bplusc.reader.ButtonType;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.compose.CoverPageInfo;
import com.obletec.bplusc.reader.compose.PageInfo;
import com.obletec.bplusc.reader.night.DayAndNight;
import com.obletec.bplusc.reader.ui.CMReaderAlertDialog;
import com.obletec.bplusc.reader.ui.ResourcesUtil;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.view.ProgressAlertDialog;
import com.neusoft.reader.ui.pageflip.AnimationType;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class BookReader extends CMActivity implements BookDetail {
	private static int[] $SWITCH_TABLE$com$obletec$bplusc$reader$ButtonType;
	String TAG = "BookReader";
	public static BookReader mSelf = null;
	
	ChapterInfo2Rsp mDisplayedPageRsp = null; //Which Page is displayed on the screen now	
	int mPageFlipMode;
	PageFlipWidget mPageFlipWidget;
	String mToDisplayChapterID;
	int mToDisplayPageIndex;
	int mCharacterOffset; // Character offset in chapter
	/**
	 * 1 - Forward turning pages 
	 * 2 - Backward turning pages
	 */
	int mReadDirection; 
	ButtonType mPageChangedByAct; // Identifier for cares about the activity caused page changed 
	ButtonType mTempPageChangedByAct;
	MebAndOnlinePageDataProvider mPageDataProvider;
	
	ReaderProgressView mReaderProgressView;
	public ReaderToolsBar mToolBar;
	private Map mCurPageBookMark; // The null value denotes that no bookmark added on the page
	
	DisplayMetrics mMetrics;
	boolean mIsFinished;

	private long mPlaytime;
	private ButtonType mCurTimeButton;

	private Dialog mSpinnerProgressDialog = null;
	String mContentID = null;//内容id
	private String mProductID = null;//产品id
	private String mDownloadAttribute = "0";
	private String mValidDownloadAttribute = null;

	
	boolean isGuidViewDismiss ;
	CMReaderAlertDialog mReadLocalDialog;
	
	//用来存储各章节的偏移信息
	Hashtable mOffsetTable = new Hashtable();
	
	//用来唯一标示每个页面
	Offset  mOffsetCache;
	boolean mIsSeekByOffsetCache; // The flag helps to look up mOffsetTable about which attribute will
	// be put into the Offset object

	int mTheme;
	private int mBrightNess;
	Context mContext;
	private boolean mIsNightTheme;
	PageInfo mScreenDataPageInfo;
	private ArrayList mBookMarks;
	boolean mSettingLightBar;
	PullAddBookMarkView mPullAddBookMarkView;
	
	
	Handler mResultHandler;
	Handler mUIHandler ;
	ScrollChangedObserver mScrollIndicatorBarObserver;
	
	ChapterListViewBook mChapterListView;

	ContentDisplayView mCntDisplayView;
	
	/**
	 * Maps a chapter-wide character offset to a page index and an in-page offset, then shows that
	 * page. Offsets at or below 0 go to the first page, and offsets at or past getTotalCount() go
	 * to the last page. The read direction tells the provider whether to lay out forward from the
	 * offset or backward to it.
	 */
	final void seekToPageByOffset(int characterOffset, boolean preDraw, boolean needSearchMap) {
		mReadDirection = 1; // Forward

		boolean failFindPageIndex = false; // Set when no page index is found for the offset

		if (characterOffset <= 0) {
			mCharacterOffset = 0;
			mToDisplayPageIndex = 0;
		} else if (characterOffset >= mDisplayedPageRsp.getTotalCount()){
			mCharacterOffset = mDisplayedPageRsp.getTotalCount();
			mToDisplayPageIndex = mDisplayedPageRsp.getTotalPage() - 1;
		} else {
			mToDisplayPageIndex = mDisplayedPageRsp.getPageIndexByCharactorOffset(characterOffset);
			// A return of -2 means no page covers the offset. The branch below then falls back to
			// the end of the last page.
			if (mToDisplayPageIndex == -2) {
				NLog.e(TAG, "BookReader.seekToPageByPercentInChapter() get page index error");
				failFindPageIndex = true;
			}

			mCharacterOffset = mDisplayedPageRsp.getDataOffsetByCharactorOffset(characterOffset);
		}

		if (failFindPageIndex) {
			// This falls back to the end of the last page and lays it out backward. For example,
			// if the last page starts at 1800 and is 200 long, the offset becomes 2000. preDraw is
			// forced so the neighbouring page is ready.
			mToDisplayPageIndex = mDisplayedPageRsp.getTotalPage() - 1;
			int pageOffset = mDisplayedPageRsp.getPageOffset(mToDisplayPageIndex);
			int pageLen = mDisplayedPageRsp.getPageLen(mToDisplayPageIndex);

			mCharacterOffset = pageOffset + pageLen;
			preDraw = true; // Force to set preDraw true
			mReadDirection = 2; // Backward
		} else {
			// Get target pageOffset and pageLen
			int pageOffset = mDisplayedPageRsp.getPageOffset(mToDisplayPageIndex);
			int pageLen = mDisplayedPageRsp.getPageLen(mToDisplayPageIndex);
			// The offset may lie outside (pageOffset, pageOffset + pageLen),
			// so it is clamped to the page bounds
			if (mCharacterOffset <= pageOffset) {
				mReadDirection = 1; // Forward
				mCharacterOffset = pageOffset;
			} else if (mCharacterOffset >= pageOffset + pageLen) {
				mReadDirection = 2; // Backward
				mCharacterOffset = pageOffset + pageLen;
			} else {
				mReadDirection = 1; //Forward
			}
		}

		// If the target page is the one already held in mDisplayedPageRsp, it is laid out locally
		// from the provider. Otherwise seekToPage is used.
		if (mToDisplayPageIndex == mDisplayedPageRsp.pageOrder) {
			int seekByOffset;
			// When a cached Offset exists, its layout offset takes priority over the computed
			// character offset. The last provider argument tells it which kind of offset it is
			// given.
			if (needSearchMap && mOffsetCache != null) {
				seekByOffset = mOffsetCache.getLayoutOffset();
				mScreenDataPageInfo = mPageDataProvider.seekToPageByOffsetInChapter(seekByOffset, preDraw,
		                mReadDirection, false);
			} else {
				seekByOffset = mCharacterOffset;
				mScreenDataPageInfo = mPageDataProvider.seekToPageByOffsetInChapter(seekByOffset, preDraw,
		               mReadDirection, true);
			}
			
			showScreenPageContent();
		}
		else {
			// This is stored so the page-loading path knows to look up mOffsetTable once the other
			// page arrives.
			this.mIsSeekByOffsetCache = needSearchMap;
			seekToPage(mToDisplayPageIndex);
		}

		if (preDraw) {
			preDrawNextPage(true);
		}
    }
	
	final void seekToPageByPercentInChapter(int percent) {
		// For example, a total count of 2000 at 25 percent gives offset 500. At 100 percent,
		// preDraw is requested so the final page and its neighbour are laid out.
		int offset = (int) (mDisplayedPageRsp.getTotalCount() * percent / 100.0F);
		seekToPageByOffset(offset, percent == 100, false);
	}
	
	/*
	 * send request
	 */
	final void sendRequest(int flag, Object... params) {
		AbsPresenter absPresenter = null;
		Bundle bundle = new Bundle();
		switch (flag) {
		case 1:// 下载图片书
			absPresenter = new DownloadContentPresenter(this,
					mResultHandler, RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_IMAGE_HTTP);
			bundle.putString("url", (String) params[0]);
			break;

		case 9://阅读器上支持订阅
			absPresenter = new SubscribeContent2Presenter(this, mResultHandler);
			// Only params[0], [4], [5] and [6] are read here. Product, content and chapter IDs
			// come from the activity's own fields.
			bundle.putString("fetchRemaining", (String) params[0]);
			bundle.putString("productId", mProductID);
			bundle.putString("contentId", mContentID);
			bundle.putString("chapterId", mToDisplayChapterID);
			bundle.putString("fascicleId", (String) params[4]);
			bundle.putString("catalogId", (String) params[5]);
			bundle.putInt("pageOrder", (Integer) params[6]);
			((SubscribeContent2Presenter)absPresenter).type = SubscribeContent2Presenter.SUBSCRIBE_TYPE.BOOK_READER;
			break;
		case 14:
			absPresenter = new GetChapterInfo2Presenter (getApplicationContext(),
					mResultHandler );
			bundle.putString("fetchRemaining", (String) params[0]);
			bundle.putString("catalogID", (String) params[1]);
			bundle.putString("contentId", (String) params[2]);
			bundle.putString("chapterId", (String) params[3]);
			bundle.putInt("pageOrder", (Integer) params[4]);
			bundle.putInt("offset", (Integer) params[5]);
			bundle.putString("pageId", (String) params[6]);
			bundle.putString("blockId", (String) params[7]);
			break;
		case 13:
			absPresenter = new GetReloadChapterInfoPresenter(this,
					mResultHandler);
			bundle.putString("catalogId", null);
			bundle.putString("contentId", mContentID);
			// Asks for the chapter after the one currently displayed.
			bundle.putString("chapterId", mDisplayedPageRsp.getNextChapterID());
			break;
		default:
			return;
		}

		absPresenter.sendRequest(bundle);
	}

	/**
	 * Reads the system brightness, falling back to mBrightNess if the setting cannot be read. The
	 * values are scaled from 0..255 to the 0..1 window range, so 128 becomes about 0.5.
	 */
	private void setAutoBrightness() {
		int brightness = mBrightNess;
		
		try {
			brightness = Settings.System.getInt(getContentResolver(),
	                Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();

			brightness = mBrightNess;
		}
		
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = Float.valueOf(brightness) / 255;
        getWindow().setAttributes(attributes);
        
        attributes.screenBrightness = mBrightNess / 255.0F;
        getWindow().setAttributes(attributes);
        
	}

	/**
	 * Finds the first bookmark that lies on the screen page and updates both bookmark indicators.
	 * Nothing is touched while finishing or before the page and bookmark list exist.
	 */
	final void setBookMarkView() {
		if (mIsFinished) {
			return;
		}
		
		if (mBookMarks == null || mDisplayedPageRsp == null) {
			return;
		}
		
		if (mScreenDataPageInfo == null) {
			return;
		}

		mCurPageBookMark = null;

		int pageStartInChapter = mScreenDataPageInfo.getMebStartInChapter(); 
		int pageEndInChapter = mScreenDataPageInfo.getMebEndInChapter();

		String curChapterID = mDisplayedPageRsp.getChapterID();
		// A cover page never holds a bookmark
		if (!(mScreenDataPageInfo instanceof CoverPageInfo)) {
			for (Iterator bookMarkIter = mBookMarks.iterator(); bookMarkIter.hasNext();) {
				Map curBookMark = (Map) bookMarkIter.next();
				// location must be a decimal string. Any other value throws NumberFormatException
				// here.
				int bookMarkLocation = Integer.parseInt((String)curBookMark.get("location"));

				if (curBookMark.get("contentId").equals(mContentID)
						&& curBookMark.get("chapterID").equals(curChapterID) 
						&& bookMarkLocation >= pageStartInChapter
						&& bookMarkLocation < pageEndInChapter) {
					mCurPageBookMark = curBookMark;
					break;
				}
			}
		}

		if (mCurPageBookMark != null) {
			mPullAddBookMarkView.setBookMarkAdded(true);
			mToolBar.mTopBar.setBookMarkAdded(true);
		}
		else {
			mPullAddBookMarkView.setBookMarkAdded(false);
			mToolBar.mTopBar.setBookMarkAdded(false);
		}
	}
	
	
	
	

	private void setChapterListLayoutParams() {
		mChapterListView.setLayoutParams(mToolBar.getTopBarParams());
	}
	
	/**
	 * Creates the progress view on first use. Its displayed page info is refreshed, and the
	 * pending page-change source is cleared, only when this button's popup is not already open.
	 * This keeps an open popup's state intact.
	 */
	final void setDefaultBottomChecked(ButtonType buttonID) {
		if (mIsFinished || mUIHandler == null) {
			return;
		}

		if (mReaderProgressView == null) {
			mReaderProgressView = new ReaderProgressView(mContext);
			mReaderProgressView.setScreenSize(mMetrics.widthPixels, mMetrics.density);
			
			mReaderProgressView.registerScrollableIndicatorBarObserver(mScrollIndicatorBarObserver);
		}
		this.mSettingLightBar = false;
		if (!mToolBar.isPopupShowing() || mToolBar.getCurPopupTag() != buttonID) {
			mReaderProgressView.updateCurPageInfo(mScreenDataPageInfo, true, false);
			mPageChangedByAct = mTempPageChangedByAct = null;
			mReaderProgressView.setRestButtonEnabled(false);
		}

		mToolBar.switchPopuMenu(mReaderProgressView, buttonID, false);
	}

	private void setDownloadButtonVisible()
	{
      if (mDisplayedPageRsp != null) {
          // Only "0", "1" and "2" are accepted. The first accepted value is kept in
          // mValidDownloadAttribute and later chapters never replace it.
          mDownloadAttribute = mDisplayedPageRsp.downloadAttribute;
          NLog.i("zc",
            "bookreader...1419..mDisplayedPageRsp.downloadAttribute="
              + mDisplayedPageRsp.downloadAttribute);
          if ("1".equals(mDownloadAttribute) 
        	|| "2".equals(mDownloadAttribute)  
        	|| "0".equals(mDownloadAttribute)) {
              if (mValidDownloadAttribute == null) {
            	  mValidDownloadAttribute = mDownloadAttribute;
              }
          }
          NLog.i("zc", "bookreader...2138..validDownloadAttribute=" + mValidDownloadAttribute);

      }
		
	}

	final void setFormatSpace(float f, float f2, float f3, float f4) {
		// Cached per-chapter offsets depend on spacing and padding, so they are dropped before the
		// layout changes.
		mOffsetTable.clear();
		//line space
		if (f!=ReaderPreferences.getLineSpace()) {
			mCntDisplayView.setLineSpace(f);
			ReaderPreferences.setLineSpace(f);
			ReaderPreferences.save();
		}
		//paragraph space
		if (f2!=ReaderPreferences.getParagraphSpace()) {
			mCntDisplayView.setParagrahSpace(f2);
			ReaderPreferences.setParagraphSpace(f2);
			ReaderPreferences.save();
		}
	
		//vertical space
		if (f3!=ReaderPreferences.getParagraphSpace()) {
			mCntDisplayView.setVerticalPadding(f3);
			ReaderPreferences.setVerticalSpace(f3);
			ReaderPreferences.save();
		}
		

		
		//horizontal space
		if ( f4 !=ReaderPreferences.getParagraphSpace()) {
			mCntDisplayView.setHorizontalPadding(f4);
			ReaderPreferences.setHorizontalSpace(f4);
			ReaderPreferences.save();
		}
		
		
		
		// Re-lays out the current screen with the new spacing.
		refreshCurrentScreen();
	}


	final void setHorizontalSpace(float f) {
		if(f!=ReaderPreferences.getParagraphSpace()){
			// Any spacing change invalidates the cached page offsets.
			mOffsetTable.clear();
			mCntDisplayView.setHorizontalPadding(f);
			ReaderPreferences.setHorizontalSpace(f);
			ReaderPreferences.save();
			refreshCurrentScreen();
			
		}
	}
	
	final void setLineSpace(float f) {
		
		if(f!=ReaderPreferences.getLineSpace()){		
			mOffsetTable.clear();
			mCntDisplayView.setLineSpace(f);
			ReaderPreferences.setLineSpace(f);
			ReaderPreferences.save();
			refreshCurrentScreen();
		}
	}
		
	final void setNightMask(boolean night){
		if(night){
			DayAndNight.Instance().night();
		}else{
			DayAndNight.Instance().day();
		}
		ReaderPreferences.setNightTheme(night);
		
	}
	
	final boolean setNightSkin(boolean isNight) {
		mPullAddBookMarkView.setNightTheme(isNight);
		
		mToolBar.setNightTheme(isNight);
		
		mIsNightTheme = isNight;
		
		if(isNight){
			// Background index 5 is used for night. Day mode restores the chosen theme.
			mCntDisplayView.setBackGround(5);		
			mChapterListView.setBackGround(5);
		}else{
			mCntDisplayView.setBackGround(mTheme);		
			mChapterListView.setBackGround(mTheme);
		}
		ReaderResource.getInstance(this).setMediaNight(isNight);
		mChapterListView.setMainScreenBackgroundColor(isNight);
		// Refreshes resources after the night flag and backgrounds are set, so they pick up the
		// new mode.
		updateUIResource();
		return true;
	}
	

	
	final void setPageFlipMode(int flipMode){
		mPageFlipMode=flipMode;
		
		mCntDisplayView.mFlippingMode = flipMode;
		
		
		// Flip modes outside 0..3 keep the previous animation but are still stored and saved as
		// the preference.
		switch (flipMode) {
		case 0:
			mPageFlipWidget.setAnimationType(AnimationType.ANIM_NONE);
			break;
		case 1:
			mPageFlipWidget.setAnimationType(AnimationType.ANIM_SIMULATE);
			break;
		case 2:
			mPageFlipWidget.setAnimationType(AnimationType.ANIM_SLIDE);
			break;
		case 3:
			mPageFlipWidget.setAnimationType(AnimationType.ANIM_TRANSLAT);
			break;
		}
		
		ReaderPreferences.setFlippingMode(flipMode);
	}
	final void setParagraphSpace(float f) {
		if(f!=ReaderPreferences.getParagraphSpace()){		
			mOffsetTable.clear();
			mCntDisplayView.setParagrahSpace(f);
			ReaderPreferences.setParagraphSpace(f);
			ReaderPreferences.save();
			refreshCurrentScreen();
		}
	}
	
	private void setTimer(ButtonType buttonType) {
		// Clicking the  same button twice will disable the timer
		if (mCurTimeButton != null && mCurTimeButton == buttonType) {
			stopTiming();
		}
		else {
			// The case numbers are values from the ButtonType switch table, not ordinals.
			// Durations are in milliseconds, for example 10*60*1000 = 600000. Other buttons leave
			// mPlaytime unchanged but still become the current timer button.
			switch ($SWITCH_TABLE$com$obletec$bplusc$reader$ButtonType()[buttonType.ordinal()]) {
			case 83:
				mPlaytime = 10*60*1000;
				break;
			case 85:
				mPlaytime = 30*60*1000;
				break;
			case 86:
				mPlaytime = 60*60*1000;
				break;
			case 88:
				mPlaytime = 120*60*1000;
				break;
			}
			mCurTimeButton = buttonType;
		}
	}
	
	
	
	

	/**
	 * Set the space between the edges and the contents
	 * 
	 */
	final void setVerticalSpace(float f) {
		if(f!=ReaderPreferences.getParagraphSpace()){		
			mOffsetTable.clear();
			mCntDisplayView.setVerticalPadding(f);
			ReaderPreferences.setVerticalSpace(f);
			ReaderPreferences.save();
			refreshCurrentScreen();
		}
	}
	

	final void showProgressDialog() {
		// Nothing is shown until the guide view is dismissed. The dialog is created once and
		// re-shown after that. Its last flag follows whether the tool bar is in full-screen mode
		// at creation time.
		if (isGuidViewDismiss()) {
			if (mSpinnerProgressDialog == null) {
				if (mToolBar != null && !mToolBar.isFullScreen()) {
					mSpinnerProgressDialog = ProgressAlertDialog.show(this, "", 
							getString(ResourceConfig.getStringResource("boutique_reserve_progress_info")), true, true,false);

				} else {
					mSpinnerProgressDialog = ProgressAlertDialog.show(this, "", 
							getString(ResourceConfig.getStringResource("boutique_reserve_progress_info")), true, true,true);
				}

			} else {
				mSpinnerProgressDialog.show();
			}
		}
	}

	
	
	
	/**
	 * Builds the dialog once and reuses it. Confirm asks the provider to read the local copy and
	 * shows progress. Cancel, or dismissing the dialog, finishes the reader.
	 */
	final void showReadLocalDialog() {

		if (mReadLocalDialog == null ) {
			String dialogTitle = mSelf.getResources().getString(ResourceConfig.getStringResource("readlocal_first_chapter"));
			LayoutInflater localLayoutInflaterForContent = LayoutInflater.from(mContext);
			View localRelativeLayout = localLayoutInflaterForContent.inflate(
					ResourceConfig.getLayoutResource("bookstore_dialog"), null);
			
			TextView localTextView = (TextView) localRelativeLayout.findViewById(ResourceConfig.getIdResource("TitleText"));
			localTextView.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("blue")));
			TextView localTextViewForContent = (TextView) localRelativeLayout.findViewById(ResourceConfig.getIdResource("DialogText"));
			localTextViewForContent.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("black")));
			
			RelativeLayout subLayout = (RelativeLayout) localRelativeLayout.findViewById(ResourceConfig.getIdResource("DialogLinearLayout_checkbox"));
			TextView localDialog = (TextView) localRelativeLayout.findViewById(ResourceConfig.getIdResource("DialogText_checkbox"));
			localDialog.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("black")));

			localTextViewForContent.setText(dialogTitle);
			subLayout.setVisibility(View.GONE);
			
			// Tapping outside cannot dismiss the dialog, so the user must choose to read locally
			// or leave.
			mReadLocalDialog = new CMReaderAlertDialog(mContext, 0, 2);
			mReadLocalDialog.setCustomTitle(localRelativeLayout);
			mReadLocalDialog.setCanceledOnTouchOutside(false);
			
			mReadLocalDialog.setPositiveButton(ResourceConfig.getStringResource("readlocal_confirm"), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							NLog.i(TAG, "Click positiveButton");
							mReadLocalDialog.dismiss();
							mPageDataProvider.readLocalConfirm();
							showProgressDialog();
						}
					}
			).setNegativeButton(ResourceConfig.getStringResource("readlocal_cancel"), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
						NLog.i(TAG, "Click negativeButton");
						mReadLocalDialog.dismiss();
						mSelf.finish();
					}
				}
			);
			
			mReadLocalDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					NLog.i(TAG, "Click cancelButton");
					mReadLocalDialog.dismiss();
					mSelf.finish();
					
				}
			}
			);
			
		}
		
		
		// This check avoids showing the same dialog twice when it is requested again while already
		// visible.
		if(mReadLocalDialog.isShowing() == false ){
			  mReadLocalDialog.show();
		}
		

	}
	
}
