/*
 * Shows one book's chapter list, starting from a loading hint view and swapping in the real layout
 * after the first successful load. onCreate reads the intent and then asks the getter for the
 * first page. The callback routes every result or error through processGetChapterList, and
 * updateView builds the layout on the first success. The bottom seek panel pages through results
 * with a network check before each request, and pull-to-refresh calls refresh(). Later pages and
 * refreshes reuse the same page and getter, and clear() releases everything in onDestroy.
 */
package com.obletec.bplusc.reader.book.chapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.reader.ChapterListCallback;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.booklist.BookListSeekPanel;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.ui.ResourcesUtil;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshView;
import com.obletec.bplusc.reader.widget.SeekControlPanelListener;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.view.ProgressAlertDialog;

/**
 * 章节列表
 */
public class ChapterListActivity extends CMActivity
{
	/**
	 * Intent extra key under which getIntentData reads the book name.
	 */
	public static final String BOOK_NAME_TAG = "BOOK_NAME_TAG";
	
	public static final String CHARGE_MODE_TAG = "CHARGE_MODE_TAG";
	
	// 类本身
	private static ChapterListActivity mSelf;
	
	/**
	 * Set to this activity in onCreate and nulled in clear(), so code running after destruction
	 * sees null here.
	 */
	Context mContext;
	
	private ChapterListRsp mChapterListRsp;
	
	BookListSeekPanel mControlPanelV15;
	
	/**
	 * The intent value from getIntentData replaces this default and may be null; "6" is mapped to
	 * "2".
	 */
	private String mContentType = "1";
	
	private String mContentID;
	
	private String mFascicleID;
	
	private String mBookName;
	
	private String mBlockId;
	
	private String mPageId;
	
	private boolean mComeFromOffine = false;
	
	private boolean mDownloadFlag = false;
	
	// 是否第一次进入
	private boolean mIsFirstIn = true;
	
	/**
	 * 是否在线状态
	 * */
	boolean mIsOnLine = true;
	
	private LogionLoadingHintView mLogionLoadingHintView;
	
	private WindowManager wm;
	
	private WindowManager.LayoutParams lp;
	
	/**
	 * Number of records asked for in every chapter-list request, and the range passed to the seek
	 * panel.
	 */
	private final int DEFAULT_RECORD_NUM = 100;

	int mCurrPageIndex = 0;

	/**
	 * 总页数
	 */
	int mTotalPageNum = 1;

	/**
	 * 是否为一页可以显示阅览室最大数100条之内
	 */
	boolean mIsSinglePage = true;
	
	/**
	 * Range start handed to the seek panel; stays 0 in this class.
	 */
	int mStart = 0;
	
	// 底部翻页控制器
	private SeekControlPanelListener mSeekControlPanelListener = new SeekControlPanelListener()
	{

		// Only pages from index 2 upward can step back, since the target index must be at least 1.
		// With no network it shows the shared "-2" message, closes any progress dialog and resets
		// the panel range to the current index instead of requesting.
		@Override
		public void gotoPrevChapter()
		{

			if ((mCurrPageIndex - 1) >= 1)
			{
				// 无网络状态下，提示没网络
				if(!NetState.getInstance().isNetWorkConnected())
				{
					Toast.makeText(mContext, BPlusCApp
							.getResponseInfo("-2"), Toast.LENGTH_SHORT).show();
					if (mProgressDialog != null && mProgressDialog.isShowing())
					{
						mProgressDialog.dismiss();
					}
					
					mControlPanelV15.setRange(mStart, 100, mCurrPageIndex);
					return;
				}
				
				mChapterListGetter.getChapterListRsp(mIsSinglePage,
						mCurrPageIndex - 1, DEFAULT_RECORD_NUM);

			}
		}

		// Steps forward only while the target index does not pass mTotalPageNum.
		// processGetChapterList resets that to 1 on every success, so from index 0 only index 1
		// can be reached.
		@Override
		public void gotoNextChapter()
		{
			if ((mCurrPageIndex + 1) <= mTotalPageNum)
			{
				// 无网络状态下，提示没网络
				if(!NetState.getInstance().isNetWorkConnected())
				{
					Toast.makeText(mContext, BPlusCApp
							.getResponseInfo("-2"), Toast.LENGTH_SHORT).show();
					if (mProgressDialog != null && mProgressDialog.isShowing())
					{
						mProgressDialog.dismiss();
					}
					mControlPanelV15.setRange(mStart, 100, mCurrPageIndex);
					return;
				}
				
				mChapterListGetter.getChapterListRsp(mIsSinglePage,
						mCurrPageIndex + 1, DEFAULT_RECORD_NUM);

			}
		}

		// Acts only when the target differs from the current index. The panel buttons are updated
		// for the target before the network check; when offline, the range is reset to the current
		// index and no request is made.
		@Override
		public void seekToPage(int startPostion, int range)
		{
			if (mCurrPageIndex != startPostion)
			{
				updateSeekControlPanel(startPostion);
				// 无网络状态下，提示没网络
				if(!NetState.getInstance().isNetWorkConnected())
				{
					Toast.makeText(mContext, BPlusCApp
							.getResponseInfo("-2"), Toast.LENGTH_SHORT).show();
					if (mProgressDialog != null && mProgressDialog.isShowing())
					{
						mProgressDialog.dismiss();
					}
					mControlPanelV15.setRange(mStart, DEFAULT_RECORD_NUM, mCurrPageIndex);
					return;
				}
				
				mChapterListGetter.getChapterListRsp(mIsSinglePage, startPostion,
						DEFAULT_RECORD_NUM);
			}
		}
	};
	
