/*
 * Loads a book's chapter list for one content ID and reports each result to a
 * ChapterListGetterCallBack. startGetOnlineChapterList first tries ChapterListCache on a worker
 * thread and otherwise pages the list from the server through GetChapterListPresenter. There are
 * three request flows, each with its own Handler and process method: the initial load, the
 * remaining chapters, and a full refresh. Remaining chapters are held apart until
 * saveRemainChapterList merges them. A refresh is built in separate fields and swapped in only
 * when complete, and while mIsFreshing is set, remaining-chapter results are dropped. All outcomes
 * reach the callback through mChapterHandler, which goes silent once clear() sets mCleared.
 */
package com.obletec.bplusc.reader.book.chapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.ErrorDialogCallback;
import com.obletec.bplusc.presenter.GetChapterListPresenter;
import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp_VolumnInfo;
import com.obletec.bplusc.util.NLog;

import java.util.ArrayList;

public class BookChapterListGetter implements ChapterListGetterInterface{
	
	int mTotalCount = 0;				/* 总章节数 */
	int mLoadedCount = -2; //-2:表示章节列表没有初始化
	boolean isChapterListLoaded = false;
	/**
	 * Number of chapters held in mRemainChapterListRsp that are not yet merged into
	 * mChapterListRsp.
	 */
	int mRemainLoadedCount = 0;
	boolean isChapterListLoading = false;
	/**
	 * Set by clear(); every handler checks it first and drops the message, so no request result or
	 * callback runs afterwards.
	 */
	boolean mCleared = false;
	boolean isRemainChapterLoading = false;
	boolean isRemainChapterLoaded = false;
	/**
	 * True when the remaining-chapter fetch was started by the caller rather than automatically
	 * after a partial load. It decides whether an offline request fails at once and whether a
	 * running refresh is cancelled.
	 */
	boolean mIsLoadMoreAction = false;
	int mRefreshTotalCount = 0;			/* 获取章节列表时使用的临时变量, 表示刷新章节列表后的总章节数 */
	/**
	 * The mRefresh fields accumulate the refreshed list page by page, so mChapterListRsp stays
	 * usable until the refresh completes.
	 */
	int mRefreshLoadedCount = -2;
	boolean mIsFreshing = false;
	
	String mContentId = null;
	/**
	 * The list handed to the callback and cached; only saveRemainChapterList and a finished
	 * refresh grow or replace it after the first load.
	 */
	ChapterListRsp mChapterListRsp = null;
	/**
	 * Remaining chapters accumulated across pages, starting after mLoadedCount.
	 */
	ChapterListRsp mRemainChapterListRsp = null;
	ChapterListRsp mRefreshChapterListRsp = null;
	
	ChapterListGetterCallBack mCallBack;

	/**
	 * Only the most recent request's presenter is kept, since each send method overwrites it, so
	 * destroy() can reach only the latest request.
	 */
	private GetChapterListPresenter mPresenter;	/*关联的请求presenter*/
	private Context mContext;

	/**
	 * 构造方法
	 * @param context	上下文
	 * @param contentId	内容ID
	 * @param callback	回调
	 */
	public BookChapterListGetter(Context context, String contentId,
			ChapterListGetterCallBack callback) {
		mContentId = contentId;
		mCallBack = callback;
		isChapterListLoaded = false;
		isChapterListLoading = false;
		mCleared = false;
		mContext = context;
	}
	
	/**
	 * Sums chapter counts over all volumes, skipping volumes with no chapter list; for volumes of
	 * 3, null and 5 chapters it returns 8. A null response or volume list counts as 0.
	 */
	final int caculateChapterCount(ChapterListRsp rsp)
	{
		int count = 0;
		if(null == rsp) {
			return count;
		}
		
		ArrayList<ChapterListRsp_VolumnInfo> volumeList = rsp.getVolumnInfoList();
		if (null == volumeList) {
			return count;
		}

		for (ChapterListRsp_VolumnInfo vol : volumeList) {
			ArrayList<?> chapterList = vol.getChapterInfoList();
			if(null == chapterList) {
				continue;
			}
			count += chapterList.size();
		}
		
		return count;
	}
	
