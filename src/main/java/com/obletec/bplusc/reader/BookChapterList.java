/*
 * Shows one content item's chapter list, fetched from a server in pages of DEFAULT_RECORD_NUM
 * records, with a page seek panel and pull-to-refresh; content types "2" and "5" also get a bar
 * for selecting and downloading several chapters. onCreate reads the intent and sends either a
 * chapter-list page request or, for type "3", a content-info request. Every reply reaches
 * handleResult through mHandleResultHandlerSelf, which checks it against the tokens queued in
 * mRequestOrderList, builds the views on the first accepted reply and then refreshes them. Each
 * page move saves mOldPageNum before changing mCurrPageIndex, so any failure can restore the
 * previous page. Chapter selection lives in multiDownLoadModel behind multiDownLoadObserver, and
 * the local download table decides which chapters count as already downloaded.
 */
package com.obletec.bplusc.reader;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.database.DownloadDAO;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.drm.ShowErrorMessage;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.ErrorDialogCallback;
import com.obletec.bplusc.login.LoginErrorDialogHelper;
import com.obletec.bplusc.meb.observer.MebObserver;
import com.obletec.bplusc.presenter.GetChapterListPresenter;
import com.obletec.bplusc.presenter.GetContentInfoPresenter;
import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp_Bookmark;
import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;
import com.obletec.bplusc.presenter.model.ChapterListRsp_LastestChapter;
import com.obletec.bplusc.presenter.model.ChapterListRsp_VolumnInfo;
import com.obletec.bplusc.presenter.util.XML;
import com.obletec.bplusc.presenter.xmlparser.ContentInfo_XMLDataParser;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.chapter.ChapterListLayoutCommon;
import com.obletec.bplusc.reader.booklist.BookListSeekPanel;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.ui.CMReaderAlertDialog;
import com.obletec.bplusc.reader.ui.ResourcesUtil;
import com.obletec.bplusc.reader.ui.block.Block;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshView;
import com.obletec.bplusc.reader.widget.SeekControlPanelListener;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.view.ProgressAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * 书籍目录表
 */