	// 内容布局
	private LinearLayout mLayout;
	// 对应于本地原生页面的布局对象
	private LinearLayout mContentLayout;
	private DisplayMetrics mMetrics;
	private LayoutInflater mInflater;
	
	ProgressAlertDialog mProgressDialog;
	
	/**
	 * 得到类本身的方法
	 */
	public static ChapterListActivity Instance()
	{
		// Static handle to the most recently created instance; clear() drops it only if it still
		// points at this one.
		return mSelf;
	}
	
	/**
	 * 关闭其它阅读入口
	 */
	private void closeOtherReader()
	{

		// Finishes any open magazine or book reader so this list is the only reading entry.
		MagazineReader reader1 = MagazineReader.Instance();
		if (reader1 != null)
		{
			reader1.finish();
		}

		BookReader reader2 = BookReader.Instance();
		if (reader2 != null)
		{
			reader2.finish();
		}
	}
	
	/**
	 * 得到传递的数据
	 */
	private boolean getIntentData()
	{
		// Always returns true. Missing or empty page and block IDs fall back to "-99" and "-1",
		// and content type "6" is treated as "2".
		Intent intent = this.getIntent();
		
		mComeFromOffine = intent.getBooleanExtra("COME_FROM_OFFLINE", false);
		// 期刊ID
		mFascicleID = intent.getStringExtra("FASCICLE_ID_TAG");
		// 内容ID
		mContentID = intent.getStringExtra("CONTENT_ID_TAG");
		
		mBookName = intent.getStringExtra(BOOK_NAME_TAG);
		mDownloadFlag = intent.getBooleanExtra("DOWNLOAD_FLAG", false);
		mContentType = intent.getStringExtra("CONTENT_TYPE_TAG");
		
		if ("6".equals(mContentType))
		{
			mContentType = "2";
		}
		
		mChargeMode = intent.getStringExtra("CHARGEMODE");
		
		// May be null here; processGetChapterList then fills it from the first response's big
		// logo.
		mBigLogo = getIntent().getStringExtra("BIG_LOGO_TAG");
		mAuthorName  = getIntent().getStringExtra("authorName");
		// 初始化页面ID
		mPageId = getIntent().getStringExtra("PAGE_ID_TAG");
		if (mPageId == null || mPageId.equals(""))
		{
			mPageId = "-99";
		}
		// 初始化块ID
		mBlockId = getIntent().getStringExtra("BLOCK_ID_TAG");
		if (mBlockId == null || mBlockId.equals(""))
		{
			mBlockId = "-1";
		}
		
		mCurrPageIndex = 0;
		return true;
	}
	