	/**
	 * Appends lastRsp onto oldLastRsp in place, taking the newer total and latest chapter. When a
	 * page boundary splits a volume, the first incoming volume has the same name as the last
	 * stored one, so its chapters are added to that volume instead of creating a duplicate volume.
	 */
	private void joinChapterList(ChapterListRsp oldLastRsp,
				ChapterListRsp lastRsp) {
		if (null == oldLastRsp || null == lastRsp) {
			return;
		}
	
		NLog.i("", "zxc joinChapterList()");
		
		oldLastRsp.setTotalRecordCount(lastRsp.getTotalRecordCount());
		oldLastRsp.setLastestChapter(lastRsp.getLastestChapter());
		
		ArrayList<ChapterListRsp_VolumnInfo> oldLastVolList = oldLastRsp.getVolumnInfoList();
		ArrayList<ChapterListRsp_VolumnInfo> lastVolList = lastRsp.getVolumnInfoList();
	
		if (null !=  oldLastVolList && oldLastVolList.size() > 0
				&& null != lastVolList && lastVolList.size() > 0) {
			ChapterListRsp_VolumnInfo oldLastVol = oldLastVolList.get(oldLastVolList.size() - 1);
			String oldLastVolumeName = oldLastVol.getVolumnName();
			
			ChapterListRsp_VolumnInfo lastVol = lastVolList.get(0);
			String volumeName = lastVol.getVolumnName();
			NLog.i("", "zxc joinChapterList() oldLastVolumeName = " + oldLastVolumeName + " volumeName = " + volumeName);
			
			if(null != volumeName && volumeName.equals(oldLastVolumeName)) {
				oldLastVol.getChapterInfoList().addAll(lastVol.getChapterInfoList());
				// The merged volume is removed from the incoming list, which changes lastRsp, so
				// that the addAll below appends only the volumes that follow it.
				lastVolList.remove(lastVol);
			}
		}
		
		if(null != lastVolList && lastVolList.size() > 0) {
			oldLastVolList.addAll(lastVolList);
		}
	}

