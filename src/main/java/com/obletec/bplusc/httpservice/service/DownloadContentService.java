/*
 * Runs content downloads as a background service. Requests arrive as intents in onStartCommand and
 * are posted to one worker thread, where mServiceCallback checks the database for an already
 * finished file, stamps and stores the record, and hands the request to HttpDownloadQueue.
 * HttpDownloadQueue and the presenters report back through mServiceHandler, whose callback runs on
 * a second thread: it saves progress to the database, batches records, and broadcasts them to
 * clients through notifyUi. A broadcast receiver handles the offline-download action by pausing
 * everything off Wi-Fi or restarting paused and failed items on Wi-Fi. The two handler threads
 * share the _data and dataList fields and the static isRunning and offlineStatus flags.
 */
package com.obletec.bplusc.httpservice.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.download.DownloadHelper;
import com.obletec.bplusc.database.DownloadDAO;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.http.HttpDownloadQueue;
import com.obletec.bplusc.httpservice.http.HttpImageDownQueue;
import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.meb.observer.MebObserver;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.GetChapterInfoPresenter;
import com.obletec.bplusc.presenter.GetContentInfoPresenter;
import com.obletec.bplusc.presenter.model.ChapterInfoRsp;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.presenter.util.XML;
import com.obletec.bplusc.presenter.xmlparser.ChapterInfoRsp_XMLDataParser;
import com.obletec.bplusc.presenter.xmlparser.ContentInfo_XMLDataParser;
import com.obletec.bplusc.reader.ui.block.Block;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.PhysicalStorage;
import com.obletec.sdk.DownloadInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * onCreate must run before onStartCommand posts anything, because both handlers and the DAO are
 * created there.
 */
public class DownloadContentService extends Service {

	private final String TAG = "DownloadContentService";

	/**
	 * Looper of the "DownloadService" thread, on which callback handles replies from the download
	 * queue.
	 */
	private Looper mLooper;