	/**
	 * A null type finishes the activity at once. For type "1" it builds the page and getter and
	 * sends the first request for page index 0 with 100 records, in single-page mode if the page
	 * reports it.
	 */
	private void initChapterListLayout(String contentType)
	{
		if (contentType == null)
		{
			finish();
			return;
		}
		if ("1".equalsIgnoreCase(contentType))
		{
			// 初始化选集界面
			mChapterListPage = new BookChapterListPage(mContext);
			mChapterListPage.setCallBack(mChapterListCallback);
			// 选集接口实例化
			mChapterListGetter = new BookChapterListGetter(mContext, mContentID,
					mBookChapterListGetterCallBack);
		}
		else if("2".equalsIgnoreCase(contentType))
		{
		}	
		else if("5".equalsIgnoreCase(contentType))
		{
		}
		
		// Only content type "1" creates the page and getter; for "2", "5" or any other non-null
		// type both stay null and the activity is finished here. A null type has already finished
		// the activity and returned above.
		if (mChapterListPage == null || mChapterListGetter == null)
		{
			finish();
			return;
		}
		mIsSinglePage = mChapterListPage.isSinglePage();
		mChapterListGetter.getChapterListRsp(mIsSinglePage, mCurrPageIndex,
				DEFAULT_RECORD_NUM);
	}
	
	/**
	 * 初始化控件
	 */
	private void initView()
	{
		// Needs mChapterListPage to be set and to be a View, because it is cast and wrapped by the
		// pull-refresh view below.
		mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        
		// 本地原生页面的布局对象
		mLayout = (LinearLayout)mInflater.inflate(
				ResourceConfig.getLayoutResource("book_chapter_list_layout"),
				null);
		
		//滚动布局
		mContentLayout = (LinearLayout) mLayout.findViewById(
				ResourceConfig.getIdResource("content_layout"));
		
		this.setContentView(mLayout);
		
		mInflater = (LayoutInflater)getSystemService(getApplicationContext().LAYOUT_INFLATER_SERVICE);
        mMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		
		mControlPanelV15 = new  BookListSeekPanel(mContext, mSeekControlPanelListener);
		// Landscape passes 2 to setButtonVisible and any other orientation passes 1.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			mControlPanelV15.setButtonVisible(2);
		}
		else
		{
			mControlPanelV15.setButtonVisible(1);
		}
		
		// The panel starts invisible; updateSeekControlPanel only toggles its buttons, not its
		// visibility.
		mControlPanelV15.setVisibility(View.INVISIBLE);
		mControlPanelV15.setScreenSize(mMetrics.widthPixels, mMetrics.density);
		
