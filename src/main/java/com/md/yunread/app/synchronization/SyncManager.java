/*
 * Synchronizes one reader's library with the server in a single round trip. Reading progress,
 * notes and bookmarks flagged for upload are serialized to JSON and sent. The reply's category,
 * bookshelf, collection, note and bookmark arrays are each mirrored into the local database. A
 * lazily created singleton, or a fresh instance, holds the HTTP client and the DAOs, and a static
 * userid refreshed by each factory call selects whose rows are read and written. backgroundSync
 * runs the work on an AsyncTask and reports the outcome through the caller's Handler using the
 * public message codes.
 */
package com.md.yunread.app.synchronization;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.dalroro.android.common.utils.LogCat;
import com.md.yunread.app.R;
import com.md.yunread.app.activity.MainActivity;
import com.md.yunread.app.database.BookClassDao;
import com.md.yunread.app.database.BookInforDao;
import com.md.yunread.app.database.BookMarkDao;
import com.md.yunread.app.database.BookNoteDao;
import com.md.yunread.app.database.CollectBookDao;
import com.md.yunread.app.model.BookClass;
import com.md.yunread.app.model.BookInfor;
import com.md.yunread.app.model.BookMarkInfo;
import com.md.yunread.app.model.BookNoteInfo;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.net.HttpClient;
import com.md.yunread.app.util.MyLog;
import com.md.yunread.app.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncManager {
	private static final String TAG = "MainActivity";
	/**
	 * Lazily created by getInstance; getNewInstance bypasses it and never stores its result here.
	 */
	private static SyncManager manager;
	private Context context;
	/**
	 * These values are used as Message.what for the caller's Handler; of them, this class sends
	 * SYNC_FAIL, SYNC_CANCEL, SYNC_SUCCESS and SYNC_TOAST.
	 */
	public final static int SORT_SYNC_SUCCESS = 0;
	public final static int SYNC_FAIL = 1;
	public final static int SYNC_CANCEL = 2;
	public final static int SYNC_TOAST = 3;
	public final static int SYNC_DIALOG = 4;
	public final static int RATE_SYNC_SUCCESS = 5;
	public final static int SYNC_SUCCESS = 6;
	/**
	 * Static, so it is shared by the singleton and by every instance from getNewInstance; the most
	 * recent factory call decides which reader's rows each instance queries, deletes and inserts.
	 */
	private static String userid;
	/**
	 * Set by syncCancel and read only when the task starts and in onPostExecute, so cancelling
	 * does not interrupt a task already past its start check.
	 */
	private boolean syncCancel;
	protected ProgressDialog pDialog;

	private List<BookClass> returnSorts = new ArrayList<BookClass>();

	private CollectBookDao collDao;
	private BookClassDao sortdao;
	private BookNoteDao bookNoteDao;
	private BookMarkDao bookMarkDao;
	private HttpClient client;
	private BookInforDao dao;
	private View sync_v;
	private ViewGroup root;
	/**
	 * Stored by backgroundSync before the task starts, because doInBackground posts its result
	 * messages here.
	 */
	private Handler handler;
	/**
	 * When true, cancellation and onPostExecute leave the sync view alone.
	 */
	private boolean isBackGroundSync;
	/**
	 * The only task id handled by the switch in exeTask.
	 */
	private final static int UPDATE_ALLDATA = 2;
	private final static int MAX_NUMBER = 100000;

	/**
	 * Builds one HttpClient and five DAOs on the same Context; the context is kept for the network
	 * check and the progress dialog.
	 */
	private SyncManager(Context context) {
		this.context = context;
		this.client = new HttpClient(context);
		this.dao = new BookInforDao(context);
		this.collDao = new CollectBookDao(context);
		this.sortdao = new BookClassDao(context);
		this.bookNoteDao = new BookNoteDao(context);
		this.bookMarkDao = new BookMarkDao(context);
	}

	/**
	 * The singleton keeps the Context from its first call; later calls use their context only to
	 * refresh the shared userid.
	 */
	public static SyncManager getInstance(Context mContext) {
		if (manager == null)
			manager = new SyncManager(mContext);
		userid = String.valueOf(Reader.getInstance(mContext).getReaderid());
		return manager;
	}

	/**
	 * Returns a manager with its own client and DAOs, but it still overwrites the static userid,
	 * which also changes the reader the singleton works for.
	 */
	public static SyncManager getNewInstance(Context mContext) {
		userid = String.valueOf(Reader.getInstance(mContext).getReaderid());
		return new SyncManager(mContext);
	}

	/**
	 * @desc 进行前台同步
	 * @param handler
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void sync(Handler handler) {
		// Clears an earlier cancel and marks the run as foreground, so a later syncCancel or a
		// cancelled run's onPostExecute will remove the sync view.
		syncCancel = false;
		this.isBackGroundSync = false;
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void backgroundSync(Handler handler) {
		syncCancel = false;
		// When the network check reports false, nothing happens: the handler is not stored, no
		// task starts and no message is sent.
		if (Tools.getNetState(context)) {
			this.handler = handler;
			this.isBackGroundSync = true;
			exeTask(UPDATE_ALLDATA);
		}
	}

	private void sync_fail() {
		syncCancel = true;
		if (this.handler != null)
			handler.sendEmptyMessage(SYNC_FAIL);
	}

	/**
	 * Sets the flag at once; in foreground mode, with a MainActivity context and a non-null root,
	 * the sync view is also removed immediately.
	 */
	public void syncCancel() {
		this.syncCancel = true;
		if (!this.isBackGroundSync) {
			if (context instanceof MainActivity && root != null)
				root.removeView(this.sync_v);
		}
	}

	/**
	 * @desc 根据任务类型，执行异步的任务。并定义异步任务的结束回调方法。
	 * @param task
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private AsyncTask<Object, Integer, Object> exeTask(final int task) {
		// The task is executed as soon as it is built, with the task id as its only parameter, and
		// the running instance is returned.
		return new AsyncTask<Object, Integer, Object>() {
			@Override
			protected void onPostExecute(Object result) {
				// Runs on the main thread after doInBackground; a cancelled foreground run removes
				// the view and re-arms the flag for the next sync, while background runs leave the
				// flag as it was.
				if (syncCancel && !isBackGroundSync) {
					syncCancel = false;
					root.removeView(sync_v);
				}
			}

			@SuppressLint("NewApi")
			@Override
			protected Object doInBackground(Object... params) {
				// The id comes back through params[0] from execute(task), and this local shadows
				// the outer parameter.
				int task = (Integer) params[0];
				switch (task) {
				case UPDATE_ALLDATA:
					// A cancel made before the task starts sends SYNC_CANCEL and skips both the
					// upload and the local mirroring.
					if (syncCancel) {
						handler.sendEmptyMessage(SYNC_CANCEL);
						break;
					}
					LogCat.i("UPDATE_SORT");
					MyLog.i(TAG, "同步阅读进度");

					// 上传用户阅读过的书籍的阅读进度
					List<BookInfor> NeedUpdatebooks;
					// Three queries collect this reader's rows that are waiting for upload:
					// reading progress, notes and bookmarks.
					NeedUpdatebooks = dao.getBookNeedUpdateRate(userid);
					List<BookNoteInfo> NeedUpdateNotebooks;
					NeedUpdateNotebooks = bookNoteDao
							.getBookNeedUpdateNote(userid);
					List<BookMarkInfo> NeedUpdateMarkbooks;
					NeedUpdateMarkbooks = bookMarkDao
							.getBookNeedUpdateMark(userid);
					String loadPartsDataString = null;
					String loadBookNotesString = null;
					String loadBookMarkString = null;
					// A null or empty list leaves its string null, so that part goes to
					// SynAllDatas as null; for example, with no changed progress but two new
					// bookmarks, only the third string carries JSON.
					if (NeedUpdatebooks != null) {
						if (NeedUpdatebooks.size() != 0) {
							loadPartsDataString = Tools
									.toJSONString(NeedUpdatebooks);
						}
					}
					if (NeedUpdateNotebooks != null) {
						if (NeedUpdateNotebooks.size() != 0) {
							loadBookNotesString = Tools
									.toJSONString2(NeedUpdateNotebooks);
						}
					}
					if (NeedUpdateMarkbooks != null) {
						if (NeedUpdateMarkbooks.size() != 0) {
							loadBookMarkString = Tools
									.toJSONString3(NeedUpdateMarkbooks);
						}
					}
					// One request both uploads the local changes and returns the server's full
					// state for the reader.
					String returnString = client.SynAllDatas(userid,
							loadPartsDataString, loadBookNotesString,
							loadBookMarkString);
					// A null reply counts as failure, and no local table has been changed at this
					// point.
					if (returnString == null) {
						handler.sendEmptyMessage(SYNC_FAIL);
						break;
					}
					MyLog.i(TAG, "同步数据");
					JSONObject returnJsonObject;
					try {
						returnJsonObject = new JSONObject(returnString);
						// Sections are applied in a fixed order: categories, shelf books,
						// collection, notes, then bookmarks. Each mirror method catches its own
						// exceptions, so a bad array in one section does not stop the later ones.
						String sortObjectString = Tools.findValue(
								returnJsonObject, "sortlist");
						if (sortObjectString != "") {
							SynSortList(sortObjectString);
						}
						String storeObjectString = Tools.findValue(
								returnJsonObject, "bookracklist");
						if (storeObjectString != "") {
							StoreBookList(storeObjectString);
						}
						String collectObjectString = Tools.findValue(
								returnJsonObject, "collectbooklist");
						if (collectObjectString != "") {
							CollectBookList(collectObjectString);
						}
						String bookNoteObjectString = Tools.findValue(
								returnJsonObject, "booknotelist");
						if (bookNoteObjectString != "") {
							BookNoteList(bookNoteObjectString);
						}
						String bookMarkObjectString = Tools.findValue(
								returnJsonObject, "bookmarkarray");
						if (bookMarkObjectString != "") {
							BookMarkList(bookMarkObjectString);
						}
						// Sent after all five sections, even if one of the mirror methods logged
						// and swallowed an error.
						handler.sendEmptyMessage(SYNC_SUCCESS);
					} catch (JSONException e) {
						MyLog.i("同步异常", "同步异常JSONException");
						e.printStackTrace();
					}
				}
				// The result is always null; onPostExecute decides only from the flags.
				return null;
			}
		}.execute(task);
	}

	/**
	 * Mirrors the server category list for the current user: local categories whose sortid is
	 * missing from the reply are deleted, then every returned category is inserted.
	 */
	public void SynSortList(String sortresult) {
		List<BookClass> returnSorts = new ArrayList<BookClass>();
		try {
			JSONArray jsonArray = new JSONArray(sortresult);
			if (jsonArray.length() != 0) {
				// Each element becomes a BookClass with sortid, the title field as sortname, and
				// the current userid.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject curObject = jsonArray.getJSONObject(i);
					BookClass curClass = new BookClass();
					curClass.sortid = Tools.findValueOfInt(curObject, "sortid");
					curClass.sortname = Tools.findValue(curObject, "title");
					curClass.userid = userid;
					returnSorts.add(curClass);
				}
				List<BookClass> localSortLists = sortdao
						.getAllBookClass(userid);
				if (returnSorts != null && returnSorts.size() != 0) {
					if (localSortLists != null && localSortLists.size() != 0) {
						for (BookClass localSort : localSortLists) {
							boolean sortEqual = false;
							for (BookClass returnSort : returnSorts) {
								// Categories are matched by integer sortid; a local category
								// survives if any returned one has the same id.
								if (localSort.sortid == returnSort.sortid) {
									sortEqual = true;
								}
							}
							if (!sortEqual) {
								sortdao.deleteClass(localSort.sortid, userid);
								MyLog.i(TAG, "同步更新分类，删除分类名为："
										+ localSort.sortname);
							}
						}
						// Every returned category is inserted, including those already stored
						// locally; whether that replaces or duplicates a row depends on
						// BookClassDao.insert.
						for (BookClass returnSort : returnSorts) {
							returnSort.userid = userid;
							sortdao.insert(returnSort);
							MyLog.i(TAG, "同步更新分类，分类名为："
									+ returnSort.sortname);
						}
					} else {
						for (BookClass returnSort : returnSorts) {
							sortdao.insert(returnSort);
						}
					}
				}
			} else {
				// An empty server array clears the category table through delectAll instead of
				// comparing rows.
				sortdao.delectAll("tb_book_type");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors the server bookshelf. Books are matched by rackid; local books missing from the
	 * reply lose both their row and the downloaded file at bookPath, and an empty server array
	 * clears the shelf table.
	 */
	public void StoreBookList(String storeObjectString) {
		List<BookInfor> returnBooks = new ArrayList<BookInfor>();
		try {
			JSONArray jsonArray = new JSONArray(storeObjectString);
			if (jsonArray.length() != 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject curObject = jsonArray.getJSONObject(i);
					BookInfor curBookInfors = new BookInfor();
					curBookInfors.author = Tools.findValue(curObject, "author");
					curBookInfors.booktitle = Tools
							.findValue(curObject, "booktitle");
					curBookInfors.bookDesc = Tools.findValue(curObject,
							"bookdesc");
					curBookInfors.bookOpenTime = Tools.findValue(curObject,
							"opentime");
					// Percent signs are stripped from the rate, so "35%" is stored as "35".
					curBookInfors.rate = Tools.findValue(curObject, "rate")
							.replace("%", "");
					curBookInfors.moduleID = Tools.findValue(curObject,
							"booktype");
					curBookInfors.bookNote = Tools
							.findValue(curObject, "remark");
					curBookInfors.paperReadState = Tools.findValueOfInt(
							curObject, "rackreadstatus");
					curBookInfors.IsPaperBookStatus = String.valueOf(Tools
							.findValue(curObject, "status"));
					curBookInfors.fullurl = Tools.findValue(curObject,
							"epubpath");
					curBookInfors.picurl = Tools.findValue(curObject, "picfile");
					// Dashes are removed from the ISBN, so "7-5321-0" becomes "753210"; the same
					// value names the downloaded file below.
					curBookInfors.isbn = Tools.findValue(curObject, "isbn")
							.replace("-", "");
					curBookInfors.publish = Tools
							.findValue(curObject, "publish");
					curBookInfors.publishDate = Tools.findValue(curObject,
							"publishdate");
					curBookInfors.recordid = Tools
							.findValue(curObject, "recordid");
					curBookInfors.userid = userid;
					curBookInfors.rackid = Tools.findValue(curObject, "rackid");
					curBookInfors.sortid = Tools.findValueOfInt(curObject,
							"sortid");
					curBookInfors.borrowTime = Tools.findValue(curObject,
							"borrowtime");
					curBookInfors.IsEbookStatus = Tools.findValue(curObject,
							"readstatus");

					// The local file path is the external storage root plus /bolan/books/ plus the
					// dash-free ISBN, and deleting a book later removes that file.
					if (curBookInfors.isbn != null)
						curBookInfors.bookPath = Environment
								.getExternalStorageDirectory().getPath()
								+ "/bolan/books/"
								+ curBookInfors.isbn.replace("-", "");
					returnBooks.add(curBookInfors);
				}
				if (returnBooks != null && returnBooks.size() != 0) {
					List<BookInfor> localBookList = dao.getUserAllBooks(userid);
					if (localBookList != null && localBookList.size() != 0) {
						for (BookInfor localBook : localBookList) {
							boolean bookStoreEqual = false;
							// A local book with no rackid cannot be matched, so its row and file
							// are removed before the comparison loop.
							if (localBook.rackid == null) {
								dao.deleteBook(localBook.rackid,
										localBook.recordid, localBook.userid);
								File localFile = new File(localBook.bookPath);
								if (localFile.exists())
									localFile.delete();
								continue;
							}
							for (BookInfor returnbook : returnBooks) {
								// Shelf books are matched by string equality of rackid.
								if (returnbook.rackid.equals(localBook.rackid)) {
									bookStoreEqual = true;
								}
							}
							if (!bookStoreEqual) {
								MyLog.i(TAG, "同步更新书架书籍，删除服务端没有，本地有的书名为"
										+ localBook.booktitle);
								dao.deleteBook(localBook.rackid,
										localBook.recordid, localBook.userid);
								File localFile = new File(localBook.bookPath);
								if (localFile.exists())
									localFile.delete();
							}
						}
						// Every returned book is inserted after the deletions, so books present on
						// both sides are written again.
						for (BookInfor returnbook : returnBooks) {
							dao.insert(returnbook);
							MyLog.i(TAG, "同步更新书架书籍，书名为"
									+ returnbook.booktitle + returnbook.rackid);
						}
					} else {
						for (BookInfor returnbook : returnBooks) {
							dao.insert(returnbook);
							MyLog.i(TAG, "同步书架插入书籍，书名为"
									+ returnbook.booktitle);
						}
					}
				}
			} else {
				// An empty bookshelf array clears the whole shelf table rather than comparing
				// rows.
				dao.delectAll(BookInforDao.TB_BOOK);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Mirrors the server collection list in the same way as the shelf, keyed by the cbookid field
	 * stored as collectid; no files are touched and the note comes from the remarks field.
	 */
	public void CollectBookList(String collectObjectString) {
		List<BookInfor> returnCollectBooks = new ArrayList<BookInfor>();
		try {
			JSONArray jsonArray = new JSONArray(collectObjectString);
			if (jsonArray.length() != 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject curObject = jsonArray.getJSONObject(i);
					BookInfor curCollectBookInfors = new BookInfor();
					curCollectBookInfors.author = Tools.findValue(curObject,
							"author");
					curCollectBookInfors.booktitle = Tools.findValue(curObject,
							"booktitle");
					curCollectBookInfors.bookDesc = Tools.findValue(curObject,
							"bookdesc");
					curCollectBookInfors.booktype = Tools.findValue(curObject,
							"booktype");
					curCollectBookInfors.picurl = Tools.findValue(curObject,
							"picfile");
					curCollectBookInfors.isbn = Tools.findValue(curObject,
							"isbn").replace("-", "");
					curCollectBookInfors.publish = Tools.findValue(curObject,
							"publish");
					curCollectBookInfors.recordid = Tools.findValue(curObject,
							"recordid");
					curCollectBookInfors.userid = userid;
					curCollectBookInfors.collectid = Tools.findValue(curObject,
							"cbookid");
					curCollectBookInfors.sortid = Tools.findValueOfInt(
							curObject, "sortid");
					curCollectBookInfors.bookNote = Tools.findValue(curObject,
							"remarks");
					returnCollectBooks.add(curCollectBookInfors);
				}
				// Local rows are read only after every element has parsed, so a parse error leaves
				// the collection table untouched.
				List<BookInfor> localCollectBooklist = collDao
						.getAllBooks(userid);
				if (returnCollectBooks != null
						&& returnCollectBooks.size() != 0) {
					if (localCollectBooklist != null
							&& localCollectBooklist.size() != 0) {
						for (BookInfor localCollectBook : localCollectBooklist) {
							// A local entry with a null collectid is always deleted, because it
							// cannot match any returned entry.
							if (localCollectBook.collectid == null) {
								collDao.deleteBookByCollectid(
										localCollectBook.collectid, userid);
								continue;
							}
							boolean bookStoreEqual = false;
							for (BookInfor returnbook : returnCollectBooks) {
								if (returnbook.collectid
										.equals(localCollectBook.collectid)) {
									bookStoreEqual = true;
								}
							}
							if (!bookStoreEqual) {
								MyLog.i(TAG, "同步更新书架藏书，删除服务端没有，本地有的藏书书名为"
										+ localCollectBook.booktitle);
								collDao.deleteBookByCollectid(
										localCollectBook.collectid, userid);
							}
						}
						// Every returned entry is reinserted after the stale ones are removed.
						for (BookInfor returnbook : returnCollectBooks) {
							collDao.insert(returnbook);
							MyLog.i(TAG, "同步更新书架藏书，书名为"
									+ returnbook.booktitle);
						}
					} else {
						for (BookInfor returnbook : returnCollectBooks) {
							collDao.insert(returnbook);
						}
					}
				}
			} else {
				// An empty server array clears the collection table.
				collDao.delectAll("tb_my_shelf_collect_books");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Mirrors the server bookmarks, keyed by bookmarkid, and runs after BookNoteList in the task.
	 * Entries keep the userid read from the reply unless the local list was non-empty, where it is
	 * overwritten with the current user before insert.
	 */
	private void BookMarkList(String bookMarkObjectString) {
		List<BookMarkInfo> returnBookMarkInfos = new ArrayList<BookMarkInfo>();
		try {
			JSONArray jsonArray = new JSONArray(bookMarkObjectString);
			if (jsonArray.length() != 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject curObject = jsonArray.getJSONObject(i);
					BookMarkInfo bookMarkInfo = new BookMarkInfo();
					bookMarkInfo.markId = Tools.findValue(curObject, "bookmarkid");
					bookMarkInfo.articleContent = Tools.findValue(curObject,
							"articalcontent");
					bookMarkInfo.curpageNum = Tools.findValue(curObject, "pagenum");
					bookMarkInfo.cursection = Tools.findValue(curObject,
							"sectiontitle");
					bookMarkInfo.position = Tools.findValue(curObject, "position");
					bookMarkInfo.addTime = Tools.findValue(curObject, "addtimeStr");
					bookMarkInfo.userId = Tools.findValue(curObject, "userid");
					bookMarkInfo.recordId = Tools.findValue(curObject, "recordid");
					returnBookMarkInfos.add(bookMarkInfo);
				}
				List<BookMarkInfo> localbookmarkLists = bookMarkDao
						.getAllBookMarkInfo(userid);
				if (returnBookMarkInfos != null
						&& returnBookMarkInfos.size() != 0) {
					if (localbookmarkLists != null
							&& localbookmarkLists.size() != 0) {
						for (BookMarkInfo localbookmark : localbookmarkLists) {
							boolean bookMarkEqual = false;
							for (BookMarkInfo returnBookmark : returnBookMarkInfos) {
								// A local bookmark survives only if some returned bookmark has an
								// equal markId.
								if (returnBookmark.markId.equals(localbookmark.markId)) {
									bookMarkEqual = true;
								}
							}
							if (!bookMarkEqual) {
								// Deletion is by markId and the current userid.
								bookMarkDao.deleteClass(localbookmark.markId,
										userid);
								MyLog.i(TAG, "同步更新书签，删除书签名为："
										+ localbookmark.articleContent);
							}
						}
						for (BookMarkInfo returnBookmark : returnBookMarkInfos) {
							returnBookmark.userId = userid;
							bookMarkDao.insert(returnBookmark);
							MyLog.i(TAG, "同步更新书签，书签名为："
									+ returnBookmark.articleContent);
						}
					} else {
						// With no local bookmarks the reply's own userid field is stored as it
						// arrived.
						for (BookMarkInfo returnBookmark : returnBookMarkInfos) {
							bookMarkDao.insert(returnBookmark);
						}
					}
				}
			} else {
				// An empty server array clears the bookmark table.
				bookMarkDao.delectAll("tb_one_book_mark_type");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors the server notes, keyed by noteid, using the same delete-missing-then-insert-all
	 * pattern as bookmarks; the note text comes from the content field and the quoted passage from
	 * articalcontent.
	 */
	private void BookNoteList(String bookNoteObjectString) {
		List<BookNoteInfo> returnBookNoteInfos = new ArrayList<BookNoteInfo>();
		try {
			JSONArray jsonArray = new JSONArray(bookNoteObjectString);
			if (jsonArray.length() != 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject curObject = jsonArray.getJSONObject(i);
					BookNoteInfo bookNoteInfo = new BookNoteInfo();
					bookNoteInfo.articleContent = Tools.findValue(curObject,
							"articalcontent");
					bookNoteInfo.curpageNum = Tools.findValue(curObject,
							"pagenum");
					bookNoteInfo.noteId = Tools.findValue(curObject, "noteid");
					bookNoteInfo.addTime = Tools.findValue(curObject,
							"addtimeStr");
					bookNoteInfo.userId = Tools.findValue(curObject, "userid");
					bookNoteInfo.recordId = Tools.findValue(curObject,
							"recordid");
					bookNoteInfo.noteContent = Tools.findValue(curObject,
							"content");
					bookNoteInfo.cursection = Tools.findValue(curObject,
							"sectiontitle");
					returnBookNoteInfos.add(bookNoteInfo);
				}
				List<BookNoteInfo> localbooknoteLists = bookNoteDao
						.getAllBookNoteInfo(userid);
				if (returnBookNoteInfos != null
						&& returnBookNoteInfos.size() != 0) {
					if (localbooknoteLists != null
							&& localbooknoteLists.size() != 0) {
						for (BookNoteInfo localbooknote : localbooknoteLists) {
							boolean bookNoteEqual = false;
							for (BookNoteInfo returnBooknote : returnBookNoteInfos) {
								// A local note survives only if some returned note has an equal
								// noteId.
								if (returnBooknote.noteId.equals(localbooknote.noteId)) {
									bookNoteEqual = true;
								}
							}
							if (!bookNoteEqual) {
								bookNoteDao.deleteClass(localbooknote.noteId,
										userid);
								MyLog.i(TAG, "同步更新笔记，删除笔记名为："
										+ localbooknote.noteContent);
							}
						}
						for (BookNoteInfo returnBookNote : returnBookNoteInfos) {
							// The userid is replaced with the current user only in this branch;
							// the else branch inserts the value read from the reply.
							returnBookNote.userId = userid;
							bookNoteDao.insert(returnBookNote);
							MyLog.i(TAG, "同步更新笔记，笔记名为："
									+ returnBookNote.noteContent);
						}
					} else {
						for (BookNoteInfo returnBookNote : returnBookNoteInfos) {
							bookNoteDao.insert(returnBookNote);
						}
					}
				}
			} else {
				// An empty server array clears the notes table.
				bookNoteDao.delectAll("tb_one_booknote_type");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void syncMsg(String msg) {
		if (handler != null) {
			// The text travels as Message.obj under SYNC_TOAST; without a handler nothing is sent.
			Message msgBean = handler.obtainMessage(SYNC_TOAST);
			msgBean.obj = msg;
			handler.sendMessage(msgBean);
		}
	}

	protected void showProgressDialogWait() {
		// Uses the syning string resource as the dialog text.
		showProgressDialog(context.getString(R.string.syning));
	}

	/**
	 * This managed progress dialog is dismiss-able,and it can be reused.
	 */
	protected void showProgressDialog(String message) {
		// A dialog is created and shown only when none exists; while one is held, a new message is
		// ignored and the old text stays.
		if (pDialog == null) {
			pDialog = new ProgressDialog(context);
			pDialog.setMessage(message);
			pDialog.show();
		}
	}

	protected void dismissProgressDialog() {
		// The dialog is cancelled and dismissed only if it is showing, but the reference is always
		// cleared, so the next show builds a fresh dialog.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.cancel();
			pDialog.dismiss();
		}
		pDialog = null;
	}
}
