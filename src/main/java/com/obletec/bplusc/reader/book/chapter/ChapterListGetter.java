/*
 * Loads the chapter list of one book and reports it to a ChapterListGetterCallBack. It either
 * reads a MebService on a background thread, or reads ChapterListCache and, when that fails, pages
 * through network requests made with GetChapterListPresenter. Network replies arrive on
 * mRequestHandler or mRemainChapterHandler and are merged volume by volume into mChapterListRsp or
 * a separate remain list. Each finished load is posted through mChapterHandler with its load
 * source in arg1. mLoadedCount and mTotalCount carry paging progress between requests, and a
 * finished list is cached only when its recounted chapters match mLoadedCount; after clear() all
 * three handlers drop their messages.
 */
package com.obletec.bplusc.reader.book.chapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.ErrorDialogCallback;
import com.obletec.bplusc.meb.MebService;
import com.obletec.bplusc.meb.model.Chapter;
import com.obletec.bplusc.presenter.GetChapterListPresenter;
import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;
import com.obletec.bplusc.presenter.model.ChapterListRsp_VolumnInfo;
import com.obletec.bplusc.util.NLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ChapterListGetter implements ChapterListGetterInterface{
	private Context 		mContext;
	ChapterListGetterCallBack mCallBack;
	String mContentId;
	/**
	 * Main list: null until the first page, the cache or the service fills it, then grown in place
	 * by joinChapterList.
	 */
	ChapterListRsp mChapterListRsp;
	/**
	 * Holds the pages of a remain load apart from the main list until saveRemainChapterList merges
	 * them.
	 */
	ChapterListRsp mRemainChapterListRsp;
	int mTotalCount = 0;
	/**
	 * Chapters counted so far. Starting at -2 makes a remain load issued before any data arrives
	 * start at -1, the same start the first full request uses.
	 */
	int mLoadedCount = -2;
	boolean isChapterListLoaded = false;
	/**
	 * Chapters counted in the held remain pages; they are added to mLoadedCount only on save.
	 */
	int mRemainLoadedCount = 0;
	boolean isChapterListLoading = false;
	/**
	 * Set by clear(); every handler checks it, so replies that arrive afterwards reach no
	 * callback.
	 */
	boolean mCleared = false;
	boolean isRemainChapterLoading = false;
	boolean isRemainChapterLoaded = false;
	boolean mIsLoadMoreAction = false;
	private GetChapterListPresenter mPresenter;
	
	// what: 0 = start, 1 = success, 2 = fail; arg1 is the load source passed to the callback
	Handler mChapterHandler = new Handler(){
		// A Handler built without a Looper argument runs on the thread that created this object,
		// so results posted from the background threads below reach the callback on that thread.
		public void handleMessage(Message msg){
			if(!mCleared){
				int loadSource = msg.arg1;
				switch(msg.what){
				case LOAD_START:
					break;
				case LOAD_SUCCESS:
					if(mCallBack != null){
						// A remain load that found no new chapters posts no obj, so the callback
						// then gets null.
						ChapterListRsp rsp = (msg.obj != null && msg.obj instanceof ChapterListRsp) ? (ChapterListRsp) msg.obj : null;
						mCallBack.onLoadSuccess(rsp, loadSource);
					}
					break;
				case LOAD_FAILED:
					if(mCallBack != null){
						// obj holds the server status for a failed reply; a declined dialog and
						// the service and offline failures send null.
						String errorCode = (msg.obj != null) ? (String) msg.obj : null;
						mCallBack.onLoadFail(errorCode, loadSource);
					}
					break;
				default:
						break;
				}
			}
		}
	};
	
	/**
	 * Reads the list from the given service instead of the cache or network; the result comes back
	 * under the service load source.
	 */
	public ChapterListGetter(Context context, String bookId, final MebService service, ChapterListGetterCallBack cb){
		mContext 	= context;
		mContentId 	= bookId;
		mCallBack	= cb;
		
		isChapterListLoaded = false;
		isChapterListLoading = false;
		mCleared = false;
		
		startGetMebChapterList(service);
	}
	
	/**
	 * Tries the cache first and falls back to the network when the cache is empty or inconsistent.
	 */
	public ChapterListGetter(Context context, String bookId, ChapterListGetterCallBack cb)
	{
		mContext 	= context;
		mContentId 	= bookId;
		mCallBack	= cb;
		
		isChapterListLoaded = false;
		isChapterListLoading = false;
		mCleared = false;
		
		startGetOnlineChapterList();
	}

	public String getContentId() { return mContentId; }

	public void clear() {
		
		// Once this is set, the handlers drop replies still in flight.
		mCleared = true;
		mCallBack	= null;
		mContentId	= null;
		mChapterListRsp	= null;
	}

	public ChapterListRsp getChapterListRsp() { return mChapterListRsp; }

	public boolean isChapterListLoaded() { return isChapterListLoaded; }

	public int getTotalRecordCount() { return mTotalCount; }

	public boolean isChapterListLoading() { return isChapterListLoading; }

	/**
	 * Merges the held remain pages into the main list and returns it; with nothing held it returns
	 * the main list untouched. Example: mLoadedCount 150 plus 30 held chapters gives 180, which
	 * also becomes the list's download count.
	 */
	public ChapterListRsp saveRemainChapterList() {
		if(mRemainChapterListRsp != null)
		{
			joinChapterList(mChapterListRsp, mRemainChapterListRsp);
			mTotalCount = mChapterListRsp.getTotalRecordCount();
			mLoadedCount = mLoadedCount + mRemainLoadedCount;
			mChapterListRsp.setDownloadRecordCount(mLoadedCount);
			mRemainChapterListRsp = null;
			mRemainLoadedCount = 0;
			isRemainChapterLoaded = false;
			
			// The cache is written only when a recount matches mLoadedCount; otherwise it is
			// deleted so the next start fetches again.
			new Thread() {
				public void run() {
					if(caculateChapterCount(mChapterListRsp) != mLoadedCount)
					{
						ChapterListCache.getInstance().deleteChapterListCache(mContentId);
					}
					else
					{
						ChapterListCache.getInstance().cacheChapterList(mChapterListRsp, mContentId);
					}
				}
			}.start();
		}
		return mChapterListRsp;
	}

	public ChapterListRsp getChapterListRsp(boolean isHtml5Ebook, int chapterNum, int findType) {
		return null;
	}

	public void setCallBack(ChapterListGetterCallBack cb) { mCallBack = cb; }

	@Override
	public void cancelFreshing() { }

	@Override
	public boolean isFreshing() { return false; }

	@Override
	public void refresh() { }

	@Override
	public void sendGetRemainChapterList(boolean isLoadMore) {
		// A new remain load drops any earlier held pages and starts after the last loaded chapter,
		// e.g. start 151 when 150 are loaded, asking for up to 20000.
		mRemainLoadedCount = 0;
		mRemainChapterListRsp = null;
		mIsLoadMoreAction = isLoadMore;
		sendGetRemainChapterList(mLoadedCount + 1, 20000);
	}

	@Override
	public boolean isLoadMoreAction() {
		return mIsLoadMoreAction;
	}

	@Override
	public boolean isRemainChapterLoading() {
		return isRemainChapterLoading;
	}

	@Override
	public boolean isRemainChapterLoaded() {
		return isRemainChapterLoaded;
	}
	
	/**
	 * Sums the chapter lists of all volumes; a null response, volume list or chapter list adds
	 * nothing.
	 */
	final int caculateChapterCount(final ChapterListRsp chapterListRsp)
	{
		int chapterCount = 0;
		if(chapterListRsp != null)
		{
			ArrayList<ChapterListRsp_VolumnInfo> volumnInfoList = chapterListRsp.getVolumnInfoList();
			if(volumnInfoList != null)
			{
				for(ChapterListRsp_VolumnInfo volume : volumnInfoList)
				{
					ArrayList<ChapterListRsp_ChapterInfo> chapterList = volume.getChapterInfoList();
					if(chapterList != null)
					{
						chapterCount += chapterList.size();
					}
				}
			}
		}
		
		return chapterCount;
	}
	
	/**
	 * Copies the total and latest chapter from src, folds src's first volume into dest's last one
	 * when their names match, then appends the remaining src volumes. Example: dest [A(10), B(5)]
	 * and src [B(3), C(4)] give [A(10), B(8), C(4)]. This also changes src's volume list.
	 */
	private void joinChapterList(final ChapterListRsp dest, final ChapterListRsp src){
		if(dest == null || src == null){
			return;
		}
		
		NLog.i("", "zxc joinChapterList()");
		dest.setTotalRecordCount(src.getTotalRecordCount());
		dest.setLastestChapter(src.getLastestChapter());
		
		ArrayList<ChapterListRsp_VolumnInfo> list1 = dest.getVolumnInfoList();
		ArrayList<ChapterListRsp_VolumnInfo> list2 = src.getVolumnInfoList();
		if(list1 != null && list1.size() > 0 && list2 != null && list2.size() > 0)
		{
			//当目录最后一章和新增的目录中的第一章在同一卷时，把这一卷的章节list合并。
			ChapterListRsp_VolumnInfo oldLastVolume = list1.get(list1.size() - 1);
			String oldLastVolumeName = oldLastVolume.getVolumnName();
			
			ChapterListRsp_VolumnInfo volume = list2.get(0);
			String volumeName = volume.getVolumnName();
			
			NLog.i("", "zxc joinChapterList() oldLastVolumeName = " + oldLastVolumeName + " volumeName = " + volumeName);
			if(volumeName != null && volumeName.equals(oldLastVolumeName))
			{
				oldLastVolume.getChapterInfoList().addAll(volume.getChapterInfoList());
				// Removing it keeps the merged volume from being appended a second time below.
				list2.remove(volume);
			}
		}
		
		//合并新的卷列表
		if(list2 != null && list2.size() > 0)
		{
			list1.addAll(list2);
		}
	}
	
	/**
	 * arg1 carries the reply status and is turned into a string, so "0" means success and "7071"
	 * shows the disconnect dialog.
	 */
	private Handler mRequestHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if(!mCleared)
			{
				processGetChapterList(String.valueOf(msg.arg1), msg.what, msg.obj);
			}
		}
	};
	
	/**
	 * Same as mRequestHandler, but routes replies to the remain list.
	 */
	private Handler mRemainChapterHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if(!mCleared)
			{
				processRemainChapterList(String.valueOf(msg.arg1), msg.what, msg.obj);
			}
		}
	};
	
	/**
	 * Handles one page of a full load, then either requests the next page or finishes.
	 */
	final void processGetChapterList(String responseCode, int responseType, Object result)
	{
		NLog.i("", "zxc processGetChapterList status = " + responseCode);
		try
		{
			if (null != responseCode && responseCode.equals("0"))
			{
				ChapterListRsp chapterListRsp = (ChapterListRsp)result;
				int chapterCount = caculateChapterCount(chapterListRsp);
				
				// The first page becomes the main list; later pages are merged into it.
				if(mChapterListRsp == null)
				{
					mChapterListRsp = chapterListRsp;
					mLoadedCount = chapterCount;
				}
				else
				{
					mLoadedCount += chapterCount;
					joinChapterList(mChapterListRsp, chapterListRsp);
				}
				
				mTotalCount = mChapterListRsp.getTotalRecordCount();
				// Paging stops when the count reaches the total or a page has no chapters, and
				// mLoadedCount is set to the total. Example: with a total of 500, a first page of
				// 200 requests start 201, count 300; a second page of 300 reaches 500 and ends. If
				// that second page were empty, mLoadedCount would still become 500, and the
				// recount of 200 in the cache thread would delete the cache.
				if(mLoadedCount >= mTotalCount || chapterCount <= 0)
				{
					mLoadedCount = mTotalCount;
					mChapterListRsp.setDownloadRecordCount(mLoadedCount);
				}
				else
				{
					sendGetChapterListRequest(mLoadedCount + 1, mTotalCount - mLoadedCount);
					// Loading stays flagged, and the callback hears nothing until the last page
					// arrives.
					return;
				}
				
				isChapterListLoading = false;
				isChapterListLoaded = true;
				Message msg = new Message();
				msg.what = LOAD_SUCCESS;
				msg.obj = mChapterListRsp;
				msg.arg1 = LOAD_ALL_CHAPTER;
				mChapterHandler.sendMessage(msg);
				
				new Thread()
				{
					public void run()
					{
						if(caculateChapterCount(mChapterListRsp) != mLoadedCount)
						{
							ChapterListCache.getInstance().deleteChapterListCache(mContentId);
						}
						else
						{
							ChapterListCache.getInstance().cacheChapterList(mChapterListRsp, mContentId);
						}
					}
				}.start();
			}
			else if(null != responseCode && "7071".equals(responseCode))
			{
				//如果已经在显示对话框，则不要再显示了
				if(ErrorDialog.isDisconnectDialogShowing(mContext)){
					return;
				}
				// Choosing refresh resumes paging where it stopped, or from the start when no page
				// has arrived; declining clears the list and reports failure with a null code.
				ErrorDialog errorDlg = new ErrorDialog(mContext);
				errorDlg.showDisconnectDialog(true, responseCode, new ErrorDialogCallback(){

					@Override
					public void resendRequest(boolean refresh) { 
						if(refresh){
							if(mChapterListRsp == null)
							{
								sendGetChapterListRequest(-1, 20000);
							}
							else
							{
								sendGetChapterListRequest(mLoadedCount + 1, mTotalCount - mLoadedCount);
							}
						}
						else{
							isChapterListLoading = false;
							isChapterListLoaded = false;
							mChapterListRsp = null;
							Message msg = new Message();
							msg.what = LOAD_FAILED;
							msg.arg1 = LOAD_ALL_CHAPTER;
							msg.obj = null;
							mChapterHandler.sendMessage(msg);
						}
					}});
			}
			else
			{
				// Any other status throws away pages already merged and passes the status to the
				// callback.
				isChapterListLoading = false;
				isChapterListLoaded = false;
				mChapterListRsp = null;
				Message msg = new Message();
				msg.what = LOAD_FAILED;
				msg.arg1 = LOAD_ALL_CHAPTER;
				msg.obj = responseCode;
				mChapterHandler.sendMessage(msg);
			}
		}
		catch(Exception e)
		{
			// An exception, such as a result that is not a ChapterListRsp, is only logged: no
			// callback fires and the loading flags keep their values.
			e.printStackTrace();
		}
	}
	
	/**
	 * Same paging as the main list, but the pages go into mRemainChapterListRsp and are reported
	 * under load source 5. They reach the main list only through saveRemainChapterList.
	 */
	final void processRemainChapterList(String responseCode, int responseType, Object result)
	{
		NLog.i("", "zxc processRemainChapterList()");
		try
		{
			if (null != responseCode && responseCode.equals("0"))
			{
				ChapterListRsp chapterListRsp = (ChapterListRsp)result;
				int chapterCount = caculateChapterCount(chapterListRsp);
				if(mRemainChapterListRsp == null)
				{
					mRemainChapterListRsp = chapterListRsp;
					mRemainLoadedCount = chapterCount;
					// A first page with no chapters means nothing is new, so success is reported
					// with no list and nothing is held.
					if (chapterCount <= 0)
					{
						isRemainChapterLoading = false;
						isRemainChapterLoaded = true;
						mRemainChapterListRsp = null;
						Message msg = new Message();
						msg.what = LOAD_SUCCESS;
						msg.arg1 = LOAD_REMAIN_CHAPTER;
						mChapterHandler.sendMessage(msg);
						return;
					}
				}
				else
				{
					mRemainLoadedCount += chapterCount;
					joinChapterList(mRemainChapterListRsp, chapterListRsp);
				}
				
				int totalCount = mRemainChapterListRsp.getTotalRecordCount();
				// Progress counts main and remain chapters together. Example: 150 loaded, a total
				// of 180 and a page of 20 give 170, so the next request starts at 171 and asks for
				// 10.
				int loadedCount = mRemainLoadedCount + mLoadedCount;
				if(loadedCount >= totalCount || chapterCount <= 0)
				{
					// Clamped so that saving brings mLoadedCount to exactly the total.
					mRemainLoadedCount = totalCount - mLoadedCount;
				}
				else
				{
					sendGetRemainChapterList(loadedCount + 1, totalCount - loadedCount);
					return;
				}
				
				isRemainChapterLoading = false;
				isRemainChapterLoaded = true;
				Message msg = new Message();
				msg.obj = mRemainChapterListRsp;
				msg.what = LOAD_SUCCESS;
				msg.arg1 = LOAD_REMAIN_CHAPTER;
				mChapterHandler.sendMessage(msg);
			}
			else if(null != responseCode && "7071".equals(responseCode))
			{
				//如果已经在显示对话框，则不要再显示了
				if(ErrorDialog.isDisconnectDialogShowing(mContext)){
					return;
				}
				ErrorDialog errorDlg = new ErrorDialog(mContext);
				errorDlg.showDisconnectDialog(true, responseCode, new ErrorDialogCallback(){

					@Override
					public void resendRequest(boolean refresh) { 
						if(refresh){
							if(mRemainChapterListRsp == null)
							{
								sendGetRemainChapterList(mIsLoadMoreAction);
							}
							else
							{
								// Resumes from the combined count, the same way as the paging step
								// above.
								int totalCount = mRemainChapterListRsp.getTotalRecordCount();
								int loadedCount = mRemainLoadedCount + mLoadedCount;
								sendGetRemainChapterList(loadedCount + 1, totalCount - loadedCount);
							}
							
						}
						else{
							isRemainChapterLoading = false;
							isRemainChapterLoaded = false;
							mRemainChapterListRsp = null;
							Message msg = new Message();
							msg.what = LOAD_FAILED;
							msg.arg1 = LOAD_REMAIN_CHAPTER;
							msg.obj = null;
							mChapterHandler.sendMessage(msg);
						}
					}});
			}
			else
			{
				isRemainChapterLoading = false;
				isRemainChapterLoaded = false;
				mRemainChapterListRsp = null;
				Message msg = new Message();
				msg.what = LOAD_FAILED;
				msg.arg1 = LOAD_REMAIN_CHAPTER;
				msg.obj = responseCode;
				mChapterHandler.sendMessage(msg);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	final void sendGetChapterListRequest(int start, int count)
	{
		NLog.i("", "zxc sendGetChapterListRequest() mContentId = " + mContentId);
		
		isChapterListLoading = true;
		isChapterListLoaded = false;

		// Each call builds a new presenter whose replies go to mRequestHandler; mPresenter keeps
		// only the latest one.
		mPresenter = new GetChapterListPresenter(mContext, mRequestHandler, mContentId);

		Bundle bundle = new Bundle();
		bundle.putString("contentId", mContentId);
		bundle.putInt("start", start);
		bundle.putInt("count", count);
		mPresenter.sendRequest(bundle);
	}
	
	final void sendGetRemainChapterList(int start, int count)
	{
		NLog.i("", "zxc sendGetRemainChapterList()");
		isRemainChapterLoading = true;
		isRemainChapterLoaded = false;

		// Replies go to mRemainChapterHandler, so they feed the held remain list rather than the
		// main one.
		mPresenter = new GetChapterListPresenter(mContext, mRemainChapterHandler, mContentId);

		Bundle bundle = new Bundle();
		bundle.putString("contentId", mContentId);
		bundle.putInt("start", start);
		bundle.putInt("count", count);
		mPresenter.sendRequest(bundle);
	}
	
	private void startGetMebChapterList(final MebService service)
	{
		Message msg = new Message();
		msg.what = LOAD_START;
		msg.arg1 = LOAD_MEB_CHAPTER;
		mChapterHandler.sendMessage(msg);

		new Thread(){
			public void run(){
				NLog.i("", "zxc read from meb start!");
				ChapterListRsp chapterListRsp = null;
				try {
					// The service returns two elements: the Chapter list at index 0 and an Integer
					// total at index 1. Any other size, or a null result, leaves the response null
					// and reports failure.
					Vector<Object> bookChapterList = service.getChapterList();
					if(bookChapterList != null && bookChapterList.size() == 2)
					{
						chapterListRsp = new ChapterListRsp();
						chapterListRsp.setTotalRecordCount((Integer) bookChapterList.elementAt(1));

						List<Chapter> bookChapters = (List<Chapter>)bookChapterList.elementAt(0);
						int chapterCount = bookChapters.size();
						
						ChapterListRsp_VolumnInfo volumnPartptr = new ChapterListRsp_VolumnInfo();
						String volumeName = null;
						for(int i = 0; i < chapterCount; i++)
						{
							ChapterListRsp_ChapterInfo chapterinfoptr = new ChapterListRsp_ChapterInfo();
							chapterinfoptr.setChapterID(bookChapters.get(i).chapterId);
							chapterinfoptr.setChapterName(bookChapters.get(i).chapterName);
							chapterinfoptr.setType(100);
							
							if(volumeName == null)
							{
								volumeName = bookChapters.get(i).volumnID;
							}
							
							// Consecutive chapters with the same volume id, compared ignoring
							// case, form one volume named after its last chapter. Example: ids A,
							// A, B give volume A with 2 chapters and volume B with 1.
							if(! bookChapters.get(i).volumnID.equalsIgnoreCase(volumeName))
							{
								volumeName = bookChapters.get(i).volumnID;
								volumnPartptr.setVolumnName(bookChapters.get(i - 1).volumnName);
								chapterListRsp.addVolumnInfo(volumnPartptr);
								volumnPartptr = new ChapterListRsp_VolumnInfo();
							}
							volumnPartptr.addChapterInfo(chapterinfoptr);
							
						}
						volumnPartptr.setVolumnName(bookChapters.get(chapterCount - 1).volumnName);
						chapterListRsp.addVolumnInfo(volumnPartptr);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Set from this background thread; the flags and counts below are also written
				// here before the success message is posted.
				mChapterListRsp = chapterListRsp;
				if(mChapterListRsp != null)
				{
					NLog.i("", "zxc read from meb success!");
					isChapterListLoaded = true;
					isChapterListLoading = false;
					mLoadedCount = caculateChapterCount(mChapterListRsp);
					// The total is the number of chapters counted, so a service list counts as
					// fully loaded.
					mTotalCount = mLoadedCount;
					Message msg = new Message();
					msg.what = LOAD_SUCCESS;
					msg.obj = mChapterListRsp;
					msg.arg1 = LOAD_MEB_CHAPTER;
					mChapterHandler.sendMessage(msg);
				}
				else
				{
					Message msg = new Message();
					msg.what = LOAD_FAILED;
					msg.arg1 = LOAD_MEB_CHAPTER;
					mChapterHandler.sendMessage(msg);
				}				
			}
		}.start();
	}
	
	private void startGetOnlineChapterList()
	{
		Message msg = new Message();
		msg.what = LOAD_START;
		msg.arg1 = LOAD_ALL_CHAPTER;
		mChapterHandler.sendMessage(msg);
		new Thread(){
			public void run(){
				NLog.i("", "zxc read from cache start!");
				mChapterListRsp = ChapterListCache.getInstance().getChapterList(mContentId);
				
				int totalCount = 0;
				int loadedCount = 0;
				if(mChapterListRsp != null)
				{
					totalCount = mChapterListRsp.getTotalRecordCount();
					loadedCount = mChapterListRsp.getDownloadRecordCount();
					int chapterCount = caculateChapterCount(mChapterListRsp);
					
					// A cached list is used only if its recount is not zero and equals its stored
					// download count; otherwise the cache entry is removed.
					if(chapterCount != loadedCount || chapterCount == 0)
					{
						ChapterListCache.getInstance().deleteChapterListCache(mContentId);
						mChapterListRsp = null;
						loadedCount = 0;
						totalCount = 0;
					}
				}
				
				if(mChapterListRsp != null)
				{
					NLog.i("", "zxc read from cache success!");
					isChapterListLoaded = true;
					isChapterListLoading = false;
					mTotalCount = totalCount;
					mLoadedCount = loadedCount;
					
					Message success = new Message();
					success.what = LOAD_SUCCESS;
					success.obj = mChapterListRsp;
					success.arg1 = LOAD_ALL_CHAPTER;
					mChapterHandler.sendMessage(success);
				}
				else
				{
					NLog.i("", "zxc read from cache failed!");
					// Without a network the load fails with no response code; with one, a first
					// request starts at -1 and asks for up to 20000.
					if(NetState.getInstance().isNetWorkConnected()){
						sendGetChapterListRequest(-1, 20000);
					}
					else{
						Message fail = new Message();
						fail.what = LOAD_FAILED;
						fail.arg1 = LOAD_ALL_CHAPTER;
						mChapterHandler.sendMessage(fail);
					}
				}
			}
		}.start();
	}	

}