		//获取控制面板的大小
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mControlPanelV15.getLayoutParams());
		// The panel's own layout params are copied and pinned to the bottom of the RelativeLayout,
		// so it overlays the list.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		mPullRefreshView = new PullRefreshView(mContext, (View)mChapterListPage, mPullRefreshListener);
		
		mInnerContentView = new RelativeLayout(mContext);
		mInnerContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		//将刷新容器视图添加容器布局
		mInnerContentView.addView(mPullRefreshView);
		
		//将控制面板加入到容器布局底部
		mInnerContentView.addView(mControlPanelV15, params);
		
		//将内层容器加入到滚动容器布局中
		mContentLayout.addView(mInnerContentView);
	}
	
	ChapterListGetterInterface mChapterListGetter;
	
	ChapterListPageInterface mChapterListPage;
	
	
	// 拉伸实现控件
	private PullRefreshView mPullRefreshView;
	private RelativeLayout mInnerContentView;
	
	/**
	 * The getter reports results here by action type. Each branch ends in processGetChapterList
	 * with errorCode "0" for success, so updateView runs and the first success builds the layout.
	 */
	ChapterListGetterCallBack mBookChapterListGetterCallBack = new ChapterListGetterCallBack()
	{
		@Override
		public void onLoadSuccess(ChapterListRsp result, int actionType)
		{
			switch (actionType)
			{
				case ChapterListGetterInterface.LOAD_REMAIN_CHAPTER:
					if (result == null)
					{
						if (mChapterListGetter.isLoadMoreAction())
						{
							if (mChapterListPage != null)
								mChapterListPage.onLoaded(3);								
						}
						else
						{
							if (mChapterListPage != null)
								mChapterListPage.onLoaded(-1);
						}
					}
					else
					{
						// Passes what the getter returns from saveRemainChapterList, not the raw
						// result, to the shared handler.
						processGetChapterList("0", 67, mChapterListGetter.saveRemainChapterList(), false, true);
						
						if (mChapterListPage != null)
						{
							mChapterListPage.onLoaded(-1);								
						}
					}
					break;
				case ChapterListGetterInterface.REFRESH_CHAPTER:
					processGetChapterList("0", 67, result, false, true);
		
					if (mChapterListPage != null)
					{
						mChapterListPage.onLoaded(-1);	
						// A refresh jumps the list back to its first item and then stops the
						// pull-refresh spinner as successful.
						mChapterListPage.resetToFirstItem();
					}	
					
					pullRefreshFinish(true);
					
					break;
				default:
					processGetChapterList("0", 67, result, false, true);
					
					if (mChapterListPage != null)
					{
						mChapterListPage.onLoaded(-1);								
					}
					break;
			}
		}

		@Override
		public void onLoadFail(String errorCode, int actionType)
		{
			boolean showToast = true;
			switch (actionType)
			{
				case ChapterListGetterInterface.LOAD_REMAIN_CHAPTER:
					if (mChapterListPage != null)
					{
						mChapterListPage.onLoaded(-1);	
						mChapterListPage.hideFooter();
					}	
					
					// For a remaining-chapter failure the error toast appears only when the user
					// asked to load more.
					if(mChapterListGetter.isLoadMoreAction())
					{
						showToast = true;
					}
					else
					{
						showToast = false;
					}
					break;
				case ChapterListGetterInterface.REFRESH_CHAPTER:
	 				if (mChapterListPage != null)
					{
						mChapterListPage.onLoaded(-1);								
					}
					
	 				pullRefreshFinish(false);
					
					break;
				default:
					break;
			}
			
			// The error goes to processGetChapterList unless the context is a BookReader on its
			// reader page. If the activity is still on its first load, that call finishes it.
			if (mContext == null || !(mContext instanceof BookReader)
					|| !((BookReader) mContext).isReaderPage())
            {
				// 数据加载发生错误，回调
				processGetChapterList(errorCode, 67, null, false, showToast);
            }
		}

		@Override
		public void onLoadStart(int actionType)
		{
		}
	};	
	
	/**
	 * 处理获取到章节列表的情况
	 * 
	 * @param errorCode
	 *            网络返回的错误码
	 * @param type
	 *            返回结果的类型
	 * @param result
	 *            返回结果
	 * @param highlightCurChapter
	 * 			  是否需要高亮当前章节           
	 * @param showToast
	 * 			  是否提示错误信息
	 */
	final void processGetChapterList(String errorCode, int type, Object result,
			boolean highlightCurChapter, boolean showToast)
	{
		// 判断返回码
		if (errorCode == null)
		{
			// A null error code counts as a network failure: long toast, panel update, and the
			// activity finishes if no list has been shown yet.
			dismissProgressDialog();
			
			if (showToast)
			{
				Toast.makeText(mContext,
						getResources().getString(ResourceConfig.getStringResource("network_error_hint")),
						Toast.LENGTH_LONG).show();//获取网络发生错误
			}
			
			
			// 选集界面更新状态 
			updateSeekControlPanel(mCurrPageIndex);
			
			if(mIsFirstIn)
			{
				finish();
			}
			
			return;
		}
		
		// Any code other than "0" shows the server message for that code and, on first entry,
		// finishes the activity as well.
		if (!errorCode.equalsIgnoreCase("0"))
		{
			dismissProgressDialog();
			
			if (showToast)
			{			
				Toast.makeText(mContext,
						BPlusCApp.getResponseInfo(errorCode),
						Toast.LENGTH_SHORT).show();
			}
			
			// 选集界面更新状态 
			updateSeekControlPanel(mCurrPageIndex);
			
			if(mIsFirstIn)
			{
				finish();
			}
			return;
		}
		
		// A successful result that is null or not a ChapterListRsp only closes the progress
		// dialog; the view keeps its old data.
		if (result != null && result instanceof ChapterListRsp)
		{
			mChapterListRsp = ((ChapterListRsp) result);	
			
			if (mBigLogo == null)
			{
				mBigLogo = mChapterListRsp.getBigLogo();			
			}

			// The total is reset to 1 on each success.
			mTotalPageNum = 1;
			//更新显示条目
			updateView();
			
			if (highlightCurChapter)
			{
				updateCurChapterColor(mCurChapterId);
			}
			
			dismissProgressDialog();
		}
		else
		{
			dismissProgressDialog();
		}
	}
	
	final void refresh()
	{
		if (mChapterListPage != null)
			mChapterListPage.onLoaded(4);
		
		if (mChapterListGetter != null)
			mChapterListGetter.refresh();	
	}
	
	/**
	 * 选集界面更新状态
	 * */
	final void updateSeekControlPanel(int curPageIndex)
	{
		// Does nothing in single-page mode. With a total of 5, index 1 disables prev (false,true),
		// index 5 disables next (true,false) and index 3 enables both. When the total is 1 and the
		// index is 1 the first branch wins, so next stays enabled.
		if (!mIsSinglePage && mControlPanelV15 != null )
		{
			// 上一页按钮更新
			if (curPageIndex <= 1)
			{
				mControlPanelV15.setButtonEnable(false, true);
			}
			// 下一页按钮更新
			else if (curPageIndex == mTotalPageNum)
			{
				mControlPanelV15.setButtonEnable(true, false);
			}
			else
			{
				mControlPanelV15.setButtonEnable(true, true);
			}
		}
	}
	
	/**
	 * Type "3" skips all view work, including the first-time layout build.
	 */
	private void updateView()
	{	
		if (mContentType.equals("3"))
		{
			return;
		}

		// The flag ensures the layout is built and the loading hint released only once; a second
		// clear() on the nulled hint view would throw.
		if (mIsFirstIn)
		{
			mIsFirstIn = false;
			// 界面布局
			initView();
			
			mLogionLoadingHintView.clear();
			mLogionLoadingHintView = null;
			this.setContentView(mLayout);
		}
		
		if (mChapterListRsp != null)
		{	
			mChapterListPage.setContentParams(mContentType, mContentID, mBigLogo, mAuthorName, mBookName);
			
			mChapterListPage.updateData(mChapterListRsp, mIsOnLine, false, false);	
		}
		
		//  选集界面更新状态 
		updateSeekControlPanel(mCurrPageIndex);
	}
	/**
	 * Releases the page, getter, dialogs, panel and views. mSelf is reset only if it is still this
	 * instance, so a newer instance that finished this one keeps its registration.
	 */
	protected void clear()
	{
		if (mChapterListPage != null)
		{
			mChapterListPage.clear();	
			mChapterListPage = null;
		}
		
		if (mChapterListGetter != null)
		{
			mChapterListGetter.clear();	
			mChapterListGetter = null;
		}
		
		mChapterListCallback = null;
		
		mContext = null;
		
		mChapterListRsp = null;
		
		if (mLogionLoadingHintView != null)
		{
			mLogionLoadingHintView.clear();
			mLogionLoadingHintView = null;
		}
		
		if (mSelf == this)
		{
			mSelf = null;
		}
		
		wm = null;
		
		lp = null;
		
		if (mProgressDialog != null)
		{
			mProgressDialog.clear();
			mProgressDialog = null;
		}
		
		if (mControlPanelV15 != null)
		{
			mControlPanelV15.clear();
			mControlPanelV15 = null;
		}
		
		mMetrics = null;
		mInflater = null;
		
		if (mLayout != null)
		{
			mLayout.removeAllViews();
			mLayout = null;
		}
		
		if (mContentLayout != null)
		{
			mContentLayout.removeAllViews();
			mContentLayout = null;
		}
		
		if(mInnerContentView != null)
		{
			mInnerContentView.removeAllViews();
			mInnerContentView = null;
		}
		
		if(mPullRefreshView != null)
		{
			mPullRefreshView.clear();
			mPullRefreshView = null;
		}
		
	}
	
	/**
	 * After a dismiss the dialog is discarded, so showProgressDialog builds a fresh one with a new
	 * cancel action. If dismiss throws IllegalArgumentException, the exception is printed and the
	 * field stays set.
	 */
	protected void dismissProgressDialog()
	{
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			try
			{			
				mProgressDialog.dismiss();
				mProgressDialog.setCancelAction(null);
				mProgressDialog.clear();
				mProgressDialog = null;
			}			
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
	
    /**
     * Menu key-down is consumed. Back key-down closes a showing dialog but still passes to super,
     * so default back handling also runs.
     */
    @Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{							
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN)
		{
			return true;
		}
		
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (mProgressDialog != null && mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();				
			}
		}
		
		
		return super.dispatchKeyEvent(event);
	}
	
	
	

	/**
	 * 当前章节ID
	 * 
	 */
	private String mCurChapterId;
	
	private String mBigLogo;
	
	private String mChargeMode;
	private String mAuthorName;
	
	/**
	 * Callback given to the page for its load-more, refresh and reload events.
	 */
	private ChapterListCallback mChapterListCallback = new ChapterListCallback()
	{
		public void onLoadMore()
		{
			// Offline or without a getter, the page is just told loading ended. Otherwise
			// remaining chapters are requested only after the first list has loaded and no
			// remaining-chapter request is in flight, so repeated scrolls do not stack requests.
			if (!mIsOnLine || mChapterListGetter == null)
			{
				mChapterListPage.onLoaded(-1);
			}
			else
			{
				if (mChapterListGetter.isChapterListLoaded()
							&& !mChapterListGetter.isRemainChapterLoading())
				{
					mChapterListGetter.sendGetRemainChapterList(true);
				}
		
			}
		}

		@Override
		public void onRefresh()
		{
		}
		

		public void reloadDataOnline()
		{	
		}
	};
	
	/**
	 * 下拉刷新回调函数
	 * 
	 */
	private PullRefreshListener mPullRefreshListener = new PullRefreshListener()
	{
		// Starting a pull triggers refresh(); the spinner is stopped later by the activity's own
		// pullRefreshFinish from the load callbacks.
		@Override
		public void pullRefreshStart()
		{
			refresh();			
		}		
		
		public void pullRefreshFinish(boolean sucess)
		{

		}
	};
	
	/**
	 * The order matters: other readers and any older instance are finished before this one
	 * registers in mSelf. The loading hint is shown before the first request, which
	 * initChapterListLayout sends.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		// 关闭其它（期刊/图书）阅读入口
		closeOtherReader();

		if (mSelf != null && mSelf != this)
		{
			mSelf.finish();
		}
		
		mSelf = this;
		
		mContext = this;
		
		mLogionLoadingHintView = (LogionLoadingHintView) LayoutInflater.from(mContext).inflate(
				ResourceConfig.getLayoutResource("logion_loading_data_hint"), null);
		mLogionLoadingHintView.setBackgroundColor(ResourcesUtil.getColor
				(ResourceConfig.getColorResource("background_color_oct")));
		setContentView(mLogionLoadingHintView);
		
		// 获取页面传递值
		getIntentData();
		//初始化章节列表样式
		initChapterListLayout(mContentType);
	}
	
	@Override
	public void onDestroy()
	{			
		super.onDestroy();

		clear();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Asks the page to redraw its list each time the activity returns to the foreground.
		if (mChapterListPage != null)
		{
			mChapterListPage.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Stops the pull-refresh spinner with the given outcome; it does nothing before initView has
	 * created the view.
	 */
	public void pullRefreshFinish(boolean sucess)
	{
		if (mPullRefreshView != null)
			mPullRefreshView.stopLoadingState(sucess);
	}
	/**
	 * Created lazily. Its cancel action stops an in-progress refresh and marks the pull refresh as
	 * failed; show is skipped if the dialog is already visible.
	 */
	protected void showProgressDialog()
	{
		if (mProgressDialog == null)
		{
			mProgressDialog = new ProgressAlertDialog(mContext, false, false);
			mProgressDialog
					.setCancelAction(new ProgressAlertDialog.CancelAction()
					{
						@Override
						public void cancel()
						{
							if (mChapterListGetter != null
								&& mChapterListGetter.isFreshing())
							{
								mChapterListGetter.cancelFreshing();
								pullRefreshFinish(false);
							}
						}
					});
		}
		if (!mProgressDialog.isShowing())
		{
			mProgressDialog.show();
		}
	}
	
	
	//更新当前章节
	public void updateCurChapterColor(String curChapterId)
	{
		// The ID is stored even if the page cannot mark it. When it cannot and the list is online,
		// fully loaded and not fetching the remainder, the progress dialog is shown.
		mCurChapterId = curChapterId;
		if (mChapterListPage != null
				&& !mChapterListPage.setCurChapter(curChapterId))
		{
			if(mIsOnLine)
			{
				if (mChapterListGetter != null && mChapterListGetter.isChapterListLoaded()
						&& !mChapterListGetter.isRemainChapterLoading())
				{
					showProgressDialog();
				}
			}
			
		}	
		
	}
}