	private HandlerThread mhandlerThread;
	/**
	 * Runs mServiceCallback on the DOWNLOAD_SERVICE_THREAD, so incoming requests are processed one
	 * at a time in arrival order.
	 */
	Handler mDownloadhandler;
	/**
	 * Reply target passed to HttpDownloadQueue and DownloadContentPresenter; its messages are
	 * handled by callback.
	 */
	Handler mServiceHandler;
	/**
	 * Holds the most recent "download" extra taken from a start intent.
	 */
	Serializable mDownloadRequest;
	DownloadDAO mDownloadDAO;
	/**
	 * Set true in onCreate and false in onDestroy.
	 */
	public static boolean isRunning = false;
	protected ChapterInfoRsp mChapterInfoRsp = null;
	private Block.ContentInfo mContentInfo = null;
	/**
	 * Set true by the receiver when an offline restart begins and reset in onCreate; while true,
	 * callback stops the service and exits the app once the queue reports no remaining task, and
	 * onDestroy also exits the app.
	 */
	public static boolean offlineStatus = false;
	private long lasttime = 0;
	private long currenttime = 0;


	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; clients talk to the service only through start intents and
		// broadcasts.
		return null;
	}

	/**
	 * Must run before any request reaches HttpDownloadQueue, since mServiceHandler is the reply
	 * handler given to it.
	 */
	private void bindHandler() {
		mhandlerThread = new HandlerThread("DownloadService");
		mhandlerThread.start();

		mLooper = mhandlerThread.getLooper();
		mServiceHandler = new Handler(mLooper, callback);
	}

	/**
	 * Handles "download_req" messages posted by onStartCommand; it always returns false.
	 */
	Handler.Callback mServiceCallback = new Handler.Callback() {
		@Override
        public boolean handleMessage(Message msg) {
        	Bundle bd = null;
        	downloadContent request = null;
        	DownloadData downloadDataByContentID = null;
        	// A message with no bundle, or whose payload is not a downloadContent, is dropped
        	// without any reply.
        	if (msg != null) {
				bd = msg.getData();
				if (bd != null) {
					Serializable serializable = bd
							.getSerializable("download_req");
					if (serializable != null
							&& serializable instanceof downloadContent) {
						request = (downloadContent) serializable;

						DownloadData data = request.getmDownloadData();

						// For every type except update, all-pause, fascicle start and delete, a
						// finished database record whose file still exists ends the request here:
						// clients get a DOWNLOAD_START broadcast with that record and nothing is
						// queued.
						RequestInfoUtil.REQUEST_MSG_TYPE msgtype = request.getRequestMsgType();
						// 检查本地是否存在需要下载的文件，如果存在，则直接并发送“下载完成”的状态到Client端
						if ((msgtype != RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_UPDATE)
								&& (msgtype != RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_ALL_PAUSE)
								&& (msgtype != RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_START_FASCICLE)
								&& (msgtype != RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_DELETE)) {
							// 查找数据库中是否有此文件的下载记录
							if (data.contentType != null && data.contentType.equals("1")) {
								// Content type "1" is looked up by content ID alone (null
								// chapter); every other type is looked up by content and chapter.
								downloadDataByContentID = mDownloadDAO.getDownloadDataByContentID(data.contentID, null);
							} else {
								downloadDataByContentID = mDownloadDAO.getDownloadDataByContentID(data.contentID, data.chapterID);
							}
							if (downloadDataByContentID != null) {
								String localPath = downloadDataByContentID.localPath;
								if (localPath != null) {
									File file = new File(localPath);
									if (file.exists()) {
										// Statuses are stored as REQUEST_DOWNLOAD_STATUS ordinals,
										// so the comparison is against the ordinal.
										if (downloadDataByContentID.status == RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FINISH.ordinal()) {
											Bundle b = new Bundle();
											downloadDataByContentID.isOrdered = true;
											b.putSerializable("downloadData", downloadDataByContentID);
											notifyUi(b, RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_START);
											return false;
										}
									}
								}
							}
						}
						// Types without a case here, such as DOWNLOAD_ALL_PAUSE and
						// DOWNLOAD_DELETE, still reach the download queue unchanged.
						switch (request.getRequestMsgType()) {
						case DOWNLOAD_PAUSE:
							// Only the in-memory status changes; the database write happens later
							// in callback when the queue reports back.
							data.status = RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_PAUSE.ordinal();
							break;
						case DOWNLOAD_START: 
							DownloadData dbData = null;
							data.status=RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_STARTING.ordinal();
							// For types "5", "2" and "6", a first pass with updateTimeFlag false
							// only sets the flag and leaves downloadTime at 0; a pass with the
							// flag already true, or any other type, stamps the current time.
							if (data.downloadTime == 0) {
								if (data.contentType!=null&& 
										( data.contentType.equalsIgnoreCase("5")
										||data.contentType.equalsIgnoreCase("2") 
										||data.contentType.equalsIgnoreCase("6")) &&!data.updateTimeFlag) {
									data.updateTimeFlag=true;
								}else {
									data.downloadTime = System.currentTimeMillis();
								}
							}
							NLog.e("sunyu_8","download start ! download status is "+data.status+"contentName is "+data.contentName+" chapterName is "+data.chapterName);
							// Reuses the lookup from the finished-file check above, which also ran
							// for DOWNLOAD_START.
							dbData = downloadDataByContentID;
							if (dbData == null) {
								boolean needNotice = false;
								// needNotice is true only when no row at all exists for this
								// content ID, i.e. this is the first record stored for the
								// content.
								if (mDownloadDAO.getDownloadDataByContentID(data.contentID) == null) {
									needNotice = true;
								}
								data.isOrdered=true;
								Bundle b = new Bundle();
								NLog.v("qinyy", "download insert db   contentname is :"+data.contentName+"   chapter name is :"+data.chapterName);
								// The row id returned by the insert is kept so later updates in
								// callback target this row.
								data.id = (int) mDownloadDAO.insertDownloadData(data);
								b.putInt("db_type", 1);
								b.putSerializable("downloadData", data);
								NLog.e("sunyu_8","insert DB ! download status is "+data.status+" chapterName is "+data.chapterName);
								// The start broadcast goes out only for flexible requests or for
								// the first record of a content.
								if (request.getIsFlexible() || needNotice) {
									// 给UI一个开始提示
									NLog.e("qinyy","preset book start download");
									notifyUi(b, RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_START);
								}
								/*
								 * 如果是有声书则需要请求额外的信息
								 */
								boolean isListeningbook = "5".equalsIgnoreCase(data.contentType);
								// For type "5", content-info and chapter-info requests are sent;
								// their replies are handled in mSendRequestHandler.
								if (isListeningbook) {
									NLog.d(TAG, "is listeningbook, request extra info");
									String contentId = data.contentID;
									String catalogId = data.chapterID;
									sendGetContentInfoRequest(contentId, catalogId);// 请求contentinfo中的主播信息，如果数据库中的desc
																					// 字段已经有了，就不在重复去服务器请求
									sendGetChapterInfoRequest(contentId,
											catalogId);
								}
							} else {
								// An existing row is written back only when its isOrdered flag
								// actually changes; its id is copied onto the request data.
								if (!dbData.isOrdered) {
									dbData.isOrdered = true;
									mDownloadDAO.updateDownload(dbData);
								}
								data.id=dbData.id;
							}
							// Status is reset to ordinal 0 before the request is queued.
							data.status=0;
							request.setmDownloadData(data);
							// When needNotice is false this only flips it to true, so the
							// suppression applies once.
							sendDownloadNotice(data);
							break;
						case DOWNLOAD_UPDATE:							
							data.status=0;
							// Every update request gets the same id, the negated hash of the
							// string "update".
							data.id=-"update".hashCode();							
							request.setmDownloadData(data);
							break;
						case DOWNLOAD_START_FASCICLE:
							if (!data.isOrdered) {
								// A fascicle request that is not yet ordered first deletes the
								// stored fascicle rows for its content.
								mDownloadDAO.deleteFascicle(data.contentID);
							}
							DownloadData fascicleData = mDownloadDAO.getBookList(data.contentID);
							 //如果之前已经是订阅状态，并且已经插入数据库
							if (fascicleData != null) {
								// 插入之前首先将发来的有最新信息的下载数据的totalsize,chapterid,chaptername更新到之前已经插入数据库的信息中,以免某些重要信息丢失
								fascicleData.totalSize = data.totalSize;
								// The stored record keeps its own id and state but takes the
								// newest total size and chapter fields from the incoming data
								// before it replaces the request's data.
								fascicleData.chapterID = data.chapterID;
								fascicleData.chapterName = data.chapterName;
								request.setmDownloadData(fascicleData);
							} else {
								// With no stored record the incoming data is stamped, marked
								// ordered and announced with a DOWNLOAD_START_FASCICLE broadcast.
								if (data.downloadTime == 0) {
									data.downloadTime = System
											.currentTimeMillis();
								}
								data.isOrdered=true;
								request.setmDownloadData(data);
								Bundle b = new Bundle();
								b.putInt("db_type", 1);
								b.putSerializable("downloadData", data);
								NLog.e("sunyu_8","insert DB ! download status is "+data.status+" chapterName is "+data.chapterName);
								notifyUi(b, RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_START_FASCICLE);
							}
							data.status=RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_STARTING.ordinal();
							sendDownloadNotice(data);
							break;
						}
						;
						// Every request that gets this far, including pause and delete, goes to
						// HttpDownloadQueue; the cast requires downloadContent to be a
						// NativeRequest.
						HttpDownloadQueue.Instance().downloadHttpContent(
								(NativeRequest) serializable, mServiceHandler,
								DownloadContentService.this);
					}
				}
			}
			return false;
		}
	};

	/** 请求章节信息的回包 */
	final boolean handleGetChapterInfoRes(Object res) {
		// Returns true when parsing fails or yields nothing and false only when no matching row
		// exists.
		try {
			mChapterInfoRsp = ChapterInfoRsp_XMLDataParser.getInstance()
					.getChapterInfoRsp((XML.Doc) res);
		} catch (Exception ex) {
			ex.printStackTrace();
			return true;
		}
		if (mChapterInfoRsp == null) {
			NLog.d(TAG, "chapter response is null");
			return true;
		}

		String previous = mChapterInfoRsp.getPrevChapterID();
		String next = mChapterInfoRsp.getNextChapterID();
		String preName = mChapterInfoRsp.getPrevChapterName();
		String nextName = mChapterInfoRsp.getNextChapterName();
		String audioDesc = mChapterInfoRsp.getAudioBookDescription();
		// Example: audio description "A", previous "c1", next "c3", names "One" and "Three" give
		// "A||c1,c3,One,Three".
		String fullDesc = audioDesc + "||" + previous + "," + next + ","
				+ preName + "," + nextName;
		NLog.d(TAG, "fullDes: " + fullDesc);

		// 从xml中提取出contentId
		String xml = mChapterInfoRsp.getContent();
		String contentId = getArgFromIds(xml, "contentId");
		if (contentId == null) { // 如果没有找到contentId，就采用request中的contendid
			// Falls back to _data, which holds whichever request callback handled last, not
			// necessarily the one this reply belongs to.
			contentId = _data.contentID;
		}

		// 获取ID，用于ID定位数据库中的某条数据
		String chapterID = mChapterInfoRsp.getChapterID();
		DownloadData dataInDB = mDownloadDAO.getDownloadDataByContentID(contentId, chapterID);
		if (dataInDB == null) {
			return false;
		}
		String currentDesc = dataInDB.description;
		// The description grows by appending; a stored "Narrator" becomes
		// "Narrator|||A||c1,c3,One,Three" for the example above.
		dataInDB.description = currentDesc + "|||" + fullDesc;
		mDownloadDAO.updateDownload(dataInDB);
		return true;
	}

	/** 请求contentinfo的回包 */
	final boolean handleGetContentInfo(Object res) {
		// Returns true when parsing fails or yields nothing, or when the query returns a list,
		// even an empty one; false only when the query returns null.
		try {
			ContentInfo_XMLDataParser xmlDataParser = ContentInfo_XMLDataParser
					.getInstance();
			mContentInfo = xmlDataParser.getContentInfo((XML.Doc) res);
		} catch (Exception ex) {
			ex.printStackTrace();
			return true;
		}
		if (mContentInfo == null) {
			NLog.d(TAG, "mContentInfo response is null");
			return true;
		}

		String speaker = mContentInfo.getSpeaker();
		
		//把当前内容中还没有描述的数据都拿出来
		List<DownloadData> dataList = mDownloadDAO.getDownloadDataByCondition(
				"download.content_id = ? AND download.desc is null", new String[]{mContentInfo.contentID}, null, false);
		if(dataList != null) {
			for(int index = 0; index < dataList.size(); ++ index) {
				DownloadData tmpData = dataList.get(index);
				// Only rows of this content whose desc is null get the speaker, so existing
				// descriptions are never overwritten here.
				tmpData.description = speaker;
				mDownloadDAO.updateDownload(tmpData);
			}
			return true;
		}
		return false;
	}

	/*
	 * get value from id=value1&xx=xxx&tt=ttt
	 */
	private String getArgFromIds(String ids, String argName) {
		// Example: "id=7&contentId=123&x=1" with "contentId" returns "123"; the match uses
		// contains, so the first pair whose text includes the name wins, and one character after
		// the name is skipped as the separator.
		if (ids == null) {
			return null;
		}

		String[] array = ids.split("&");
		for (int index = 0; index < array.length; ++index) {
			String cmp = array[index];
			if (cmp.contains(argName)) {
				int i = cmp.indexOf(argName);
				if (i == -1) {
					break;
				}
				return cmp.substring(i + argName.length() + 1);
			}
		}
		return null;
	}

	/********************************* notify UI ********************************/
	@SuppressWarnings("unchecked")
	final void notifyUi(Bundle b,
			RequestInfoUtil.REQUEST_MSG_TYPE requestmsgType) {
		// Both timestamps are set to the same current time on each broadcast.
		currenttime = System.currentTimeMillis();
		lasttime = currenttime;

		DownloadData downloadData = (DownloadData) b
				.getSerializable("downloadData");
		DownloadInfo downloadInfo = new DownloadInfo();
		if (downloadData != null) {
			downloadInfo.contentID = downloadData.contentID;
			downloadInfo.contentName = downloadData.contentName;
			downloadInfo.contentType = downloadData.contentType;
			downloadInfo.downloadSize = downloadData.downloadSize;
			downloadInfo.imagePath = downloadData.bigLogo;
			// The local image path is the image storage directory plus a file name HttpUtils
			// derives from the remote logo URL and its suffix.
			downloadInfo.localImagePath = PhysicalStorage.getImagePath()
					+ HttpUtils
							.getImageName(
									downloadInfo.imagePath,
									HttpImageDownQueue
											.getImageFileSuffix(downloadInfo.imagePath));
			downloadInfo.status = downloadData.status;
			downloadInfo.localPath = downloadData.localPath;
			if (downloadData.totalSize != null
					&& !"".equals(downloadData.totalSize)) {
				// totalSize is parsed with Integer.valueOf, so a non-numeric value throws
				// NumberFormatException and no broadcast is sent.
				downloadInfo.totalSize = Integer
						.valueOf(downloadData.totalSize);
			}
			b.putSerializable("downloadInfo", downloadInfo);
		}
		String filter;
		// Update messages, newspapers and the four plugin types get their own actions; every other
		// type, fascicle start included, uses the general download action.
		switch (requestmsgType) {
		case DOWNLOAD_UPDATE:
			filter = "CLIENT_UPDATE_BROADCASTcom.ixmerex.sdk";
			break;
		case DOWNLOAD_START_FASCICLE: {
			filter = "CLIENT_DOWNLOAD_BROADCASTcom.ixmerex.sdk";
			break;
		}
		case DOWNLOAD_START_NEWSPAPER:
			filter = "CLIENT_DOWNLOAD_NEWSPAPER_BROADCASTcom.ixmerex.sdk";
			break;
		case DOWNLOAD_PLUGIN:
			filter = "CLIENT_DOWNLOAD_PLUGINcom.ixmerex.sdk";
			break;
		case DOWNLOAD_PLUGIN_PAUSE:
			filter = "CLIENT_DOWNLOAD_PLUGINcom.ixmerex.sdk";
			break;
		case DOWNLOAD_PLUGIN_ALL_PAUSE:
			filter = "CLIENT_DOWNLOAD_PLUGINcom.ixmerex.sdk";
			break;
		case DOWNLOAD_PLUGIN_DELETE:
			filter = "CLIENT_DOWNLOAD_PLUGINcom.ixmerex.sdk";
			break;
		default:
			filter = "CLIENT_DOWNLOAD_BROADCASTcom.ixmerex.sdk";
		}
		Intent c = new Intent(filter);
		if (b != null) {
			c.putExtras(b);
			sendBroadcast(c);
		}
		return;
	}

	/**
	 * Sends nothing itself: it logs, and turns a false needNotice back to true so only one notice
	 * is skipped.
	 */
	final void sendDownloadNotice(DownloadData downloadDataNotify){
		if (downloadDataNotify.needNotice) {
			NLog.d("qinyy",downloadDataNotify.chapterName+"send notice");
		}else {
			NLog.d("qinyy",downloadDataNotify.chapterName+"donot send notice");
			downloadDataNotify.needNotice  = true;
		}
	}

	/********************************* handleMessage ********************************/
	DownloadData _data = null;
	/**
	 * Records whose needNotifyToUI is false are collected here and sent as "downloadDataList" with
	 * the next broadcasting message.
	 */
	ArrayList dataList = new ArrayList();
	/**
	 * Handles progress and result messages from the download queue and presenters on the
	 * "DownloadService" thread.
	 */
	Handler.Callback callback = new Handler.Callback() {
		@SuppressWarnings("unchecked")
		public boolean handleMessage(Message msg) {

			Bundle bd = new Bundle();
			switch (msg.what) {
			// Message code 999999 carries no request and only triggers an all-pause broadcast.
			case 999999:
				bd.putInt("pauseAll", msg.what);
				notifyUi(bd, RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_ALL_PAUSE);
				return false;
			default:
				if (msg.getData() == null) {
					return false;
				}
				downloadContent request = null;
				request = (downloadContent) msg.getData().getSerializable("download");
				if (request == null) {
					return false;
				}
				
				_data = request.getmDownloadData();
				if (_data == null) {
					return false;
				}

				_data.isOrdered = true;

				RequestInfoUtil.REQUEST_MSG_TYPE requestMsgType = request.getRequestMsgType();
				// The stored ordinal is mapped back to the enum; an ordinal outside its range
				// throws ArrayIndexOutOfBoundsException.
				RequestInfoUtil.REQUEST_DOWNLOAD_STATUS status = RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.values()[_data.status];
				
				switch (requestMsgType) {
				case DOWNLOAD_START:
				case DOWNLOAD_PLUGIN:
					_data.isOrdered = true;
					bd.putSerializable("downloadData", _data);
					break;
				case DOWNLOAD_PAUSE:
				case DOWNLOAD_PLUGIN_PAUSE:
					NLog.e("sunyu_11","at ServiceCallback data total is "+_data.totalSize);
					sendDownloadNotice(_data);
					bd.putSerializable("downloadData", _data);
					break;
				case DOWNLOAD_ALL_PAUSE:
					if (requestMsgType == RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_UPDATE) {
						break;
					}
					if (_data.name == null) {
						return false;
					}
					sendDownloadNotice(_data);
					bd.putSerializable("downloadData", _data);
					break;
				// Deletes end the message here with no client broadcast: the database row and
				// local file are removed, while plugin deletes only remove the file.
				case DOWNLOAD_DELETE:
					// 删除数据库记录和本地文件
					mDownloadDAO.deleteFascicle(_data.contentID,
							null, _data.id);
					HttpUtils.deleteLocalFile(_data.localPath);
					NLog.e("sunyu_6","downloadService delete local db and file, localPath is "+_data.localPath);
					NLog.e("sunyu_6","downloadService delete local db and file, data id is "+_data.id);
					return true;
				case DOWNLOAD_UPDATE:
					bd.putSerializable("downloadData", _data);
					break;
				case DOWNLOAD_START_FASCICLE:
					bd.putSerializable("downloadData", _data);
					break;
				case DOWNLOAD_PLUGIN_DELETE:
					HttpUtils.deleteLocalFile(_data.localPath);
					return true;
				}
				// Update and plugin messages skip the database; fascicle messages only copy the
				// stored row id, and all other messages also write _data back to its row.
				if ((requestMsgType != RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_UPDATE)) {
					if (requestMsgType != RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_PLUGIN
							&& requestMsgType != RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_PLUGIN_PAUSE) {
						if (requestMsgType == RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_START_FASCICLE) {
							DownloadData fascicleData = mDownloadDAO.getDownloadDataByContentID(_data.contentID, _data.chapterID);
							if (fascicleData != null) {
								_data.id = fascicleData.id;
								NLog.e("sunyu_3","update download fascicle ID");
							}
							_data.isOrdered = true;
						}else {
							DownloadData dataInDB = mDownloadDAO.getDownloadDataByContentID(_data.contentID, _data.chapterID);
							if (status == RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FINISH) {
								String[] finishedIds = new String[]{_data.contentID};
							}
							if (dataInDB != null) {
								_data.id = dataInDB.id;
							}
							_data.isOrdered = true;
							mDownloadDAO.updateDownload(_data);
						}
					}

					if (status == RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FINISH) {
						NLog.e("sunyu_3","download finish notify UI");
						sendDownloadNotice(_data);
					}
				}else{
					// A finished update removes the "_update.cfg" file next to the default book
					// path.
					if (status == RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FINISH) {
						// 删除更新配置文件
						HttpUtils.deleteLocalFile(PhysicalStorage.getDefaultBookPath() + "_update.cfg");
					}
				}
				// Content type "7" is broadcast on the newspaper action whatever the request type.
				if ("7".equals(_data.contentType)) {
					requestMsgType = RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_START_NEWSPAPER;
				}
				
				NLog.e("sunyu_8","download status is "+_data.status+" download chapterName is "+_data.chapterName);
				// Example: an offline restart of 12 items marks items 10 and 12 to notify; items 1
				// to 9 are buffered, item 10 broadcasts with them as a list, item 11 is buffered
				// and item 12 flushes it.
				if (_data.needNotifyToUI) {
					if (dataList != null && dataList.size() != 0) {
						// The list is cloned before clearing so the broadcast bundle keeps its own
						// copy.
						ArrayList<DownloadData> tmpList = (ArrayList<DownloadData>) dataList.clone();
						dataList.clear();
						bd.putSerializable("downloadDataList", tmpList);
					}
					notifyUi(bd, requestMsgType);
				} else {
					dataList.add(_data);
					// The flag is set on this instance once it is buffered, so a later message
					// carrying the same instance is broadcast.
					_data.needNotifyToUI = true;
				}

				// In offline mode a reply saying the queue has no task left stops the service and
				// exits the app.
				if (offlineStatus) {
					if (_data.noTaskInDownloadQueue) {
						NLog.v("qinyy", "noTaskInDownloadQueue, will stop app");
						_data.noTaskInDownloadQueue = false;						
						DownloadContentService.this.stopSelf();
            			BPlusCApp.exitApp();            			
					}
				}

				break;
			}
			return true;
		}
	};

	@Override
	public void onCreate() {
		// 初始化线程队列
		bindHandler();
		// The DAO is a shared instance; onDestroy closes it.
		mDownloadDAO = DownloadDAO.Instance();
		IntentFilter filter = new IntentFilter(
				"OFFLINE_DOWNLOAD_BROADCASTcom.ixmerex.sdk");
		// CLIENT_ACK_ACTION
		filter.addAction("DOWNLOADCONTENT_ACK_ACTION");
		// onReceive acts only on the offline action; the acknowledgement actions registered here
		// are ignored by it.
		filter.addAction("DOWNLOADCHAPTER_ACK_ACTION");
		filter.addAction("DOWNLOADFASCICLE_ACK_ACTION");
		isRunning = true;
		try {
			// A failed registration is swallowed, and unregistering in onDestroy swallows its
			// failure too.
			registerReceiver(mReceiver, filter);
		} catch (Exception e) {
		}

		// Priority 10 is the value of Process.THREAD_PRIORITY_BACKGROUND.
		HandlerThread handlerThread = new HandlerThread(
				"DOWNLOAD_SERVICE_THREAD", 10);
		handlerThread.start();
		offlineStatus = false;
		mDownloadhandler = new Handler(handlerThread.getLooper(),
				mServiceCallback);
		super.onCreate();
	}

	// 发送章节信息请求
	final void sendGetChapterInfoRequest(String contentId, String chapterId){
		// Replies are sent to mSendRequestHandler rather than to the download handlers.
		Bundle bd = new Bundle();
		bd.putString("contentId", contentId);
		bd.putString("chapterId", chapterId);
		GetChapterInfoPresenter getChapter = new GetChapterInfoPresenter(this, mSendRequestHandler);
		getChapter.callBackHandlerOffline = true;
		getChapter.sendRequest(bd);
	}
	
	public void sendGetContentInfoRequest(String contentId, String chapterId) {
		String dataInDB = mDownloadDAO.getDownloadDataDescByContentID(
				contentId, chapterId);
		// Skips the request when the database already holds a description for this content and
		// chapter.
		if (dataInDB == null) {
			Bundle bd = new Bundle();
			bd.putString("catalogId", chapterId);
			bd.putString("contentId", contentId);
			GetContentInfoPresenter getContentInfo = new GetContentInfoPresenter(this, mSendRequestHandler);
			getContentInfo.callBackHandlerOffline = true;
			getContentInfo.sendRequest(bd);
		}
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the service.
	 */
	private Handler mSendRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message bd) {
			if (bd == null)
				return;
			int msgid = bd.what;
			switch (msgid) {
			// Code 2 is handled as a chapter-info reply and code 76 as a content-info reply; other
			// codes are ignored, as are the handlers' return values.
			case 2:
				NLog.d(TAG, "get chapterinfo response");
				handleGetChapterInfoRes(bd.obj);
				break;
			case 76:
				NLog.d(TAG, "get ContentInfo response");
				handleGetContentInfo(bd.obj);
				break;
			default:
			}
		}
	};

	@Override
	public void onDestroy() {
		// Clears the running flag first, then closes the DAO and unregisters the receiver.
		isRunning = false;
		DownloadDAO.close();
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		stopSelf();
		super.onDestroy();
		// Exits the whole app when the service was running an offline restart.
		if (offlineStatus) {
			BPlusCApp.exitApp();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// An intent without a "download" extra is ignored; each valid one is re-wrapped under
		// "download_req" and queued to the worker thread.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		mDownloadRequest = intent.getSerializableExtra("download");
		if (mDownloadRequest == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("download_req", mDownloadRequest);
		Message msg = Message.obtain();
		msg.setData(bundle);
		mDownloadhandler.sendMessage(msg);
		return super.onStartCommand(intent, flags, startId);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A fresh DownloadData is used as the fallback template if no ordered item is
			// restarted.
			String action = intent.getAction();
			DownloadData maxDownloadData = new DownloadData();

			if ("OFFLINE_DOWNLOAD_BROADCASTcom.ixmerex.sdk".equals(action)) {
				// Only rows whose type is not '3' are considered.
				List<DownloadData> downloadList = mDownloadDAO.getDownloadDataByCondition("type <> '3'", null, null, false);

				// With no such rows, or with OFFLINE_DOWNLOAD_FLAG false, the app exits.
				if (downloadList != null && downloadList.size() > 0
						&& intent.getBooleanExtra("OFFLINE_DOWNLOAD_FLAG", true)) {
					ConnectivityManager connectivityManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

					// A missing active network counts as not Wi-Fi, so everything is paused.
					if (activeNetInfo == null || activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI) {
						// 非WIFI状态停止离线下载
						new DownloadContentPresenter(
								DownloadContentService.this,
								mServiceHandler,
								RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_ALL_PAUSE)
								.sendRequest(null);
						return;
					} else {
						// WIFI网络下下载
						ReaderPreferences.load(context);
						// This local shadows the static field; the static field is set explicitly
						// by class name further down.
						boolean offlineStatus = ReaderPreferences
								.getOfflineDownloadStatus();
						// With offline downloading turned off in preferences everything is paused
						// and the app exits.
						if (!offlineStatus) {
							new DownloadContentPresenter(
									DownloadContentService.this,
									mServiceHandler, RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_ALL_PAUSE)
									.sendRequest(null);
							BPlusCApp.exitApp();
						}else {
							boolean showRemind = ReaderPreferences
									.getOfflineDownloadRemind();
								if (showRemind) {
									NLog.e("sunyu_3","into offline receive");
									DownloadContentService.offlineStatus = true;
									DownloadContentPresenter presenter = new DownloadContentPresenter(DownloadContentService.this, mServiceHandler, RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_START);
									DownloadContentPresenter fasciclePresenter = new DownloadContentPresenter(
											DownloadContentService.this,
											mServiceHandler,
											RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_START_FASCICLE);
									List<DownloadData> UndownloadList = mDownloadDAO.getDownloadDataByCondition("type<> 3", null, null);
									int numberToStart = 0;
									int totalNum = 0;
									// totalNum counts every paused or failed row and is compared
									// with the running count to mark the last item.
									for (DownloadData item : UndownloadList) {
										if (item.status == RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_PAUSE.ordinal() || item.status == RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FAIL.ordinal()) {
											++totalNum;
										}
									}
									for (DownloadData item1 : UndownloadList) {
										// A paused or failed row is restarted when it has a local
										// path, a URL, or has never been paused.
										if ((item1.localPath != null || item1.URL != null || !item1.hasOccuredPaused)
												&& (item1.status == RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_PAUSE.ordinal() || item1.status == RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FAIL.ordinal())) {																						
											++numberToStart;
											// Types "2", "5" and "6" are restarted as stored;
											// other types are replaced by their book-list record.
											if (item1.contentType.equalsIgnoreCase("2")
													|| item1.contentType.equalsIgnoreCase("5")
													|| item1.contentType.equalsIgnoreCase("6")) {
												
											} else {
												item1 = DownloadDAO.Instance()
														.getBookList(item1.contentID);
											}
											item1.needNotice = false;
											item1.allStart = true;
											// Every tenth restarted item and the item whose count
											// equals totalNum broadcast; the rest are buffered in
											// dataList by callback.
											if (numberToStart % 10 == 0) {
												item1.needNotifyToUI = true;
											} else {
												if (numberToStart == totalNum) {
													item1.needNotifyToUI = true;
												} else {
													item1.needNotifyToUI = false;
												}
											}
											// Items not yet ordered go through DownloadHelper with
											// the offline behaviour; ordered ones are sent as
											// DOWNLOAD_START and remembered in maxDownloadData.
											if (!item1.isOrdered) {
												DownloadHelper
														.getInstance()
														.startDownloadWithBehaviour(
																DownloadContentService.this,
																item1,
																null,
																1,
																HttpUtils.USER_DOWNLOAD_BEHAVIOUR.OFFLINE_DOWNLOAD);

											} else {
												Bundle b = new Bundle();
												b.putSerializable(
														"downloadData",
														item1);
												presenter
														.sendRequest(b);
												maxDownloadData = item1;
											}
										}
									}
									//需要真正下载的个数大于0时，准备开始下载数量的提示数据
									if (numberToStart > 0) {
										DownloadData dataToDisplay = new DownloadData();											
										try {
											// The summary copy takes the last ordered item's
											// fields and sets its name to the restart count; for
											// 12 restarted items the name is "12".
											dataToDisplay = (DownloadData) maxDownloadData.clone();
										} catch (CloneNotSupportedException e) {
											e.printStackTrace();
										}
										if (dataToDisplay != null) {
											dataToDisplay.multiBooksNotice = true;
											dataToDisplay.name = String.valueOf(numberToStart);
											dataToDisplay.needNotice = true;
											dataToDisplay.status = RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_STARTING.ordinal();
											dataToDisplay.isOrdered = false;
											
										}
									}
								}
							}
						}
				} else {
					BPlusCApp.exitApp();
				}
			}
		}
	};

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Both callbacks are empty, so anything delivered to this observer is discarded.
	 */
	MebObserver ob = new MebObserver() {

		@Override
		public void notifyRes(Object res, int msgid) {
		}

		@Override
		public void handleError(int reqType, int statusLine, String error) {
		}
	};
}
