/*
 * Shows the reader's recently read books, taken from the system bookmark list. onCreate sends the
 * request through GetSystemBookmarkPresenter before building the view, so the offline path reaches
 * refreshView before the list view exists. Replies arrive as Messages on mHandler, which reads the
 * request kind from what and a status code from arg1. Every failure is routed to
 * refreshView(null). A success converts the Bookmark into Entry rows via syncData and hands them
 * to RecentlyReadListAdapter.
 */
package com.md.yunread.app.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obletec.bplusc.database.form.Bookmark;
import com.obletec.bplusc.database.form.BookmarkInfo;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.ErrorDialogCallback;
import com.obletec.bplusc.presenter.GetSystemBookmarkPresenter;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.sdk.DownloadInfo;
import com.md.yunread.app.R;
import com.md.yunread.app.adapter.RecentlyReadListAdapter;
import com.md.yunread.app.model.BaseBlock.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近阅读
 * 
 */
public class RecentlyReadActivity extends Activity {
	Context mContext;
	LinearLayout mContentLayout;
	ListView mListView;
	RecentlyReadListAdapter mAdataAdapter;
	private GetSystemBookmarkPresenter mGetSystemBookmarkPresenter;
	/**
	 * Rows shown by the adapter; syncData clears and refills this same list.
	 */
	private ArrayList<Entry> mDataList = new ArrayList<Entry>();

	List<DownloadInfo> mDownloadList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		sendRequest();
		initView();
	}

	private void initView() {

		// The layout is built in code: a white LinearLayout holding a divider-free ListView that
		// fills it.
		mContentLayout = new LinearLayout(RecentlyReadActivity.this);
		mContentLayout.setBackgroundColor(getResources().getColor(
				R.color.white));
		mListView = new ListView(mContext);
		mListView.setDividerHeight(0);
		mAdataAdapter = new RecentlyReadListAdapter(mContext, mDataList,
				mListView);
		mListView.setAdapter(mAdataAdapter);
		mAdataAdapter.notifyDataSetChanged();
		mContentLayout.addView(mListView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		setContentView(mContentLayout);
	}

	public void sendRequest() {
		// Without a network no request is sent and refreshView(null) runs at once.
		if (!NetState.getInstance().isNetWorkConnected()) {
			refreshView(null);
			return;
		} else {
			mGetSystemBookmarkPresenter = new GetSystemBookmarkPresenter(
					mContext, mHandler);
			Bundle requestParams = new Bundle();
			mGetSystemBookmarkPresenter.sendRequest(requestParams);
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int request = msg.what;
			// arg1 is turned into text so it can be compared with the status codes below.
			String status = String.valueOf(msg.arg1);
			if (status != null && status.equalsIgnoreCase("-1")) {
				// Duration 1 is Toast.LENGTH_LONG.
				Toast.makeText(
						mContext,
						mContext.getString(R.string.network_error_hint), 1)
						.show();
				refreshView(null);
			} else if (status != null && status.equalsIgnoreCase("7071")) {
				// At most one disconnect dialog is shown at a time; its callback resends the
				// bookmark request once the connection is back.
				if (!ErrorDialog.isDisconnectDialogShowing(mContext)) {
					ErrorDialog errorDlg = new ErrorDialog(
							RecentlyReadActivity.this);
					errorDlg.showDisconnectDialog(true, status,
							new ErrorDialogCallback() {
								@Override
								public void resendRequest(boolean isConnected) {
									if (isConnected) {
										// 37: system bookmark request
										if (request == 37) {
											mGetSystemBookmarkPresenter = new GetSystemBookmarkPresenter(
													mContext, mHandler);
											Bundle requestParams = new Bundle();
											mGetSystemBookmarkPresenter
													.sendRequest(requestParams);
										}
									}
								}
							});
				}
				refreshView(null);
			} else if (status != null && !status.equals("0")
					&& !status.equals("9009") && !status.equals("3114")
					&& BPlusCApp.getResponseInfo(status) != null) {
				// Other non-zero codes, except 9009 and 3114, that have a response message are
				// shown as a toast.
				Toast.makeText(mContext,
						BPlusCApp.getResponseInfo(status),
						Toast.LENGTH_SHORT).show();
				refreshView(null);
			} else if (status != null
					&& (status.equals("3114") || BPlusCApp
							.getResponseInfo(status) == null)) {
				// 3114, or a code with no known message, just refreshes with no data.
				refreshView(null);
			} else {
				// Reached only for status 0 or 9009 with a known message; the bookmark list is
				// read only when the status is 0.
				switch (request) {
				case 37:
					Bookmark bookmarkList = null;
					if (status != null && status.equals("0")) {
						bookmarkList = (Bookmark) msg.getData().getSerializable(
								"sys");
					}
					refreshView(bookmarkList);
					break;
				case 1: {
					try {
						Bundle bundle = msg.getData();
						if (mAdataAdapter != null) {
							// Case 1 records a downloaded image: the adapter maps image_uri to a
							// Uri of the local image_path and redraws.
							mAdataAdapter.addUrlToUri(bundle.getString("image_uri"),
									Uri.parse(bundle.getString("image_path")));
							mAdataAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					break;
				default:
					refreshView(null);
					break;
				}
			}
		}
	};

	private void refreshView(Bookmark bookmarkList) {
		try {
			// Exceptions from syncData are printed and swallowed, so the list is still made
			// visible.
			syncData(bookmarkList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// mListView is still null when the offline path runs from onCreate, before initView.
		if (mListView != null) {
			mListView.setVisibility(View.VISIBLE);
			mListView.setAdapter(mAdataAdapter);
		}
	}

	private void syncData(Bookmark bookmarkList) {
		// The list is emptied before refilling, so each reply replaces rather than extends the
		// rows.
		if (mDataList == null) {
			mDataList = new ArrayList<Entry>();
		} else {
			mDataList.clear();
		}
		for (int i = 0; i < bookmarkList.contentInfoList.size(); i++) {
			Entry entryTemp = new Entry();
			BookmarkInfo bookMarkInfo = (BookmarkInfo) bookmarkList.contentInfoList
					.get(i);
			entryTemp.id = bookMarkInfo.contentID;
			entryTemp.contentType = bookMarkInfo.contentType;
			entryTemp.label = bookMarkInfo.contentName;
			entryTemp.contentName = bookMarkInfo.contentName;

			int contentType = StringUtil
					.parseInt(entryTemp.contentType);
			// data gets the content name for every content type except 3.
			if (3 != contentType) {
				entryTemp.data = bookMarkInfo.contentName;
			}
			// id, catalogId and contentId all take contentID.
			entryTemp.catalogId = bookMarkInfo.contentID;
			entryTemp.contentId = bookMarkInfo.contentID;
			entryTemp.chapterId = String.valueOf(bookMarkInfo.chapterID);
			entryTemp.iconUrl = bookMarkInfo.iconLocalUrl;
			entryTemp.iconUrlSmall = bookMarkInfo.smallLogo;
			entryTemp.iconUrlBig = bookMarkInfo.bigLogo;
			entryTemp.authorName = bookMarkInfo.authorName;
			mDataList.add(entryTemp);

		}		
		// An existing adapter receives the list through updateData instead of being replaced.
		if (mAdataAdapter == null) {
			mAdataAdapter = new RecentlyReadListAdapter(mContext, mDataList,mListView);
		} else {
			mAdataAdapter.updateData(mDataList);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
