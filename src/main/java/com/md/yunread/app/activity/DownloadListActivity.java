/*
 * Shows the SDK's downloaded books in a list built in code and keeps each row up to date from
 * download broadcasts. initData takes the download list from the SDK singleton and registers the
 * receiver, and initView then hands that same list to BookListAdapter. Each matching broadcast
 * that carries a DownloadInfo extra is passed to the adapter's updateDownloadInfo. The receiver is
 * unregistered in onDestroy.
 */
package com.md.yunread.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obletec.sdk.ObleTec;
import com.obletec.sdk.DownloadInfo;
import com.md.yunread.app.R;

import java.util.List;

/**
 * 已下载图书页面Activity
 */
public class DownloadListActivity extends Activity {
	Context mContext;
	LinearLayout mContentLayout;
	List<DownloadInfo> mDownloadList;
	ListView mListView;
	BookListAdapter mAdataAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		// initData must come first because initView builds the adapter from mDownloadList.
		initData();
		initView();
	}

	private void initView() {
		mContentLayout = new LinearLayout(this);
		mContentLayout.setBackgroundColor(getResources().getColor(
				R.color.white));
		mListView = new ListView(mContext);
		mListView.setDividerHeight(0);
		mAdataAdapter = new BookListAdapter(getLayoutInflater(), mContext,
				mDownloadList);
		mListView.setAdapter(mAdataAdapter);
		mAdataAdapter.notifyDataSetChanged();
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		mContentLayout.addView(mListView, layoutParams);

		this.setContentView(mContentLayout);
	}

	private void initData() {
		mDownloadList = ObleTec.getInstance().getDownloadBooks();
		
		// The action string must match the one onReceive checks, or every broadcast is dropped.
		IntentFilter intentFilter = new IntentFilter("CLIENT_DOWNLOAD_BROADCASTcom.ixmerex.sdk");
        this.registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// mReceiver is set at field initialisation and registered in onCreate, so this branch
		// always unregisters it.
		if (mReceiver!=null) {
			this.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is compared ignoring case.
			if (!"CLIENT_DOWNLOAD_BROADCASTcom.ixmerex.sdk".equalsIgnoreCase(intent.getAction())) {
				return;
			}
			// Broadcasts with no extras, no "downloadInfo" entry, or an entry of another type are
			// ignored.
			if (intent.getExtras()==null||intent.getExtras().getSerializable("downloadInfo")==null ) {
				return;
			}
			if ( !(intent.getExtras().getSerializable("downloadInfo") instanceof DownloadInfo) ) {
				return;
			}

			DownloadInfo downloadInfo = (DownloadInfo) intent.getExtras().getSerializable("downloadInfo");
			mAdataAdapter.updateDownloadInfo(downloadInfo);
		}
	};

}
