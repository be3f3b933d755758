/*
 * Drives the reader SDK from a single screen: onCreate initialises the ObleTec singleton with the
 * display metrics and a progress saver, authenticates, and requests a page of chapters for a fixed
 * book. Buttons then read, download, list downloads, query or delete a download, fetch recent
 * reads and query chapters again. Three fields carry state between the SDK callbacks and the read
 * button: contentids, chapteridss and offsets start from defaults and are overwritten by
 * SaveProgressImpl whenever the SDK reports a bookmark. chapterhandler also fills chapteridss from
 * the first chapter it collects, but only while it is still null.
 */
package com.md.yunread.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.database.form.Bookmark;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp_VolumnInfo;
import com.obletec.bplusc.reader.ChapterInfo;
import com.obletec.bplusc.reader.book.AbsSaveProgress;
import com.obletec.sdk.ObleTec;
import com.obletec.sdk.DownloadInfo;
import com.md.yunread.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class CMReaderActivity extends Activity {
	
	
	String userName = "user1";
	String enterpriseId= "YOUR_ENTERPRISE_ID";
	String contentids = "351832330";
	/**
	 * start and count are passed unchanged to the getChapterList call made in initEven.
	 */
	int start = -1;
	int count = 10;
	/**
	 * Stays null until a bookmark or a chapter reply arrives, so a read tap before either passes a
	 * null chapter id.
	 */
	String chapteridss=null;
	int offsets=0;
	private ArrayList<ChapterListRsp_VolumnInfo> mVolumnInfoList;
	/**
	 * Chapters from every reply are appended and never cleared, so a second reply, such as the one
	 * for the other content id queried by bt_bookChapter, adds to the same list.
	 */
	private List<ChapterInfo> mChapterInfoList = new ArrayList<ChapterInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cmactivity_layout);
		initEven();
		initData();
	}
	
	private void initEven(){
		DisplayMetrics mMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		// init runs first because the two SDK calls below go through the same singleton, and the
		// SaveProgressImpl handed in here is how bookmarks flow back into the shared fields.
		ObleTec.getInstance().init(getApplicationContext(), mMetrics, new SaveProgressImpl());
		ObleTec.getInstance().SDKAuthenticate(enterpriseId, userName, handler);
		// Requested at startup so that chapterhandler can seed chapteridss before the user taps
		// read.
		ObleTec.getInstance().getChapterList(contentids, start, count, chapterhandler);
	}
	
	private void initData(){
		// 登陆凭证
		findViewById(R.id.bt_bbb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ObleTec.getInstance().SDKAuthenticate(enterpriseId, userName, handler);
			}
		});
		// 直接阅读
		findViewById(R.id.bt_read).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String contentid = contentids;
				String bookname ="\u6e58\u83dc\u76db\u5bb4";
				String chapterids=chapteridss;
				String IsAutoSubscribe= "0"; 
				String path=null;
				// Uses the shared fields, so reading opens the last bookmarked book, chapter and
				// offset, or else the first collected chapter at offset 0.
				ObleTec.getInstance().startBookReader(contentid, chapterids, bookname,path,IsAutoSubscribe,null, offsets);
			}
		});
		// 下载书籍
				findViewById(R.id.bt_down).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("contentType", "1");
						params.put("contentID", "374150076");
						params.put("contentName", "\u505a\u4eba\u80dc\u4e8e\u505a\u4e8b");
						params.put("bigLogo",
								"http://wap.obletec.com/mbc/cover_file/0076/374150076/20120704093653/cover180240.jpg");
						// The user name and enterprise id come from ReaderPreferences here, not
						// from the userName and enterpriseId fields used for authentication.
						params.put("username", ReaderPreferences.getSDKUserName());
						params.put("EnterpriseId", ReaderPreferences.getEnterpriseID());
						params.put("IsAutoSubscribe", "0");
						ObleTec.getInstance().download(params,handler);
					}
				});
				
				// 已下载列表
				findViewById(R.id.bt_readlist).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						List<DownloadInfo> infoList = ObleTec.getInstance().getDownloadBooks();
						// A null or empty list shows a toast instead of opening
						// DownloadListActivity.
						if (null != infoList && infoList.size() != 0) {
							Intent intent = new Intent(getApplicationContext(), DownloadListActivity.class);
							// NEW_TASK is required because the activity is started from the
							// application context rather than from this Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getApplicationContext().startActivity(intent);
						}else{
							Toast.makeText(getApplicationContext(), "\u6682\u6ca1\u6709\u4e0b\u8f7d\u7684\u4e66\u7c4d", Toast.LENGTH_LONG).show();
						}
					}
				});
				
				// 下载状态
				findViewById(R.id.bt_downstate).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String contentid = "374150076";
						ObleTec.getInstance().getDownloadStatus(contentid);
						// Codes 0 to 4 each pick their own toast, and any other value falls
						// through to the final branch.
						int status = ObleTec.getInstance().getDownloadStatus(contentid);
						if (status == 0) {
							Toast.makeText(getApplicationContext(), "\u6b63\u5728\u4e0b\u8f7d", Toast.LENGTH_LONG).show();
						}else if (status== 1){
							Toast.makeText(getApplicationContext(), "\u6682\u505c\u4e0b\u8f7d", Toast.LENGTH_LONG).show();
						}else if (status== 2){
							Toast.makeText(getApplicationContext(), "\u7b49\u5f85\u4e0b\u8f7d", Toast.LENGTH_LONG).show();
						}else if (status== 3){
							Toast.makeText(getApplicationContext(), "\u4e0b\u8f7d\u5b8c\u6210", Toast.LENGTH_LONG).show();
						}else if (status== 4){
							Toast.makeText(getApplicationContext(), "\u6ca1\u6709\u76f8\u5e94\u4e66\u7c4d\u7684\u4e0b\u8f7d\u72b6\u6001", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(getApplicationContext(), "\u4e0b\u8f7d\u5931\u8d25", Toast.LENGTH_LONG).show();
						}
					}
				});
				
				// 删除下载
				findViewById(R.id.bt_delete_book).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String contentid = "374150076";
						ObleTec.getInstance().deleteDownloadBook(contentid);
					}
				});
		
				// 最近阅读
				findViewById(R.id.bt_readnewstate).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ObleTec.getInstance().getRecentlyReadBooks(ReaderPreferences.getEnterpriseID(), ReaderPreferences.getSDKUserName(), handler);
					}
				});
				
				// 查询章节列表
				findViewById(R.id.bt_bookChapter).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String contentid = "384805839";
						int start = -1;
						int count = 10;
						ObleTec.getInstance().getChapterList(contentid, start, count, chapterhandler);
					}
				});
	}
	
	/**
	 * Receives the SDK's bookmark updates and stores content id, chapter id and offset in the
	 * activity fields, so the next read tap resumes there, even for a different book than
	 * contentids held before.
	 */
	class SaveProgressImpl extends AbsSaveProgress {

		@Override
		public void updateSystemBookMark(final String contentId, final String chapterId, int offset) {
			contentids=contentId;
			chapteridss=chapterId;
			offsets=offset;
			Log.e("idididi", contentId+" "+chapterId+" "+offset);
		}

	}
	
	/**
	 * Shared by SDKAuthenticate, download and getRecentlyReadBooks, which all post their results
	 * here and are told apart by msg.what.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// arg1 of 0 shows one toast and any other arg1 shows the other.
			case 16:
				switch (msg.arg1) {
				case 0:
					Toast.makeText(CMReaderActivity.this, "\u767b\u5f55\u6210\u529f", Toast.LENGTH_LONG)
							.show();
					break;
				default:
					Toast.makeText(CMReaderActivity.this, "\u767b\u5f55\u5931\u8d25", Toast.LENGTH_LONG)
							.show();
					break;
				}
				break;
			// The bookmark is read from the "sys" extra only when arg1 is 0, but
			// RecentlyReadActivity opens whatever arg1 is; the bookmark is only logged.
			case 37:
				String err = String.valueOf(msg.arg1);
				Bookmark bookmark = null;
				if (err != null && err.equals("0")) {
					Bundle bundle = msg.getData();
					bookmark = (Bookmark) bundle
							.getSerializable("sys");
				}

				Log.e("as",bookmark+"");
				Intent intent =new Intent();
				intent.setClass(getApplicationContext(), RecentlyReadActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Receives getChapterList replies; a message whose obj is null is ignored.
	 */
	private Handler chapterhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ChapterListRsp rsp = (ChapterListRsp) msg.obj;
			if (rsp != null) {
				if (mVolumnInfoList == null) {
					mVolumnInfoList = new ArrayList<ChapterListRsp_VolumnInfo>();
				}

				// A reply without a volume list, or a volume without a chapter list, adds no chapter.
				if (mVolumnInfoList != null && rsp.getVolumnInfoList() != null) {
					// This count is the number of volumes in the reply and shadows the count
					// field.
					int count = rsp.getVolumnInfoList().size();
					for (int i = 0; i < count; i++) {
						ChapterListRsp_VolumnInfo vol = (ChapterListRsp_VolumnInfo) rsp
								.getVolumnInfoList().get(i);
						if (vol.getChapterInfoList() != null) {
							mChapterInfoList.addAll(vol.getChapterInfoList());
						}
					}
					// Picks the first chapter collected while no chapter is known; a saved bookmark's
					// chapter, or a reply in which no volume held a chapter, leaves it as it was.
					if (chapteridss == null && !mChapterInfoList.isEmpty()) {
						chapteridss=mChapterInfoList.get(0).getChapterID();
						Log.e("s", chapteridss);
					}
				}
			}
		}
	};

}