public class BookChapterList extends CMActivity implements MebObserver,
		ChapterListLayoutCommon.CallBack, PullRefreshListener,
		SeekControlPanelListener {
	/**
	 * Log tag for this activity's messages.
	 */
	private final String Tag = "BookAbstract";

	/**
	 * Holds "1" only until getIntentData overwrites it with the intent extra; "3" selects the
	 * content-info path, and "2" or "5" enable the multi-download bar.
	 */
	String mContentType = "1";
	private String mContentType2 = null;
	/**
	 * -1 until getUnDownloadedChapterCount first runs; after that, the number of chapters in the
	 * current reply that are not marked downloaded. At 0, the select-all and download buttons show
	 * a toast instead of acting.
	 */
	int mcount = -1;
	
	/**
	 * The single live instance: onCreate finishes any older one before replacing it, and onDestroy
	 * clears it only while it still points at this activity.
	 */
	static BookChapterList mSelf;

	private WindowManager wm;
	private WindowManager.LayoutParams lp;
	protected ChapterListLayoutCommon mChapterListCommon;
	private LinearLayout mFrameLayout;
	private RelativeLayout mInnerContentView;
	private View mDataView;

	/**
	 * Page size: page p covers records (p-1)*100+1 through p*100, so page 3 requests start 201
	 * with count 100.
	 */
	private final int DEFAULT_RECORD_NUM = 100;
	// 显示数据的当前页
	int mCurrPageIndex = -1;
	// 总页数
	private int mTotalPageNum = 1;

	/**
	 * The last chapter-list reply that handleResult accepted; it feeds updateView, updateData, the
	 * select-all action and the undownloaded count.
	 */
	ChapterListRsp mChapterListRsp;
	/**
	 * Reassigned by getUnDownloadedChapterCount, so after that method runs it holds the last
	 * volume's chapter list.
	 */
	public ArrayList lists;
	/**
	 * Set when BACK goes down here, so that only a matching BACK up finishes the activity.
	 */
	private boolean mIsKeyDown = false;
	private ChapterListRsp_LastestChapter mLastestChapter = null;
	private ChapterListRsp_Bookmark mBookMark = null;
	private boolean mDownloadFlag = false;
	private String mTicketCode;
	private String mPriceDesc;
	
	private ChapterListRsp_Bookmark intentBookMark = null;

	/**
	 * 1 from onCreate until onDestroy sets it back to 0; status() returns it.
	 */
	private int status = 0;
	public static final String BOOK_NAME_TAG = "BOOK_NAME_TAG";
	public static final String CONTENT_TYPE_TAG = "CONTENT_TYPE_TAG";
	public static final String CHARGE_MODE_TAG = "CHARGE_MODE_TAG";
	/**
	 * When false, handleResult drops the reply and pops its token. Every request path sets it to
	 * true, and cancelling the progress dialog after the first entry sets it to false.
	 */
	boolean mNeedUpdate;
	/**
	 * The page to go back to when a request for a new page fails, is cancelled or cannot be sent
	 * while offline.
	 */
	int mOldPageNum;
	private GetChapterListPresenter mGetChapterList;
	private LogionLoadingHintView mLogionLoadingHintView;

	/**
	 * Created in initView, so it is null until the views have been built.
	 */
	BookListSeekPanel mControlPanelV15;

	private DisplayMetrics mMetrics;
	// 用于记录查询目录列表List线程分页查询，返回的子内容ID
	LinkedList mRequestOrderList = new LinkedList();
	/**
	 * Key for every request, every download-table query and every order token: chapter-list tokens
	 * take the form mContentID + "_" + page, content-info tokens are mContentID alone.
	 */
	String mContentID;
	String mBigLogo;
	private String mBlockId;
	String mBookName;
	String mChargeMode;
	String mAuthorName;
	/** 卷ID **/
	private String mFascicleID;

	
	// 信息对象
	private GetContentInfoPresenter mContentInfoPresenter;
	private Block.ContentInfo mContentInfo;

	/**
	 * Start record of the last chapter-list request; the seek panel receives it through setRange.
	 */
	int mStart;
	/**
	 * position, number and mNumber are counters for startMultiDownload, and the download button
	 * resets all three to zero just before calling it.
	 */
	int position = 0;
	int mNumber= 0;
	int number = 0;
	private ProgressAlertDialog dialog;
	private Dialog mProgressDialog;
	private LayoutInflater mInflater;

	private boolean mBooleanDownload = false;
	private String mPageId;
	private LinearLayout mSeparatorLine1;
	/**
	 * True during a pull refresh, which stops sendRequest from also showing the modal progress
	 * dialog.
	 */
	private boolean pullRefresh;
	private int tag_activity;

	private PullRefreshView mPullRefreshView;

	private LinearLayout mContentLayout;

	TextView mSelectText;

	TextView buttondownload;
	/**
	 * True until the first reply is accepted. While it is true, a failed page request finishes the
	 * activity; afterwards a failure only rolls back to mOldPageNum.
	 */
	boolean mIsFirstIn = true;

	private boolean mComeFromOffine = false;

	// Handler网络通信返回后的回调Handler
	Handler mHandleResultHandlerSelf = new Handler() {
		// Turns the message into handleResult arguments: arg1 becomes the status string, what
		// becomes the request code and obj becomes the payload. onDestroy nulls the handler field,
		// so the check drops messages that arrive after teardown.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (null != mHandleResultHandlerSelf) {
				String status = msg.arg1 + "";
				NLog.d("BookAbstract", "mHandleResultHandlerSelf status = "
						+ status);
				int request = msg.what;
				NLog.d("BookAbstract", "mHandleResultHandlerSelf request = "
						+ mHandleResultHandlerSelf);
				handleResult(status, request, msg.obj);
			}
		}
	};

	private BroadcastReceiver mOrderNumReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Converts a chapter order number into its page, for example 250 -> (249)/100 + 1 = 3.
			// Only the flag is set here; onResume sends the request.
			int orderNum = intent.getIntExtra("ORDER_NUM", 1);
			// 根据指定序号计算当前页的页码
			int currPageIndex = (orderNum - 1) / DEFAULT_RECORD_NUM + 1;

			if (currPageIndex != mCurrPageIndex) {
				mCurrPageIndex = currPageIndex;
				mIndexChanged = true;
			}
		}
	};
	/**
	 * Set by the order-number broadcast and cleared in onResume once the request for the new page
	 * has been sent.
	 */
	boolean mIndexChanged;

	MultiDownLoadModel multiDownLoadModel;

	/**
	 * Keeps four things in step: the selection in multiDownLoadModel, the select-all label, the
	 * download button colour and the list's checkboxes.
	 */
	MultiDownLoadObserver multiDownLoadObserver = new MultiDownLoadObserver() {

		@Override
		public void removeChapter(DownloadModel downLoadChapter) {
			multiDownLoadModel.removeChapter(downLoadChapter);
			// Recounts first, so the mcount comparisons below see the current number of
			// undownloaded chapters.
			getUnDownloadedChapterCount();
			if (mChapterListCommon != null) {
				// The label reads "cancel all" once the selection size matches either the list
				// count or the undownloaded count. A zero mcount then forces it back to "select
				// all".
				if (multiDownLoadModel.getBeans().size() == mChapterListCommon
						.getCount()
						|| multiDownLoadModel.getBeans().size() == mcount) {
					NLog.d("tag", "cancel all  2");
					mSelectText
							.setText(ResourceConfig
									.getStringResource("chapterlist_download_cacel_all"));
				} else {
					mSelectText
							.setText(ResourceConfig
									.getStringResource("chapterlist_download_select_all"));
				}
				if (mcount == 0) {
					mSelectText
							.setText(ResourceConfig
									.getStringResource("chapterlist_download_select_all"));
				}
			}
			// With nothing selected the download button turns grey; otherwise it takes the
			// highlight colour.
			if (multiDownLoadModel.getBeans().size() == 0) {
				buttondownload.setTextColor(Color.GRAY);
			} else {
				buttondownload.setTextColor(ResourcesUtil
						.getColor(ResourceConfig
								.getColorResource("booklist_title_click_color")));
			}
			// Clears the matching chapter's mark in the list so the row agrees with the model.
			setDoubleBlockSync(downLoadChapter.mChapterId, false);
		}

		@Override
		public void removeAllChapter() {
			// The model exists only after initDownloadItem has run for type "2" or "5", so the
			// check covers earlier calls, for example onDestroy before the first reply.
			if (multiDownLoadModel != null) {
				multiDownLoadModel.removeAllChapter();
				mSelectText
						.setText(ResourceConfig
								.getStringResource("chapterlist_download_select_all"));
				buttondownload.setTextColor(Color.GRAY);
			}
		}

		@Override
		public void addChapter(DownloadModel downLoadChapter) {
			// Recounts, then labels as removeChapter does, except that the label is only ever
			// switched to "cancel all" here and never back to "select all" unless mcount is zero.
			multiDownLoadModel.addChapter(downLoadChapter);
			getUnDownloadedChapterCount();
			buttondownload.setTextColor(ResourcesUtil
					.getColor(ResourceConfig
							.getColorResource("booklist_title_click_color")));
			if (mChapterListCommon != null) {
				if (multiDownLoadModel.getBeans().size() == mChapterListCommon
						.getCount()
						|| multiDownLoadModel.getBeans().size() == mcount) {
					mSelectText
							.setText(ResourceConfig
									.getStringResource("chapterlist_download_cacel_all"));
				}
				if (mcount == 0) {
					mSelectText
							.setText(ResourceConfig
									.getStringResource("chapterlist_download_select_all"));
				}
			}
			
			setDoubleBlockSync(downLoadChapter.mChapterId, true);
		}

		@Override
		public void addAllChapter(List downLoadChapters) {
			// Adds to the model and recolours the button only; the label and the undownloaded
			// count stay as they were.
			multiDownLoadModel.addAllChapter(downLoadChapters);
			buttondownload.setTextColor(ResourcesUtil
					.getColor(ResourceConfig
							.getColorResource("booklist_title_click_color")));
		}

	};
	private View multiDownLoadItem;
	
	/**
	 * 下载完成的广播
	 */
	private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only for the download-capable types. A chapter is marked done only when the
			// broadcast status equals the DOWNLOAD_FINISH ordinal, but the count is refreshed on
			// every broadcast.
			if ("2".equals(mContentType)
					|| "6".equals(mContentType)
					|| "5".equals(mContentType)) {
				Bundle bundle = intent.getExtras();
				DownloadData data = (DownloadData) bundle
						.getSerializable("downloadData");
				if (data != null && data.chapterID != null)
				{
					if (data.status == RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FINISH
							.ordinal())// 下载完成
					{
						setDownloadStatusText(data.chapterID, true);
					}
				}
				getUnDownloadedChapterCount();
			}
		}
	};

	/**
	 * Returns the live instance, or null when none exists or it has been destroyed.
	 */
	public static BookChapterList Instance() {
		return mSelf;
	}

	@Override
	public void notifyRes(Object object, int resultCode) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		closeOtherReader();
		status = 1;
		if (mSelf != null && mSelf != this) {
			mSelf.finish();
		}
		mSelf = this;
		mLogionLoadingHintView = (LogionLoadingHintView) LayoutInflater
				.from(mSelf).inflate(
						ResourceConfig
								.getLayoutResource("logion_loading_data_hint"),
						null);

		IntentFilter intentFilter = new IntentFilter(
				"BROADCAST_ORDER_NUM");
		registerReceiver(mOrderNumReceiver, intentFilter);

		registerDownloadReceiver();

		mNeedUpdate = false;
		mOldPageNum = 1;
		pollRequestOrderList();

		if (getIntentData() == false) {
			new ErrorDialog(this).showErrorDialog(false);
			finish();
			return;
		}

		// Cancelling on the first entry finishes the activity. Later, it restores the previous
		// page and sets mNeedUpdate to false, so handleResult discards the reply that is still
		// pending.
		dialog = new ProgressAlertDialog(this,false);
        dialog.setCancelAction(new ProgressAlertDialog.CancelAction() {	
			@Override
			public void cancel() {
				pullRefreshFinish(false);
				if (mIsFirstIn) {
					finish();
				} else {
					mNeedUpdate = false;
					mCurrPageIndex = mOldPageNum;
					mControlPanelV15.setRange(mStart, DEFAULT_RECORD_NUM,
							mCurrPageIndex);
					setSeekControlPanelButtonEnable();
				}
			}
		});
        dialog.initDialog();
		// For every type except "3", a loading view is shown and the first chapter-list page is
		// requested. For example, ORDER_NUM 150 gives page 2, start 101.
		if (mContentType.equalsIgnoreCase("3") == false) {
			mLogionLoadingHintView.setBackgroundColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("background_color_oct")));

			setContentView(mLogionLoadingHintView);

			if (!NetState.getInstance().isNetWorkConnected()) {
				Toast.makeText(this,
						BPlusCApp.getResponseInfo("-2"), Toast.LENGTH_SHORT).show();
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
				finish();
				return;
			}
			mSelf = this;
			// 向服务器发送查询目录的请求
			mNeedUpdate = true;
			mGetChapterList = new GetChapterListPresenter(mSelf, mHandleResultHandlerSelf);
			sendGetChapterlistRequest(mContentID, (mCurrPageIndex - 1)
					* DEFAULT_RECORD_NUM + 1, DEFAULT_RECORD_NUM);
			// The token has to be queued so that handleResult can match it when the reply for this
			// page arrives.
			mRequestOrderList.add(mContentID + "_" + mCurrPageIndex);
		} else {
			// Type "3" builds the views at once and asks for content info, using "-99" as catalog
			// and page and "-1" as block. Its token is the bare mContentID, and clearing
			// mIsFirstIn keeps the reply from rebuilding the views.
			mSelf = this;
			// 向服务器发送查询信息的请求
			mNeedUpdate = true;
			mContentInfoPresenter = new GetContentInfoPresenter(mSelf,
					mHandleResultHandlerSelf);
			initView();
			updateData();
			updateView();
			sendGetContentInfoRequest("-99", mContentID, "-99", "-1");
			mRequestOrderList.add(mContentID);
			startDialog();
			mIsFirstIn = false;
		}

		// Uses reflection to add FLAG_NEEDS_MENU_KEY only where the platform defines it; if the
		// field is missing or cannot be read, the window flags stay as they are.
		try {
			Class<?> cls = WindowManager.LayoutParams.class;
			Field field = cls.getField("FLAG_NEEDS_MENU_KEY");
			int flag_needs_menu_key = (Integer) field.get(null);
			getWindow().addFlags(flag_needs_menu_key);
		} catch (NoSuchFieldException localNoSuchFieldException) {
		} catch (IllegalAccessException localIllegalAccessException) {
		}

	}

	/**
	 * 关闭其他阅读器
	 */
	private void closeOtherReader() {
		// Finishes any open magazine or book reader so this list is the only reader screen
		// showing.
		if (null != MagazineReader.Instance()) {
			MagazineReader.Instance().finish();
		}

		if (null != BookReader.Instance()) {
			BookReader.Instance().finish();
		}
	}

	/**
	 * Copies the intent extras into fields. An empty page id falls back to "-99" and an empty
	 * block id to "-1", and the starting page comes from ORDER_NUM, which defaults to 1 and so
	 * gives page 1.
	 */
	private boolean getIntentData() {
		NLog.i(Tag, "BookChapterList.getIntentData() entered");
		Intent intent = this.getIntent();
		setMBooleanDownload(intent.getBooleanExtra(
				"COME_FROM_DOWNLOADCOMPLETED", false));
		String chapterID = intent.getStringExtra("tempChapterID");
		String chapterName = intent.getStringExtra("tempChaterName");
		int tempOffset = intent.getIntExtra("tempOffset", 0);
		mComeFromOffine = intent.getBooleanExtra("COME_FROM_OFFLINE", false);
		if (chapterID != null && !"".equals(chapterID)) {
			intentBookMark = new ChapterListRsp_Bookmark();
			intentBookMark.setCatalogID(chapterID);
			intentBookMark.setCatalogName(chapterName);
			intentBookMark.setPosition(tempOffset);
		}
		mFascicleID = intent.getStringExtra("FASCICLE_ID_TAG");
		mContentID = intent.getStringExtra("CONTENT_ID_TAG");
		mBookName = intent.getStringExtra(BOOK_NAME_TAG);
		mDownloadFlag = intent.getBooleanExtra("DOWNLOAD_FLAG", false);
		mContentType = intent.getStringExtra(CONTENT_TYPE_TAG);
		// Type "6" is stored as "2", so later checks need to test only "2" and "5"; mContentType2
		// gets the same mapping.
		if ("6".equals(mContentType)) {
			mContentType = "2";
		}
		mContentType2 =  intent.getStringExtra(CONTENT_TYPE_TAG);
		if ("6".equals(mContentType2)) {
			mContentType2 = "2";
		}
		mChargeMode = intent.getStringExtra(CHARGE_MODE_TAG);
		mBigLogo = intent.getStringExtra("BIG_LOGO_TAG");
		mAuthorName = intent.getStringExtra("authorName");
		int tempOrderNumber = intent.getIntExtra("ORDER_NUM", 1);
		mPageId = intent.getStringExtra("PAGE_ID_TAG");
		if (mPageId == null || mPageId.equals("")) {
			mPageId = "-99";
		}

		mBlockId = intent.getStringExtra("BLOCK_ID_TAG");

		if (mBlockId == null || mBlockId.equals("")) {
			mBlockId = "-1";
		}

		mCurrPageIndex = (tempOrderNumber - 1) / DEFAULT_RECORD_NUM + 1;
		return true;
	}
	

	/**
	 * Drops the oldest queued token and does nothing when the queue is empty.
	 */
	public void pollRequestOrderList() {
		if (mRequestOrderList != null && mRequestOrderList.size() > 0) {
			mRequestOrderList.poll();
		}
	}

	/**
	 * Sends nothing when mContentInfoPresenter is null, and only the type "3" path creates that
	 * presenter.
	 */
	public void sendGetContentInfoRequest(String catalogId, String contentId,
			String pageid, String blockId) {
		Bundle bundle = new Bundle();
		bundle.putString("catalogId",
				catalogId);
		bundle.putString("contentId",
				contentId);
		bundle.putString("blockId", blockId);
		bundle.putString("pageId", pageid);
		if (mContentInfoPresenter != null) {
			mContentInfoPresenter.sendRequest(bundle);
		}
		NLog.d(Tag, "sendGetChapterlistRequest");
	}

	/**
	 * mStart is recorded even when no presenter exists. Callers queue the matching order token
	 * after this call.
	 */
	public void sendGetChapterlistRequest(String contentId, int start, int count) {
		Bundle bundle = new Bundle();
		bundle.putString("contentId",
				mContentID);
		bundle.putInt("start", start);
		bundle.putInt("count", count);
		if (mGetChapterList != null) {
			mGetChapterList.sendRequest(bundle);
		}
		mStart = start;
		NLog.d(Tag, "sendGetChapterlistRequest");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * A MENU press is consumed here and goes no further. BACK while the progress dialog is showing
	 * closes the dialog and is still passed on, so onKeyDown and onKeyUp go on to finish the
	 * activity as well.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled;
		// 菜单键按下直接消费
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			handled = true;
		} else {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN
					&& null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			mIsKeyDown = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (mIsKeyDown) {
					mIsKeyDown = false;
					this.finish();
				}
			}
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (null != mChapterListCommon) {
			mChapterListCommon.refreshItemUI();
		}
		if (mContentType.equalsIgnoreCase("3")) {
			updateData();
			mChapterListCommon.scrollTo(0, 0);
		} else {
			setSeekControlPanelButtonEnable();
			NLog.e("BookChapterList", "onResume123");
			if (mIndexChanged == true) {
				// 向服务器发送查询目录的请求;
				sendGetChapterlistRequest(mContentID, (mCurrPageIndex - 1)
						* DEFAULT_RECORD_NUM + 1, DEFAULT_RECORD_NUM);
				mRequestOrderList.add(mContentID + "_" + mCurrPageIndex);
				startDialog();
				mIndexChanged = false;
			}
		}
	}

	public void startDialog() {
		if (null != dialog) {
			dialog.show();
		}
	}

	/**
	 * Status checks run before any per-request handling. "-1" or "7071" opens the disconnect
	 * dialog, "-2" shows a toast and finishes, and "7187" opens the login error dialog. Request 67
	 * is the chapter-list reply for types other than "3", request 76 the content-info reply, and
	 * 7, 6 and 8 only show toasts.
	 */
	protected void handleResult(String status, int request, Object object) {
		NLog.i("BookAbstract", "BookChapterList.handleResult(request=" +
				request + ") entered, mNeedUpdate=" + mNeedUpdate + ", status=" + status);
		if (!mNeedUpdate) {
			// A dropped reply still takes one token off the queue, so the tokens that follow stay
			// lined up with their own replies.
			mRequestOrderList.poll();
			return;
		}
		
		if (status != null
				&& (status.equalsIgnoreCase("-1") || status
						.equalsIgnoreCase("7071"))) {
			mRequestOrderList.poll();
			if (null != dialog) {
				dialog.dismiss();
			}
			pullRefreshFinish(false);
			// A failure after the first entry restores the previous page and panel range; on the
			// first entry there is no earlier page to go back to.
			if (!mIsFirstIn
					&& !mContentType
							.equalsIgnoreCase("3")) {
				mCurrPageIndex = mOldPageNum;
				mControlPanelV15.setRange(mStart, DEFAULT_RECORD_NUM,
						mCurrPageIndex);
				setSeekControlPanelButtonEnable();
			}
			// Only one disconnect dialog is shown at a time. A retry re-sends only request 67 and
			// only during the first entry, and declining a retry at that stage finishes the
			// activity.
			if (!ErrorDialog.isDisconnectDialogShowing(this)) {
				ErrorDialog ev = new ErrorDialog(this);
				ev.showDisconnectDialog(true, status,
						new ErrorDialogCallback() {
							@Override
							public void resendRequest(boolean autoReconnect) {
								if (autoReconnect) {
									switch (request) {
									case 67:
										if (mIsFirstIn) {
											if (null != mRequestOrderList) {
												mRequestOrderList
														.add(mContentID
																+ "_"
																+ mCurrPageIndex);
											}
											startDialog();
											sendGetChapterlistRequest(
													mContentID,
													(mCurrPageIndex - 1)
															* DEFAULT_RECORD_NUM + 1,
													DEFAULT_RECORD_NUM);
										}
										break;
									}
								} else if (request == 67
										&& mIsFirstIn) {
									finish();
								}
							}
						});
			}
		} else if (status != null && status.equals("-2")) { // 查询和批量下载的状态都一样
			mRequestOrderList.poll();
			if (null != dialog) {
				dialog.dismiss();
			}
			pullRefreshFinish(false);
			Toast.makeText(
					this,
					BPlusCApp
							.getResponseInfo(status),
					Toast.LENGTH_SHORT).show();
			finish();
		} else if ("7187"
				.equals(status)) {
			mRequestOrderList.poll();
			if (null != dialog) {
				dialog.dismiss();
			}
			pullRefreshFinish(false);
			LoginErrorDialogHelper.showLoginErrorDialog(this);
		} else if (request == 67
				&& !mContentType
						.equalsIgnoreCase("3")) {
			// Any non-"0" status on a page request shows its message and finishes on the first
			// entry; later it only rolls back to the previous page.
			if (status.equalsIgnoreCase("0") == false) {
				mRequestOrderList.poll();
				pullRefreshFinish(false);
				if (mIsFirstIn) {
					Toast.makeText(
							this,
							BPlusCApp
									.getResponseInfo(status),
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					mCurrPageIndex = mOldPageNum;
					mControlPanelV15
							.setRange(mStart, DEFAULT_RECORD_NUM, mCurrPageIndex);
					setSeekControlPanelButtonEnable();
				}
			} else {
				// The polled token must match the page currently wanted. A mismatch means a newer
				// page request overtook this reply, so the reply is discarded. Tokens queued later
				// stay for their own replies.
				String id = (String) mRequestOrderList.poll();
				// Example: seeking to page 2 and then page 3 queues "id_2" and "id_3". When page
				// 2's reply arrives it polls "id_2", but the current page is 3, so it is
				// discarded; page 3's reply then polls "id_3" and is accepted.
				if (id == null
						|| !id.equalsIgnoreCase(mContentID + "_"
								+ mCurrPageIndex)) {
					if (null != dialog && dialog.isShowing()) {
						dialog.dismiss();
					}
					pullRefreshFinish(false);
					return;
				}
				// The views are built only once; later replies reuse them.
				if (mIsFirstIn) {
					initView();
				}
				setSeekControlPanelButtonEnable();
				mChapterListRsp = (ChapterListRsp) object;
				if (mChapterListRsp != null) {
					// An intent logo takes priority; the reply's logo is used only when none was
					// passed in.
					if (mBigLogo == null) {
						mBigLogo = mChapterListRsp.getBigLogo();
					}
				}
				if (mChapterListRsp == null) {
					dialog.dismiss();
					pullRefreshFinish(false);
					new ErrorDialog(this).showErrorDialog(false);
					finish();
				} else {
					// updateView works out the total page count only while mIsFirstIn is true, so
					// it must run before the flag is cleared a few lines below.
					updateView();
					mOldPageNum = mCurrPageIndex;
					updateData();
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					pullRefreshFinish(true);
					mIsFirstIn = false;

				}
			}
		}

		else if (request == 76) {
			XML.Doc doc = (XML.Doc) object;

			// Going offline during this request ends the activity, but the order token is popped
			// first.
			if (!NetState.getInstance().isNetWorkConnected()) {
				pollRequestOrderList();
				Toast.makeText(this,
						ResourceConfig.getStringResource("network_error_hint"),
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			String id = (String) mRequestOrderList.poll();
			NLog.d(Tag,
					"BookAbstract.java handleResult() !mContentID.equalsIgnoreCase(id) = "
							+ !mContentID.equalsIgnoreCase(id));
			// Content-info tokens are the bare content id, so a reply whose token does not match
			// is abandoned.
			if (!mContentID.equalsIgnoreCase(id)) {
				dialog.dismiss();
				pullRefreshFinish(false);
				return;
			}
			if (status != null && !status.equalsIgnoreCase("0")) {
				dialog.dismiss();
				pullRefreshFinish(false);
				String message = status;
				if (message != null && message.length() > 0) {
					Toast.makeText(
							this,
							BPlusCApp.getResponseInfo(message),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							this,
							ResourceConfig
									.getStringResource("network_error_hint"),
							Toast.LENGTH_SHORT).show();
				}
				finish();
				return;
			}
			if (doc == null) {
				Toast.makeText(this,
						ResourceConfig.getStringResource("network_error_hint"),
						Toast.LENGTH_LONG).show();
				dialog.dismiss();
				pullRefreshFinish(false);
				finish();
				return;
			}
			mContentInfo = ContentInfo_XMLDataParser.getInstance()
					.getContentInfo(doc);
			if (doc != null) {
				// The parsed document is cleared once the content info has been read out of it.
				doc.clear();
			}
			if (mContentInfo == null) {
				dialog.dismiss();
				pullRefreshFinish(false);
				new ErrorDialog(this).showErrorDialog(false);
				finish();

			} else {
				if (mIsFirstIn) {
					initView();
				}
				updateData();
				updateView();
				mIsFirstIn = false;
				dialog.dismiss();
				pullRefreshFinish(true);
			}
		} else {
			if (request == 7) {
				// Requests 7 and 6 close mProgressDialog and then report success or the server
				// message for the status.
				dismissProgressDialog();
				if (status != null && !status.equalsIgnoreCase("0")) {
					Toast.makeText(
							this,
							BPlusCApp
									.getResponseInfo(status),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							BookChapterList.this,
							getString(ResourceConfig
									.getStringResource("uilit_send_flower"))
									+ getString(ResourceConfig
											.getStringResource("success")),
							Toast.LENGTH_SHORT).show();
				}
			} else if (request == 6) {
				dismissProgressDialog();
				if (status != null
						&& status
								.equalsIgnoreCase("7018")) {
					// This local dialog hides the field of the same name, so dismissing it does
					// not touch the progress dialog. Status "7018" gets an alert with a single
					// confirm button.
					final CMReaderAlertDialog dialog = new CMReaderAlertDialog(
							BookChapterList.this,
							0,
							1);
					dialog.setTitleTxt(
							ResourceConfig
									.getStringResource("abstract_favoriate_full"))
							.setPositiveButton(
									ResourceConfig
											.getStringResource("button_confirm"),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									}).show();
				} else if (status != null && !status.equalsIgnoreCase("0")) {
					Toast.makeText(
							this,
							BPlusCApp
									.getResponseInfo(status),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							BookChapterList.this,
							getString(ResourceConfig
									.getStringResource("abstract_favoriate_toast"))
									+ getString(ResourceConfig
											.getStringResource("success"))
									+ getString(ResourceConfig
											.getStringResource("abstract_favoriate2")),
							Toast.LENGTH_SHORT).show();
				}
			}

			if (request == 8) {
				if (status != null && status.equalsIgnoreCase("0")) {
					Toast.makeText(
							this,
							getString(ResourceConfig
									.getStringResource("boutique_reserve_success")),
							Toast.LENGTH_SHORT).show();
				} else if ((status != null && status
						.equalsIgnoreCase("2049"))) {
					// Status "2049" ends the handling silently, with no toast.
					return;
				} else {
					Toast.makeText(
							this,
							getString(ResourceConfig
									.getStringResource("boutique_reserve_failed")),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		status = 0;
		pollRequestOrderList();
		unregisterReceiver(mOrderNumReceiver);
		mOrderNumReceiver = null;
		// The null check guards the unregister call; the field is set to null right after.
		if(mDownloadReceiver != null){
			unregisterReceiver(mDownloadReceiver);
		}
		mDownloadReceiver = null;
		
		refreshMultidownLoadStatus();
		
		if (null != mLogionLoadingHintView) {
			mLogionLoadingHintView.clear();
			mLogionLoadingHintView = null;
		}
		mContentType = null;
		mContentType2 = null;
		if (null != lists) {
			lists.clear();
			lists = null;
		}
		mChapterListRsp = null;
		if (null != dialog) {
			dialog.clear();
		    dialog = null;
		}
		if (null != mProgressDialog) {
			mProgressDialog.dismiss();
			mProgressDialog = null;

		}

		if (mSelf == this) {
			mSelf = null;
		}

		mContentID = null;
		mBookName = null;
		
	
		if (null != mControlPanelV15) {
			mControlPanelV15.clear();
			mControlPanelV15 = null;
		}
		mLastestChapter = null;
		mBookMark = null;
		intentBookMark = null;
		wm = null;
		lp = null;
		mBigLogo = null;
		mPageId = null;
		mBlockId = null;
		if (null != mRequestOrderList) {
			mRequestOrderList.clear();
			mRequestOrderList = null;
		}

		mMetrics = null;
		mChargeMode = null;
		mTicketCode = null;
		mPriceDesc = null;
		mContentInfo = null;
		if (mContentInfoPresenter != null) {
			mContentInfoPresenter.destory();
			mContentInfoPresenter = null;
		}
		if (mGetChapterList != null) {
			mGetChapterList.destory();
			mGetChapterList = null;
		}

		mInflater = null;
		if (mInnerContentView != null) {
			mInnerContentView.removeAllViews();
			mInnerContentView.setBackgroundDrawable(null);
			mInnerContentView = null;
		}

		if (mDataView != null) {
			mDataView.setBackgroundDrawable(null);
			mDataView = null;
		}
		if (null != mPullRefreshView) {
			mPullRefreshView.clear();
			mPullRefreshView = null;
		}
		if (null != multiDownLoadItem) {
			multiDownLoadItem.setBackgroundDrawable(null);
			multiDownLoadItem = null;
		}
		if (null != mFrameLayout) {
			mFrameLayout.removeAllViews();
			mFrameLayout.setBackgroundDrawable(null);
			mFrameLayout = null;
		}

		if (null != mContentLayout) {
			mContentLayout.removeAllViews();
			mContentLayout.setBackgroundDrawable(null);
			mContentLayout = null;
		}

		mSelectText = null;
		buttondownload = null;
		if (null != mSeparatorLine1) {
			mSeparatorLine1.setBackgroundDrawable(null);
			mSeparatorLine1 = null;
		}

		multiDownLoadModel = null;
		mAuthorName = null;
		if (mChapterListCommon != null) {
			mChapterListCommon.clear();
			mChapterListCommon = null;
		}

		multiDownLoadObserver = null;
		mHandleResultHandlerSelf = null;
		
		super.onDestroy();
	}

	/**
	 * Listens for the download client's broadcast action, which mDownloadReceiver uses to mark
	 * finished chapters.
	 */
	public void registerDownloadReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				"CLIENT_DOWNLOAD_BROADCASTcom.ixmerex.sdk");
		registerReceiver(mDownloadReceiver, intentFilter);
	}

	/**
	 * 该方法初始化页面布局、目录列表、批量下载栏和滑块
	 */
	private void initView() {
		NLog.d(Tag, "BookChapterList.initView() entered");

		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFrameLayout = (LinearLayout) mInflater.inflate(
				ResourceConfig.getLayoutResource("book_chapter_list_layout"),
				null);
		mContentLayout = (LinearLayout) mFrameLayout.findViewById(ResourceConfig
				.getIdResource("content_layout"));
		setContentView(mFrameLayout);
		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDataView = mInflater.inflate(
				ResourceConfig.getLayoutResource("chapterlist_main_page"),
				null);

		multiDownLoadItem = mInflater
				.inflate(ResourceConfig
						.getLayoutResource("chapter_list_multidownload_select_all"),
						null);
		// Must run after getIntentData, because the bar is shown or hidden according to
		// mContentType.
		initDownloadItem();

		mMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

		mChapterListCommon = (ChapterListLayoutCommon) mDataView
				.findViewById(ResourceConfig.getIdResource("chapterlist_layout"));
		mChapterListCommon.setCallBack(this);

		mChapterListCommon.setBottomVisible(false);
		mControlPanelV15 = new BookListSeekPanel(this, this);
		// The value passed to setButtonVisible depends on orientation: 2 in landscape, 1
		// otherwise.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mControlPanelV15.setButtonVisible(2);
		} else {
			mControlPanelV15.setButtonVisible(1);
		}
		mControlPanelV15.setVisibility(View.INVISIBLE);
		mControlPanelV15.setScreenSize(mMetrics.widthPixels, mMetrics.density);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				mControlPanelV15.getLayoutParams());
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		mPullRefreshView = new PullRefreshView(this, mDataView,
				mChapterListCommon, this);
		
		mInnerContentView = new RelativeLayout(this);
		mInnerContentView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mInnerContentView.addView(mPullRefreshView);
		mInnerContentView.addView(mControlPanelV15, rlp);
		mContentLayout.addView(multiDownLoadItem);
		mContentLayout.addView(mInnerContentView);
	}

	/**
	 * Only types "2" and "5" get a visible bar, the select and download listeners and a
	 * multiDownLoadModel. For any other type the bar is hidden and the model stays null.
	 */
	private void initDownloadItem() {
		if (null != multiDownLoadItem) {

			if ("2".equals(mContentType)
					|| "5".equals(mContentType)) {
				multiDownLoadItem
						.setBackgroundColor(ResourcesUtil
								.getColor(ResourceConfig
										.getColorResource("titlebar_bg_color")));
				mSelectText = (TextView) multiDownLoadItem
						.findViewById(ResourceConfig.getIdResource("text"));
				mSeparatorLine1 = (LinearLayout) multiDownLoadItem
						.findViewById(ResourceConfig
								.getIdResource("interal_line_top"));
				mSeparatorLine1.setVisibility(View.GONE);
				mSelectText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The action is chosen by comparing the label text with the "select all"
						// string; any other label means "cancel all", which clears the selection.
						if (mcount == 0) {

							Toast.makeText(
									mSelf,
									ResourceConfig
											.getStringResource("preset_book_full_downloaded"),
									Toast.LENGTH_SHORT).show();
						} else if (mSelectText
								.getText()
								.toString()
								.equals(getResources()
										.getString(
												ResourceConfig
														.getStringResource("chapterlist_download_select_all")))) {

							if (mChapterListRsp != null) {
								ArrayList volumeList = mChapterListRsp
										.getVolumnInfoList();
								if (volumeList != null) {
									final int size = volumeList.size();

									for (int i = 0; i < size; ++i) {
										if (mContentType.equals("2")
												|| mContentType.equals("5")) {

											ArrayList lists = ((ChapterListRsp_VolumnInfo) volumeList
													.get(i)).getChapterInfoList();

											// Downloaded chapters are marked from the download
											// table first, so only chapters that are not yet
											// downloaded are added. Each addChapter call also
											// updates the label and the list mark.
											lists = setDownLoadedWithOneList(lists);
											for (int j = 0; j < lists.size(); j++) {
												ChapterListRsp_ChapterInfo info = (ChapterListRsp_ChapterInfo) lists
														.get(j);
												if (!info.isDownLoaded()) {
													DownloadModel chapter = new DownloadModel();
													chapter.setChapterSize(info
															.getChapterSize()); // 下载CHAPTER大小
													chapter.setDownLoadType(1);
													chapter.setExistOnLocal(false);
													chapter.setmAuthorName(mAuthorName);
													chapter.setmBigLogo(mBigLogo);
													chapter.setmChapterId(info
															.getChapterID());
													// mChargeMode is overwritten with each added
													// chapter's type, so afterwards it holds the type of
													// the last chapter added.
													mChargeMode = String
															.valueOf(info
																	.getType());

													chapter.setmChargeMode(mChargeMode);
													chapter.setmContentId(mContentID);
													chapter.setmContentName(mBookName);
													chapter.setmChapterName(info
															.getChapterName());
													chapter.setmDescription("");
													chapter.setmStatusText("");
													chapter.setmStatusEnum(MultiDownLoadModel.DownLoadStatus.STATUS_NONE);
													multiDownLoadObserver
															.addChapter(chapter);

												}
											}
										}
									}
								}
								setCheckBoxAll(true);

							}
							// The label switches to "cancel all" even when there is no reply to
							// select from.
							mSelectText
									.setText(ResourceConfig
											.getStringResource("chapterlist_download_cacel_all"));
						} else {

							multiDownLoadObserver.removeAllChapter();
							setCheckBoxAll(false);
							mSelectText
									.setText(ResourceConfig
											.getStringResource("chapterlist_download_select_all"));
						}
					}
				});
				buttondownload = (TextView) multiDownLoadItem
						.findViewById(ResourceConfig.getIdResource("buttondownload"));
				buttondownload.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mcount == 0) {
							Toast.makeText(
									mSelf,
									ResourceConfig
											.getStringResource("preset_book_full_downloaded"),
									Toast.LENGTH_SHORT).show();
						} else {
							if (null != mContentType
									&& mContentType.equalsIgnoreCase("2")) {
							}
							if (null != mContentType
									&& mContentType.equalsIgnoreCase("5")) {
							}
							// Selected chapters that already appear in the download table are
							// shown as done before the download starts.
							setDownloadListStatus(mContentID);

							// startMultiDownload relies on these counters starting at zero.
							position = 0;
							number = 0;
							mNumber = 0;

							startMultiDownload();
							getUnDownloadedChapterCount();
						}
					}
				});

				multiDownLoadItem.setVisibility(View.VISIBLE);
				multiDownLoadModel = new MultiDownLoadModel();
				
			} else {
				multiDownLoadItem.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 启动多章节下载功能 返回值：无
	 */
	final void startMultiDownload() {
		if (!NetState.getInstance().isNetWorkConnected()) {
			Toast.makeText(
					mSelf,
					ResourceConfig.getStringResource("network_error_hint"),
					Toast.LENGTH_SHORT).show();
		} else {
			Vector<DownloadModel> beans = removeDownloadedChapter(multiDownLoadModel
					.getBeans());
			if (beans == null || (beans.size() == 0)) {
				Toast.makeText(
						mSelf,
						ResourceConfig
								.getStringResource("chapterlist_download_no_selected"),
						Toast.LENGTH_SHORT).show();
				// Returning here also guarantees that beans.get(0) below has an element.
				return;
			}
			ArrayList list = new ArrayList();
			for (int i = 0; i < beans.size(); i++) {
				if (beans.get(i).chapterSize.equalsIgnoreCase("0KB")) {
					position++;
					number++;
				} else {
					mNumber++;
					HashMap<String, Object> tempMap = new HashMap<String, Object>();
					tempMap.put("contentID",
							mContentID);
					tempMap.put("authorName",
							mAuthorName);
					tempMap.put("catalogId", "");
					tempMap.put("contentName",
							beans.get(i).getmContentName());
					tempMap.put("bigLogo",
							beans.get(i).getmBigLogo());
					tempMap.put("chargeMode",
							beans.get(i).getmChargeMode());
					tempMap.put("contentType",
							mContentType);
					tempMap.put("chapterID",
							beans.get(i).getmChapterId());
					tempMap.put("chapterName",
							beans.get(i).getmChapterName());
					list.add(DownloadContentController.initDownloadList(
							tempMap, 1));

				}
				// Each bean raises either position or mNumber by one, so the test is true only
				// after the last bean. With 3 beans, the first of them "0KB", the final pass sees
				// 1 == 3 - 2, and the toast reports 1 chapter.
				if (position == beans.size() - mNumber && number > 0) {
					Toast.makeText(
							mSelf,
							mSelf.getString(ResourceConfig
									.getStringResource("add_book"))
									+ number
									+ mSelf.getString(ResourceConfig
											.getStringResource("book_downloading_list")),
							Toast.LENGTH_SHORT).show();
				}
			}

			Bundle bundle = new Bundle();
			bundle.putSerializable("datas", list);
			bundle.putString("imageUrl", beans.get(0)
					.getmBigLogo());
			bundle.putInt("DownloadType", 3);
			DownloadContentController.Instance(this).initData(bundle);
		}
	}

	final void setCheckBoxAll(boolean chapterListBooleanChecked) {
		// Assumes the list view exists, since it is created in initView.
		mChapterListCommon.setCheckBoxAll(chapterListBooleanChecked);
	}
	

	final void setDoubleBlockSync(String chapterId, boolean isSelect) {
		mChapterListCommon.setDoubleBlockSync(chapterId, isSelect);
	}

	/**
	 * Marks a chapter downloaded when the download table has a record for this content with the
	 * same chapter id and its local file still exists. The list is changed in place and also
	 * returned; with no records it comes back unchanged.
	 */
	final ArrayList setDownLoadedWithOneList(ArrayList list) {
		List datas = this.getDownloadedFromDB();
		if (datas == null || datas.size() == 0) {
			return list;
		}
		for (int i = 0; i < datas.size(); i++) {
			DownloadData downloadData = (DownloadData) datas.get(i);
			if (downloadData.contentID.equals(mContentID)) {
				for (int j = 0; j < list.size(); j++) {
					if (downloadData.chapterID.equals(((ChapterListRsp_ChapterInfo) list
							.get(j)).getChapterID())) {
						try {
							if (downloadData.localPath != null
									&& new File(downloadData.localPath).exists()) {
								((ChapterListRsp_ChapterInfo) list.get(j))
										.setDownLoaded(true);
								// One match per download record is enough, so the inner loop stops
								// there.
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Marks, in the list, each selected chapter that has a download record for the given content.
	 */
	final DownloadData setDownloadListStatus(String contentID) {
		DownloadData resultData = null;
		List datas = this.getDownloadedFromDB();
		Vector<DownloadModel> beans = multiDownLoadModel.getBeans();
		if (datas == null || beans == null) {
			return resultData;
		}
		for (int i = 0; i < datas.size(); i++) {
			DownloadData downloadData = (DownloadData) datas.get(i);
			if (downloadData.contentID.equals(contentID)) {
				for (int j = 0; j < beans.size(); j++) {
					if (downloadData.chapterID.equals(beans.get(j)
							.mChapterId)) {
						setDownloadStatusText(downloadData.chapterID, true);
					}
				}
			}
		}
		return resultData;
	}

	/**
	 * Reads this content's download records of type "3". An empty result is turned into null, so
	 * callers only need to test for null.
	 */
	private List getDownloadedFromDB() {
		List datas = DownloadDAO.Instance().getDownloadDataByCondition(
				"download.content_id = ? AND download.type = ?",
				new String[] { mContentID,
						"3" }, null, false);
		return (datas == null || datas.size() == 0) ? null : datas;
	}

	final void setDownloadStatusText(String chapterId, boolean isSelect) {
		if(mChapterListCommon != null){
			mChapterListCommon.setDownloadStatusText(chapterId, isSelect);
		}
	}

	/**
	 * Page 1 or lower disables the first control, and the last page disables the second. The first
	 * test comes first, so with a single page only the first control is disabled.
	 */
	final void setSeekControlPanelButtonEnable() {
		if (null != mControlPanelV15) {
			if (mCurrPageIndex <= 1) {
				mControlPanelV15.setButtonEnable(false, true);
			} else if (mCurrPageIndex == mTotalPageNum) {
				mControlPanelV15.setButtonEnable(true, false);
			} else {
				mControlPanelV15.setButtonEnable(true, true);
			}
		}
	}

	/**
	 * The total page count is the record count rounded up, for example 250 records -> 250/100 = 2,
	 * remainder 50 -> 3 pages. It is computed only on the first entry, and the panel is shown only
	 * when there is more than one page.
	 */
	private void updateView() {
		if (mContentType.equalsIgnoreCase("3")) {
			NLog.i(
					Tag,
					"BookChapterList.updateView() exiting with doing nothing on magazine content");
			return;
		}
		if (mIsFirstIn) {
			mTotalPageNum = mChapterListRsp.getTotalRecordCount()
					/ DEFAULT_RECORD_NUM;
			if ((mChapterListRsp.getTotalRecordCount() % DEFAULT_RECORD_NUM) != 0) {
				mTotalPageNum++;
			}
		}
		mControlPanelV15.setMTotalPage(mTotalPageNum);
		mControlPanelV15.setRange(mStart, DEFAULT_RECORD_NUM, mCurrPageIndex);
		if (mTotalPageNum > 1) {
			mControlPanelV15.setVisibility(View.VISIBLE);
			mChapterListCommon.setBottomVisible(true);
		} else {
			mControlPanelV15.setVisibility(View.GONE);
			mChapterListCommon.setBottomVisible(false);
		}

		setSeekControlPanelButtonEnable();
	}

	/**
	 * Clears any selection, then passes the whole reply to the list once for each volume; the last
	 * volume also carries the latest-chapter id. The bookmark is taken from the reply only if none
	 * is set, so a position stored by setReadingInfo is kept.
	 */
	private void updateData() {
		refreshMultidownLoadStatus();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (mChapterListRsp != null) {
			if (mBookMark == null) {
				mBookMark = mChapterListRsp.getBookmark();
			}
			mLastestChapter = mChapterListRsp.getLastestChapter();

			ArrayList volumeList = mChapterListRsp.getVolumnInfoList();
			if (volumeList != null) {
				final int size = volumeList.size();
				String contentName = null;
				for (int i = 0; i < size; i++) {
					contentName = ((ChapterListRsp_VolumnInfo) volumeList
							.get(i)).getVolumnName();
					if (contentName == null) {
						contentName = getString(ResourceConfig
								.getStringResource("abstract_contentlist"));
					}

					String mBookMarkChapterID = null;
					if (i == size - 1 && mLastestChapter != null) {
						mBookMarkChapterID = mLastestChapter.chapterId;
					}
					if (!mContentType.equals("2")
							&& !mContentType.equals("5")) {
						mChapterListCommon.updateData(mChapterListRsp,
								mBookName, mContentID, mDownloadFlag,
								mContentType, mBigLogo, mComeFromOffine,
								mPageId, mBlockId, mBookMarkChapterID, false,
								mAuthorName, mChargeMode);
						mChapterListCommon.setFascicleID(mFascicleID);
					} else {
						// For download types, chapters are marked downloaded before the list draws
						// them. The rows are then shown with checkboxes cleared and wired to
						// multiDownLoadObserver.
						setDownLoadedWithOneList(((ChapterListRsp_VolumnInfo) volumeList
								.get(i)).getChapterInfoList());
						String content;
						if (null != getIntent().getStringExtra("CONTENTNAME")) {
							content = getIntent().getStringExtra("CONTENTNAME");
						} else {
							content = mBookName;
						}
						
						
						mChapterListCommon.updateData(mChapterListRsp, mBookName,mContentID, mDownloadFlag,
								mContentType, mBigLogo, mComeFromOffine,
								mPageId, mBlockId, mBookMarkChapterID, true,
								mAuthorName, mChargeMode);
						mChapterListCommon.setCheckBoxAll(false); // 使章节为未选中状态
						mChapterListCommon.setMultiDownLoadObserver(multiDownLoadObserver);
					}
						

				}

			}
		}

		setSeekControlPanelButtonEnable();
		getUnDownloadedChapterCount();
	}

	/**
	 * Sums the chapter counts of all volumes and subtracts the chapters marked downloaded. For
	 * example, volumes of 60 and 40 chapters with 5 downloaded give mcount 95. A count of 0 greys
	 * the select-all label.
	 */
	final void getUnDownloadedChapterCount() {
		if ((mContentType.equals("2")
				|| mContentType.equals("5") || mContentType
					.equals("6"))
				&& mChapterListRsp != null) {
			ArrayList volumeList = mChapterListRsp.getVolumnInfoList();
			if (volumeList != null) {
				mcount = 0;
				final int volumesize = volumeList.size();
				for (int i = 0; i < volumesize; ++i) {
					lists = ((ChapterListRsp_VolumnInfo) volumeList.get(i))
							.getChapterInfoList();
					mcount += lists.size();
					for (Object chapter : lists) {
						ChapterListRsp_ChapterInfo info = (ChapterListRsp_ChapterInfo) chapter;

						if (info.isDownLoaded()) {
							mcount--;
						}
					}
				}
				if (null != mSelectText) {
					if (mcount == 0) {
						mSelectText.setTextColor(Color.GRAY);
					} else {
						mSelectText
								.setTextColor(ResourcesUtil
										.getColor(ResourceConfig
												.getColorResource("booklist_title_click_color")));
					}
				}

			}

		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	private void dismissProgressDialog() {
		if (null != mProgressDialog) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * 1 while the activity is between onCreate and onDestroy, otherwise 0.
	 */
	public int status() {
		return status;
	}

	public boolean isMBooleanDownload() {
		return mBooleanDownload;
	}

	public void setMBooleanDownload(boolean mBooleanDownload) {
		this.mBooleanDownload = mBooleanDownload;
	}

	/**
	 * Choosing the current page does nothing. The button state is refreshed before the index
	 * changes, so it still reflects the old page. Page 4, for example, requests start 301 with
	 * token id_4.
	 */
	@Override
	public void seekToPage(int pageIndex, int totalNum) {
		if (this.mCurrPageIndex == pageIndex) {
			return;
		}
		setSeekControlPanelButtonEnable();
		mOldPageNum = mCurrPageIndex;
		mNeedUpdate = true;
		this.mCurrPageIndex = pageIndex;
		if (!NetState.getInstance().isNetWorkConnected()) {
			
			Toast.makeText(this,
					BPlusCApp.getResponseInfo("-2"), Toast.LENGTH_SHORT).show();
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Without a network, the page index and the panel go back to the previous page.
			mCurrPageIndex = mOldPageNum;
			mControlPanelV15
					.setRange(mStart, DEFAULT_RECORD_NUM, mOldPageNum);
		} else {
			// 向服务器发送查询目录的请求
			sendGetChapterlistRequest(mContentID, (pageIndex - 1)
					* DEFAULT_RECORD_NUM + 1, DEFAULT_RECORD_NUM);
			mRequestOrderList.add(mContentID + "_" + pageIndex);
			NLog.i(Tag, "BookChapterList.seekToPage(pageNum="
					+ pageIndex
					+ ", lastNum="
					+ totalNum
					+ "), send getchapterlist request by contentid="
					+ mContentID + ", start=" + ((pageIndex - 1) * DEFAULT_RECORD_NUM + 1) + ", count="
					+ DEFAULT_RECORD_NUM);
			startDialog();
		}
	}

	@Override
	public void pullRefreshStart() {
		pullRefresh = true;
		mOldPageNum = mCurrPageIndex;
		sendRequest();
	}

	@Override
	public void pullRefreshFinish(boolean refreshStatus) {
		if (null != mPullRefreshView) {
			mPullRefreshView.stopLoadingState(refreshStatus);
		}
		pullRefresh = false;
	}

	@Override
	public void reloadDataOnline() {
		sendRequest();

	}

	/**
	 * When offline, shows the offline message and ends the refresh. Otherwise it refreshes the
	 * current page, except that page 1 or lower is requested with start -1 and queued under the
	 * token for page 1.
	 */
	private void sendRequest() {
		if (!NetState.getInstance().isNetWorkConnected()) {
			Toast.makeText(this,
					BPlusCApp.getResponseInfo("-2"), Toast.LENGTH_SHORT).show();
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
			pullRefreshFinish(false);
		} else {
			if (dialog != null && !pullRefresh) {
				pullRefresh = false;
				startDialog();
			}
			// 向服务器发送查询目录的请求
			mNeedUpdate = true;
			if (mCurrPageIndex < 2) {
				sendGetChapterlistRequest(mContentID, -1, DEFAULT_RECORD_NUM);
				mRequestOrderList.add(mContentID + "_" + 1);
			} else {
				sendGetChapterlistRequest(mContentID, (mCurrPageIndex - 1)
						* DEFAULT_RECORD_NUM + 1, DEFAULT_RECORD_NUM);
				mRequestOrderList.add(mContentID + "_" + mCurrPageIndex);
			}
		}

	}

	/**
	 * Updates the bookmark only when the first argument equals mContentID, creating the bookmark
	 * if none exists. A null logo keeps the current one.
	 */
	public void setReadingInfo(String chapterId, String chapterPosition,
			String catalogID, String selectcatalogName, int marginTop,
			String bigLogo) {
		if (chapterId.equalsIgnoreCase(mContentID)) {
			if (mBookMark == null) {
				mBookMark = new ChapterListRsp_Bookmark();
			}
			mBookMark.setCatalogID(catalogID);
			mBookMark.setCatalogName(selectcatalogName);
			mBookMark.setPosition(marginTop);
			if (bigLogo != null) {
				mBigLogo = bigLogo;
			}
		}
	}

	/**
	 * Page 1 is clamped and nothing is sent, although mOldPageNum and mNeedUpdate have already
	 * been updated. Otherwise the panel moves first and goes back to the old page if the device is
	 * offline.
	 */
	@Override
	public void gotoPrevChapter() {
		mOldPageNum = mCurrPageIndex;
		mNeedUpdate = true;
		mCurrPageIndex -= 1;
		if (mCurrPageIndex < 1) {
			mCurrPageIndex = 1;
		} else {
			mControlPanelV15.setRange(mStart, DEFAULT_RECORD_NUM,
					mCurrPageIndex);
			if (!NetState.getInstance().isNetWorkConnected()) {
				
				Toast.makeText(this,
						BPlusCApp.getResponseInfo("-2"), Toast.LENGTH_SHORT).show();
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
				mCurrPageIndex = mOldPageNum;
				mControlPanelV15.setRange(mStart, DEFAULT_RECORD_NUM,
						mOldPageNum);
			} else {
				// 向服务器发送查询目录的请求;
				sendGetChapterlistRequest(mContentID, (mCurrPageIndex - 1)
						* DEFAULT_RECORD_NUM + 1, DEFAULT_RECORD_NUM);
				mRequestOrderList.add(mContentID + "_" + mCurrPageIndex);
				startDialog();
			}
		}
	}

	@Override
	public void gotoNextChapter() {
		// An unset index (-1) is treated as page 1 before stepping forward. Going past the last
		// page is clamped and sends nothing.
		if (mCurrPageIndex < 1) {
			mCurrPageIndex = 1;
		}
		mOldPageNum = mCurrPageIndex;
		mNeedUpdate = true;
		mCurrPageIndex += 1;
		if (mCurrPageIndex > mTotalPageNum) {
			mCurrPageIndex = mTotalPageNum;
		} else {
			mControlPanelV15.setRange(mStart, DEFAULT_RECORD_NUM,
					mCurrPageIndex);
			if (!NetState.getInstance().isNetWorkConnected()) {
				Toast.makeText(this,
						BPlusCApp.getResponseInfo("-2"), Toast.LENGTH_SHORT).show();
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
				mCurrPageIndex = mOldPageNum;
				mControlPanelV15.setRange(mStart, DEFAULT_RECORD_NUM,
						mOldPageNum);
			} else {
				// 向服务器发送查询目录的请求; start从1开始
				sendGetChapterlistRequest(mContentID, (mCurrPageIndex - 1)
						* DEFAULT_RECORD_NUM + 1, DEFAULT_RECORD_NUM);
				mRequestOrderList.add(mContentID + "_" + mCurrPageIndex);
				startDialog();
			}
		}
	}

	/**
	 * While online, and only after the first entry, the current page is requested again
	 * automatically with a new token. Offline, the error for the given status is shown instead.
	 */
	@Override
	public void handleError(int status, int request, String message) {
		if (NetState.getInstance().isNetWorkConnected()) {
			// 非第一次重试失败，则自动重新尝试
			if (!mIsFirstIn) {
				// 向服务器发送查询目录的请求
				sendGetChapterlistRequest(mContentID, (mCurrPageIndex - 1)
						* DEFAULT_RECORD_NUM + 1, DEFAULT_RECORD_NUM);
				mRequestOrderList.add(mContentID + "_" + mCurrPageIndex);
			}
		} else {
			ShowErrorMessage.getInstance(mSelf).showErrString(status);
		}
	}
	
	/**
	 * For download types, clears the selection and resets the label to "select all".
	 */
	private void refreshMultidownLoadStatus(){
		if(mContentType.equals("2") || mContentType.equals("5")){
			if(null != mSelectText){
				mSelectText
				.setText(ResourceConfig
						.getStringResource("chapterlist_download_select_all"));
			}
			multiDownLoadObserver.removeAllChapter();
		}
	}
	/**
	 * Removes, in place, each chapter that has a download record for this content, and returns the
	 * same vector. With no records or an empty vector it is returned as it came in.
	 */
	private Vector removeDownloadedChapter(Vector chapterList){
		List dlist = getDownloadedFromDB();
		if(dlist == null || chapterList == null || chapterList.size() == 0){
			return chapterList;
		}else{
			for(int i = 0; i < dlist.size(); i++){
				DownloadData downloadData = (DownloadData)dlist.get(i);
				if(downloadData.contentID.equals(mContentID)){
					for(Iterator it = chapterList.iterator(); it.hasNext();){
						DownloadModel bean = (DownloadModel)it.next();
						if(downloadData.chapterID.equals(bean.getmChapterId())){
							it.remove();
						}
					}
				}
			}
		}
		return chapterList;
	}
	
}