	final void processGetChapterList(String status, int cmd, Object obj) {
		NLog.i("", "zxc processGetChapterList status = " + status);
		try {
			if (null != status && status.equals("0")) {
				// Status "0" is success: the first page becomes the list, and later pages are
				// added to the count and merged into it.
				ChapterListRsp rsp = (ChapterListRsp) obj;
				
				int chapterCount = caculateChapterCount(rsp);
				if(null == mChapterListRsp) {
					mChapterListRsp = rsp;
					mLoadedCount = chapterCount;
				} else {
					mLoadedCount = mLoadedCount + chapterCount;
					joinChapterList(mChapterListRsp, rsp);
				}
				mTotalCount = mChapterListRsp.getTotalRecordCount();

				// Partial loads continue automatically from mLoadedCount + 1. For example, total
				// 350 and a first page of 100 request start 101 with count 20000. An empty page
				// stops paging so a stale total cannot loop.
				if(mLoadedCount < mTotalCount && chapterCount > 0) {
					sendGetRemainChapterList(false);
				}
				
				mChapterListRsp.setDownloadRecordCount(mLoadedCount);

				isChapterListLoading = false;
				isChapterListLoaded = true;
				// Success is reported before the remaining chapters arrive. Those are held apart
				// until saveRemainChapterList merges them.
				sendChapterHandlerMessage(LOAD_SUCCESS, LOAD_ALL_CHAPTER, mChapterListRsp);
				
				// 将获取的章节列表缓存起来
				new Thread() {
					public void run() {
						ChapterListCache.getInstance().cacheChapterList(mChapterListRsp, mContentId);
					}
				}.start();
			} else if (null != status && status.equals("7071")) {
				if (!ErrorDialog.isDisconnectDialogShowing(mContext)) {
					// Status "7071" shows the disconnect dialog unless one is already showing.
					// When reconnected, the request is resent from the start if nothing is loaded,
					// otherwise from the chapter after the last one loaded.
					new ErrorDialog(mContext).showDisconnectDialog(true, status, new ErrorDialogCallback() {
						@Override
						public void resendRequest(boolean isConnected) {
							NLog.i("", "zxc ErrorDialog isConnected = " + isConnected);
							if (isConnected) {
								if(null == mChapterListRsp) {
									sendGetChapterListRequest(-1, 20000);//表示章节列表没有初始化
								} else {
									sendGetChapterListRequest((mLoadedCount + 1), (mTotalCount - mLoadedCount));
								}
							} else {
								isChapterListLoading = false;
								isChapterListLoaded = false;
								mChapterListRsp = null;
								sendChapterHandlerMessage(LOAD_FAILED, LOAD_ALL_CHAPTER, null);
		
								NLog.i("", "zxc ErrorDialog isConnected false processGetChapterList failed");
							}
						}
					});
				}
			} else {
				isChapterListLoading = false;
				isChapterListLoaded = false;
				mChapterListRsp = null;
				sendChapterHandlerMessage(LOAD_FAILED, LOAD_ALL_CHAPTER, status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 获取章节列表请求的回调 */
	final void processRefreshChapterList(String status, int cmd, Object obj) {
		
		// A response that arrives after cancelFreshing or another cancel path only clears the
		// refresh fields, so the shown list is untouched.
		if(!mIsFreshing) {
			//刷新任务已经cancel了。
			mRefreshChapterListRsp = null;
			mRefreshTotalCount = 0;
			mRefreshLoadedCount = 0;
			return;
		}
		
		NLog.i("", "zxc processRefreshChapterList status = " + status);
		try {
			if (null != status && status.equals("0")) {
				
				ChapterListRsp rsp = (ChapterListRsp) obj;
				
				int chapterCount = caculateChapterCount(rsp);
				if(null == mRefreshChapterListRsp) {
					mRefreshChapterListRsp = rsp;
					mRefreshLoadedCount = chapterCount;
				} else {
					mRefreshLoadedCount += chapterCount;
					joinChapterList(mRefreshChapterListRsp, rsp);
				}
				
				mRefreshTotalCount = mRefreshChapterListRsp.getTotalRecordCount();

				/* 如果本次请求的章节数为0表示已经没有新的章节了。*/
				if (mRefreshLoadedCount < mRefreshTotalCount && chapterCount > 0) {
					// Refresh pages continue like the initial load, from mRefreshLoadedCount + 1
					// for the remaining gap.
					sendRefreshChapterList((mRefreshLoadedCount + 1), (mRefreshTotalCount - mRefreshLoadedCount));
				} else {
					// The loaded count is forced to the total even when an empty page ended early.
					// For example, 480 received of 500 becomes 500, the cache check below then
					// finds 480 != 500, and the cache is deleted rather than stored.
					mRefreshLoadedCount = mRefreshTotalCount;
					mRefreshChapterListRsp.setDownloadRecordCount(mRefreshLoadedCount);

					mIsFreshing = false;
					// Only a complete refresh replaces the shown list and its counts, and only
					// then is success reported with REFRESH_CHAPTER.
					mChapterListRsp = mRefreshChapterListRsp;
					isChapterListLoading = false;
					isChapterListLoaded = true;
					mTotalCount = mRefreshTotalCount;
					mLoadedCount = mRefreshLoadedCount;

					sendChapterHandlerMessage(LOAD_SUCCESS, REFRESH_CHAPTER, mChapterListRsp);
					mRefreshChapterListRsp = null;
					mRefreshLoadedCount = 0;
					mRefreshLoadedCount = 0;
					
					// 将获取的章节列表缓存起来
					new Thread() {
						public void run() {
							/* 缓存前, 如果现在保存的章节的个数与已加载的个数不一致, 则删除本地缓存 */
							if(caculateChapterCount(mChapterListRsp) != mLoadedCount) {
								ChapterListCache.getInstance().deleteChapterListCache(mContentId);
							} else {
								ChapterListCache.getInstance().cacheChapterList(mChapterListRsp, mContentId);
							}
						};
					}.start();
				}
			} else if (null != status && status.equals("7071")) {
							
				if (!ErrorDialog.isDisconnectDialogShowing(mContext)) {
					new ErrorDialog(mContext).showDisconnectDialog(true, status, new ErrorDialogCallback() {
						@Override
						public void resendRequest(boolean isConnected) {
							if(!mIsFreshing) {
								//刷新任务已经cancel了。
								mRefreshChapterListRsp = null;
								mRefreshTotalCount = 0;
								mRefreshLoadedCount = 0;
								return;
							} 
							
							if (isConnected) {
								if(null == mRefreshChapterListRsp) {
									sendRefreshChapterList(-1, 20000);//表示章节列表没有初始化
								} else {
										sendRefreshChapterList((mRefreshLoadedCount + 1),
											(mRefreshTotalCount - mRefreshLoadedCount));
								}
							} else {
								mIsFreshing = false;
								mRefreshChapterListRsp = null;
								mRefreshTotalCount = 0;
								mRefreshLoadedCount = 0;
								sendChapterHandlerMessage(LOAD_FAILED, REFRESH_CHAPTER, null);
							}
						}
					});
				}

			} else {
				mIsFreshing = false;
				mRefreshChapterListRsp = null;
				mRefreshTotalCount = 0;
				mRefreshLoadedCount = 0;
				sendChapterHandlerMessage(LOAD_FAILED, REFRESH_CHAPTER, status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* 获取后面章节列表请求的回调 */
	final void processRemainChapterList(String status, int cmd, Object obj) {
		// A refresh in progress will replace the whole list, so remaining-chapter results are
		// discarded and the remain state is reset.
		if(mIsFreshing) {
			//正在刷新，放弃后面章节的获取
			isRemainChapterLoading = false;
			isRemainChapterLoaded = false;
			mRemainChapterListRsp = null;
			mRemainLoadedCount = 0;
			return;
		}
		
		NLog.i("", "zxc processRemainChapterList()");
		try {
			if (null != status && status.equals("0")) {
				ChapterListRsp rsp = (ChapterListRsp) obj;
				int chapterCount= caculateChapterCount(rsp);
				if (null == mRemainChapterListRsp) {
					mRemainChapterListRsp = rsp;
					mRemainLoadedCount = chapterCount;
					// An empty first page means nothing follows, so success is reported with a
					// null list and nothing is held for saveRemainChapterList.
					if(0 >= chapterCount) {
						//章节列表数据个数为0，回调数据方通知已经没有后面数据了
						isRemainChapterLoading = false;
						isRemainChapterLoaded = true;
						mRemainChapterListRsp = null;
						sendChapterHandlerMessage(LOAD_SUCCESS, LOAD_REMAIN_CHAPTER, null);
						return;
					}
				} else {
					mRemainLoadedCount += chapterCount;
					joinChapterList(mRemainChapterListRsp, rsp);
				}
				
				int total = mRemainChapterListRsp.getTotalRecordCount();
				// Progress counts both the chapters already merged and those held here. For
				// example, with mLoadedCount 100, total 350 and a page of 200, rate is 300 and the
				// next request is start 301, count 50.
				int rate = mRemainLoadedCount + mLoadedCount;
				
				if (rate < total && chapterCount > 0) { //server返回的章节个数为0，表示已经把所有的数据回调给接收方
					sendGetRemainChapterList((rate + 1), (total - rate));
				} else {
					// When paging stops, the held count is set to total - mLoadedCount, 250 in the
					// example, so that saveRemainChapterList makes mLoadedCount equal to the
					// total.
					mRemainLoadedCount = total - mLoadedCount;
					isRemainChapterLoading = false;
					isRemainChapterLoaded = true;
					sendChapterHandlerMessage(LOAD_SUCCESS, LOAD_REMAIN_CHAPTER, mRemainChapterListRsp);
				}
			} else if (null != status && status.equals("7071")) {	/* 网络断开导致请求失败的提示框 */
				
				if (!ErrorDialog.isDisconnectDialogShowing(mContext)) {
					new ErrorDialog(mContext).showDisconnectDialog(true, status, new ErrorDialogCallback() {
						@Override
						public void resendRequest(boolean isConnected) {
							if(mIsFreshing) {
								//正在刷新，放弃后面章节的获取
								isRemainChapterLoading = false;
								isRemainChapterLoaded = false;
								mRemainChapterListRsp = null;
								mRemainLoadedCount = 0;
								return;
							}
							if (isConnected) {
								if(null == mRemainChapterListRsp) {
									// A retry with nothing held yet restarts the remain fetch,
									// keeping the original load-more flag.
									sendGetRemainChapterList(mIsLoadMoreAction);
								} else {
									int total = mRemainChapterListRsp.getTotalRecordCount();
									int rate = mRemainLoadedCount + mLoadedCount;
									sendGetRemainChapterList((rate + 1), (total - rate));
								}
							} else {
								isRemainChapterLoading = false;
								isRemainChapterLoaded = false;
								mRemainChapterListRsp = null;

								sendChapterHandlerMessage(LOAD_FAILED, LOAD_REMAIN_CHAPTER, null);
							}
						}
					});
				}
			} else {
				isRemainChapterLoading = false;
				isRemainChapterLoaded = false;
				mRemainChapterListRsp = null;

				sendChapterHandlerMessage(LOAD_FAILED, LOAD_REMAIN_CHAPTER, status);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts a result to mChapterHandler: what carries LOAD_SUCCESS, LOAD_FAILED or LOAD_START, and
	 * arg1 names the flow. This lets worker threads and request callbacks reach the callback on
	 * the handler's thread.
	 */
	final void sendChapterHandlerMessage(int i, int cmd, Object obj) {
		Message message = new Message();
		message.what = i;
		message.arg1 = cmd;
		message.obj = obj;
		mChapterHandler.sendMessage(message);
	}
	
	/* 章节列表获取完成后的回调 */
	private Handler mChapterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// Success passes obj only if it is a ChapterListRsp, otherwise null. Failure casts obj
			// to String, so failed messages carry a status string or null. Any other what value
			// falls to default and is dropped.
			if (mCleared) {
				return;
			}

			int cmd = msg.arg1;

			switch (msg.what) {
			case LOAD_SUCCESS:
				if (null != mCallBack) {
					ChapterListRsp rsp = (null != msg.obj && (msg.obj instanceof ChapterListRsp)) ?
								(ChapterListRsp) msg.obj : null;
					mCallBack.onLoadSuccess(rsp, cmd);
				}
				break;
			case LOAD_FAILED:
				if (null != mCallBack) {
					String status = (null != msg.obj) ? (String) msg.obj : null;
					mCallBack.onLoadFail(status, cmd);
				}
				break;
			default:
				break;
			}
		}
	};

	/* 从服务器获取章节列表的回调 */
	private Handler mRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (!mCleared) {
				// The presenter's status arrives as an int in arg1 and is turned into a String for
				// the "0" and "7071" comparisons.
				processGetChapterList(String.valueOf(msg.arg1), msg.what, msg.obj);
			}
		}
	};
	
	/* 从服务器获取后面章节列表的回调 */
	private Handler mRemainChapterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (!mCleared) {
				processRemainChapterList(String.valueOf(msg.arg1), msg.what, msg.obj);
			}
		}
	};

	/* 获取刷新章节列表的回调 */
	private Handler mRefreshChapterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (!mCleared) {
				processRefreshChapterList(String.valueOf(msg.arg1), msg.what, msg.obj);
			}
		}
	};
	
	/**
	 * Marks the initial load as in progress and sends a page request whose results go to
	 * mRequestHandler and then processGetChapterList.
	 */
	final void sendGetChapterListRequest(int start, int count) {
		
		NLog.i("", "zxc sendGetChapterListRequest() mContentId = " + mContentId);
		isChapterListLoading = true;
		isChapterListLoaded = false;
		mPresenter = new GetChapterListPresenter(mContext, mRequestHandler, mContentId);
		Bundle params = new Bundle();
		params.putString("contentId", mContentId);
		params.putInt("start", start);
		params.putInt("count", count);
		mPresenter.sendRequest(params);		
		return;
	}
	
	/**
	 * 拉取章节列表剩余数据
	 */
	final void sendGetRemainChapterList(int start, int count)
	{
		// Like the initial request, but results go to mRemainChapterHandler, so pages accumulate
		// in mRemainChapterListRsp instead of mChapterListRsp.
		NLog.i("", "zxc sendGetRemainChapterList()");
		isRemainChapterLoading = true;
		isRemainChapterLoaded = false;
		mPresenter = new GetChapterListPresenter(mContext, mRemainChapterHandler, mContentId);
		Bundle params = new Bundle();
		params.putString("contentId", mContentId);
		params.putInt("start", start);
		params.putInt("count", count);
		mPresenter.sendRequest(params);		
	}
	
	/**
	 * Starts a refresh from empty refresh state. The current presenter is destroyed first so its
	 * pending request is abandoned before the refresh request replaces it.
	 */
	private void sendRefreshChapterList() {
		
		NLog.i("", "zxc sendGetChapterListRequest() mContentId = " + mContentId);
		mRefreshChapterListRsp = null;
		mRefreshTotalCount = 0;
		mRefreshLoadedCount = 0;
		mIsFreshing = true;
		
		if (null != mPresenter) {
			mPresenter.destory();
			mPresenter = null;
		}

		sendRefreshChapterList(-1, 20000);
	}

	/**
	 * Each refresh page uses a new presenter bound to mRefreshChapterHandler, so its results reach
	 * processRefreshChapterList.
	 */
	final void sendRefreshChapterList(int start, int count) {
		
		NLog.i("", "zxc sendRefreshChapterList() mContentId = " + mContentId);
		mPresenter = new GetChapterListPresenter(mContext, mRefreshChapterHandler, mContentId);
		Bundle params = new Bundle();
		params.putString("contentId", mContentId);
		params.putInt("start", start);
		params.putInt("count", count);
		mPresenter.sendRequest(params);
	}
	
	/**
	 * Posts LOAD_START, then reads the cache on a worker thread so disk access stays off the
	 * caller's thread.
	 */
	private void startGetOnlineChapterList() {

	    this.sendChapterHandlerMessage(LOAD_START, LOAD_ALL_CHAPTER, null);

		new Thread() {

			public void run() {

				NLog.i("", "zxc read from cache start!");

				// 先试图从本地缓存中读取章节列表
				mChapterListRsp = ChapterListCache.getInstance().getChapterList(mContentId);
				
				int alltotal = 0;
				int alldownload = 0;
				
				if(null != mChapterListRsp) {
					alltotal = mChapterListRsp.getTotalRecordCount();
					alldownload = mChapterListRsp.getDownloadRecordCount();
					
					int count = caculateChapterCount(mChapterListRsp);
					// A cached list is used only if it is non-empty and its real chapter count
					// matches its stored download count. Otherwise the cache entry is deleted and
					// the list is fetched again.
					if(count != alldownload || 0 == count) {
						ChapterListCache.getInstance().deleteChapterListCache(mContentId);
						mChapterListRsp = null;
						alltotal = 0;
						alldownload = 0;
					}
				} 
				
				if (null != mChapterListRsp){
					NLog.i("", "zxc read from cache success!");
					isChapterListLoaded = true;
					isChapterListLoading = false;
					mTotalCount = alltotal;
					mLoadedCount = alldownload;
				
					sendChapterHandlerMessage(LOAD_SUCCESS, LOAD_ALL_CHAPTER, mChapterListRsp);
					// A cached list that is shorter than its total goes on to fetch the rest
					// automatically.
					if (mLoadedCount < mTotalCount) {
						sendGetRemainChapterList(false);
					}
				} else {
					// 缓存中读取失败, 网络连接时发送请求读取章节列表
					NLog.i("", "zxc read from cache failed!");
					if(NetState.getInstance().isNetWorkConnected()) {
						// With no usable cache, the first server page asks for 100 chapters; the
						// rest follow through the remain flow.
						sendGetChapterListRequest(-1, 100);
					} else {
						sendChapterHandlerMessage(LOAD_FAILED, LOAD_ALL_CHAPTER, null);
					}
				}
			};
		}.start();
	}

	/**
	 * 取消正在进行的章节列表刷新
	 */
	@Override
	public void cancelFreshing() {
		// Acts only while refreshing. Destroying the presenter abandons the pending request, and
		// clearing mIsFreshing makes any late refresh response discard itself.
		if(mIsFreshing) {
			if (null != mPresenter) {
				mPresenter.destory();
				mPresenter = null;
			}
			mIsFreshing = false;
			mRefreshChapterListRsp = null;
			mRefreshTotalCount = 0;
			mRefreshLoadedCount = 0;
		}
	}
	
	/**
	 * 清理接口
	 * 不再需要时调用, 释放请求、回调和数据
	 */
	@Override
	public void clear() {
		// After this, every handler drops incoming messages and the callback is gone, so nothing
		// is reported.
		mCleared = true;
		mCallBack = null;
		mContentId = null;
		mChapterListRsp = null;
		mRemainChapterListRsp = null;
		if (null != mPresenter) {
			mPresenter.destory();
			mPresenter = null;
		}
	
		if (null != mPresenter) {
			mPresenter.destory();
			mPresenter = null;
		}
		
		if (null != mPresenter) {
			mPresenter.destory();
			mPresenter = null;
		}
	
		mRefreshChapterHandler = null;
		mRequestHandler = null;
		mRemainChapterHandler = null;
	}

	/**
	 * Starts the asynchronous load and returns null at once; the list arrives through the
	 * callback, and the arguments are not read.
	 */
	@Override
	public ChapterListRsp getChapterListRsp(boolean waitForChapterListLoaded,
			int limitCount, int timeoutMilliSecond) {

		startGetOnlineChapterList();
		return null;
	}

	public ChapterListRsp getChapterListRsp() {
		return mChapterListRsp;
	}

	public String getContentId() {
		return mContentId;
	}

	@Override
	public int getTotalRecordCount() {
		
		return mTotalCount;
	}

	@Override
	public boolean isChapterListLoaded() {
		return isChapterListLoaded;
	}

	@Override
	public boolean isChapterListLoading() {
		return isChapterListLoading;
	}

	@Override
	public boolean isFreshing() {
		return mIsFreshing;
	}

	@Override
	public boolean isLoadMoreAction() {
		return mIsLoadMoreAction;
	}

	@Override
	public boolean isRemainChapterLoaded() {
		return isRemainChapterLoaded;
	}

	@Override
	public boolean isRemainChapterLoading() {
		return isRemainChapterLoading;
	}

	/**
	 * A refresh abandons a caller-started remain fetch and its held chapters. Offline, it fails at
	 * once with REFRESH_CHAPTER.
	 */
	@Override
	public void refresh() {
		NLog.i("", "zxc refresh chapterlist!");
		if(mIsLoadMoreAction) {
			mIsLoadMoreAction = false;
			isRemainChapterLoading = false;
			isRemainChapterLoaded = false;
			mRemainChapterListRsp = null;
			mRemainLoadedCount = 0;
			
			if (null != mPresenter) {
				mPresenter.destory();
				mPresenter = null;
			}
		}
		
		if(NetState.getInstance().isNetWorkConnected()) {
			sendRefreshChapterList();
		} else {
			sendChapterHandlerMessage(LOAD_FAILED, REFRESH_CHAPTER, null);
		}
	}

	/**
	 * Merges the held remaining chapters into the shown list, adds their count to mLoadedCount,
	 * and recaches the list. The cache is deleted instead when the actual count disagrees with
	 * mLoadedCount. Without held chapters it just returns the current list.
	 */
	@Override
	public ChapterListRsp saveRemainChapterList() {
		
		if (null != mRemainChapterListRsp) {	
			joinChapterList(mChapterListRsp, mRemainChapterListRsp);
			
			mTotalCount = mChapterListRsp.getTotalRecordCount();
			mLoadedCount = mRemainLoadedCount + mLoadedCount;
			mChapterListRsp.setDownloadRecordCount(mLoadedCount);
		
			mRemainChapterListRsp = null;
			mRemainLoadedCount = 0;
			isRemainChapterLoaded = false;

			// 将获取的章节列表缓存起来
			new Thread() {
				public void run() {
					/* 缓存前, 如果现在保存的章节的个数与已加载的个数不一致, 则删除本地缓存 */
					if(caculateChapterCount(mChapterListRsp) != mLoadedCount) {
						ChapterListCache.getInstance().deleteChapterListCache(mContentId);
					} else {
						ChapterListCache.getInstance().cacheChapterList(mChapterListRsp, mContentId);
					}
				};
			}.start();
		}
		return mChapterListRsp;
	}

	/**
	 * Resets any earlier remain accumulation before fetching from mLoadedCount + 1. A
	 * caller-started fetch cancels a running refresh and fails immediately when offline, while the
	 * automatic fetch (false) is sent without a network check.
	 */
	@Override
	public void sendGetRemainChapterList(boolean isLoadMoreAction) {
		mRemainLoadedCount = 0;
		mRemainChapterListRsp = null;
		mIsLoadMoreAction = isLoadMoreAction;
		
		if(mIsLoadMoreAction && mIsFreshing) {
			mIsFreshing = false;
			mRefreshChapterListRsp = null;
			mRefreshTotalCount = 0;
			mRefreshLoadedCount = 0;
			if (null != mPresenter) {
				mPresenter.destory();
				mPresenter = null;
			}
		}
		
		if(mIsLoadMoreAction && !NetState.getInstance().isNetWorkConnected()) {
			sendChapterHandlerMessage(LOAD_FAILED, LOAD_REMAIN_CHAPTER, null);
		} else {
			sendGetRemainChapterList((mLoadedCount + 1), 20000);
		}
	}

	@Override
	public void setCallBack(ChapterListGetterCallBack callBack) {
		this.mCallBack = callBack;
	}
	
	public void setIsFreshing(boolean mIsFreshing) {
		this.mIsFreshing = mIsFreshing;
	}
}
