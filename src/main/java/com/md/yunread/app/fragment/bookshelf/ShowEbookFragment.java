/*
 * Shows the e-books of one bookshelf category for the signed-in reader in a grid and lets the user
 * open, inspect, move, annotate, delete or return each one. The category id and name come from the
 * fragment arguments in onActivityCreated, which also wires the grid. showDatas rebuilds the
 * adapter from the local book database; it runs from onResume and again after each action the
 * server confirms. Tapping a book whose file is missing saves it and asks OpenBookManager to open
 * it with OpenBookDownloadListener, which can lead through showDownloadDialog to DownloadUtil2 and
 * back to complete.
 */
package com.md.yunread.app.fragment.bookshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.md.yunread.app.R;
import com.md.yunread.app.activity.MainActivity;
import com.md.yunread.app.adapter.RecentlyBookAdapter;
import com.md.yunread.app.adapter.SortAdapter;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.database.BookClassDao;
import com.md.yunread.app.database.BookInforDao;
import com.md.yunread.app.download.DownloadTaskManager;
import com.md.yunread.app.download.DownloadUtil2;
import com.md.yunread.app.fragment.BaseFragment;
import com.md.yunread.app.model.BookClass;
import com.md.yunread.app.model.BookInfor;
import com.md.yunread.app.model.BookSortInfo;
import com.md.yunread.app.model.CallbackReturn;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.model.UpdateDialogCallbackReturn;
import com.md.yunread.app.service.ActionListDialogCallback;
import com.md.yunread.app.service.BookCallback;
import com.md.yunread.app.service.BookService;
import com.md.yunread.app.service.ConfirmDialogCallback;
import com.md.yunread.app.service.ListCallback;
import com.md.yunread.app.service.MyCallback;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.ReturnCodeCallback;
import com.md.yunread.app.service.UpdateDialogCallback;
import com.md.yunread.app.util.DataUtils;
import com.md.yunread.app.util.MyLog;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShowEbookFragment extends BaseFragment implements DownloadUtil2.DownLoadListener {
	private View view;// 根布局
	/**
	 * Empty-state layout from the inflated view; getChangeSort hides it whenever the move request
	 * returns a non-empty reply.
	 */
	private LinearLayout noDateLayout;
	private GridView eBookGV;
	/**
	 * Used as the log tag and also returned as this fragment's name by getFragmentName.
	 */
	private static final String TAG = "EbookTabNewBookFragment";
	private BookService bookService;
	private BookClassDao bookClassDao;
	/**
	 * Category being shown, filled in onActivityCreated; showDatas compares its sortname to pick
	 * the recent-reading list or the per-category list.
	 */
	private BookClass sortInfo = new BookClass();
	/**
	 * Static, so a setContext call on any instance replaces the value seen by every instance.
	 */
	static MainActivity context;// 获取主界面
	private Activity mActivity;
	/**
	 * Reader id as a string, set in onActivityCreated before any query in showDatas, moveAction or
	 * the delete and move callbacks uses it.
	 */
	private String userid;
	private BookInforDao dao;
	/**
	 * Replaced by a new, empty adapter on every showDatas call before items are added.
	 */
	private RecentlyBookAdapter recentlyBookAdapter;
	/**
	 * Download tip of the most recently tapped grid cell; complete and the empty-URL branch of
	 * OpenBookDownloadListener hide whichever tip this holds at that moment.
	 */
	private LinearLayout downloadTipLinearLayout;
	ProgressDialog downloadProgress;
	
	
	/**
	 * Static, so every instance shares the one book that parseBookInfo fills.
	 */
	private static BookInfor bean = new BookInfor();
	
	/**
	 * Created lazily in showDownloadDialog, with this fragment as the listener that receives
	 * complete and start.
	 */
	private DownloadUtil2 down;//封装的下载类
	
	/**
	 * Grid positions handed to downloads, appended on each download start.
	 */
	private List<Integer> downEnqueue = new ArrayList<Integer>();

	

	/**
	 * fragment与Activity产生关联是  回调这个方法
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept as the context for DAOs, dialogs, toasts and reader lookups throughout the
		// fragment.
		mActivity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void setContext(MainActivity context) {
		ShowEbookFragment.context = context;
	} 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.show_books_fragment, container,false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reader id is read before initViews so later queries have it; the arguments must carry
		// "sortname" and "sortid", otherwise getArguments() returning null throws here.
		userid = String.valueOf(Reader.getInstance(mActivity).getReaderid());
		String sortname = getArguments().getString("sortname");
		int sortid = getArguments().getInt("sortid");
		sortInfo.sortid = sortid;
		sortInfo.sortname = sortname;
		sortInfo.userid = userid;
		// Runs after onCreateView, so the inflated root view needed by findViewById already
		// exists; onResume then fills the grid.
		initViews();	
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	private void initViews() {
		dao = new BookInforDao(mActivity);
		bookClassDao = new BookClassDao(mActivity);
		noDateLayout = (LinearLayout) view.findViewById(R.id.noDateLayout);
		eBookGV = (GridView) view.findViewById(R.id.bookShelf_EbookGV);
		eBookGV.setOnItemClickListener(getListClickListener());
		eBookGV.setOnItemLongClickListener(getBookShelfLongClickListener());
	}

	/**
	 * Without a valid token only the login tip is shown and the grid keeps its old adapter.
	 * Otherwise a fresh adapter is set and filled either from the recent-reading query or from the
	 * category query, with an empty-state tip when no books come back.
	 */
	public void showDatas() {
		if (!Reader.getInstance(mActivity).checkToken()) {
			TipUtil.ShowLoginTip(mActivity, getView());
		} else {
			recentlyBookAdapter = new RecentlyBookAdapter(mActivity, null);
			if (recentlyBookAdapter != null) {
				eBookGV.setAdapter(recentlyBookAdapter);
			}
			if (sortInfo.sortname.equals("最近阅读")) {
				List<BookInfor> recentlyList = dao.getRecentlyBook(userid);
				if (recentlyList != null && recentlyList.size() != 0) {
					for (BookInfor book : recentlyList) {
						// A recent book with no open time is only logged; it is still added to the
						// grid.
						if (book.bookOpenTime == null || book.bookOpenTime.equals("")) {
							MyLog.e(TAG, "showDatas 最近阅读中《" + book.booktitle + "》没有打开时间，请查看获取列表的SQL语句是否正确！");
						}
					}
					recentlyBookAdapter.clearItems();
					recentlyBookAdapter.addItems(recentlyList);
					TipUtil.hideTipLayout(getView());
					MyLog.e(TAG, "showDatas 最近阅读刷新出了《" + recentlyList.size() + "》本书");
				} else {
					recentlyBookAdapter.clearItems();
					TipUtil.ShowEmptyBook(mActivity, getView(), "你没有最近阅读的电子书！");
					MyLog.e(TAG, "showDatas 最近阅读刷新出了" + "0" + "本书");
				}
			}else{
				// Any exception from the category query or from filling the adapter is caught here
				// and shown as the refresh-error tip instead of crashing.
				try {
					List<BookInfor> list2 = dao.getAllBookbyCls(sortInfo, userid, "1");
					if (list2 != null && list2.size() != 0) {
						recentlyBookAdapter.clearItems();
						recentlyBookAdapter.addItems(list2);
						TipUtil.hideTipLayout(getView());
					} else {
						recentlyBookAdapter.clearItems();
						TipUtil.ShowEmptyBook(mActivity, getView(), "该分类下没有图书！");
					}
					MyLog.e(TAG, "showDatas " + sortInfo.sortname + "分类下刷新出了" + list2.size() + "本书");
				} catch (Exception e) {
					MyLog.e(TAG, "电子书刷新出现异常！");
					TipUtil.ShowEmptyBook(mActivity, getView(), "刷新时出现了异常！");
					e.printStackTrace();
				}
			}

		}
	}
	
	private void initDisplay() {
		
	}
	
	
	
	@Override
	public String getFragmentName() {
		return TAG;
	}
	
	
	/**
	 * 查看 电子书
	 * @return
	 */
	@SuppressLint("NewApi")
	AdapterView.OnItemClickListener getListClickListener() {
		// Opens the tapped book. When its file at bookPath is missing and a network is available,
		// the cell's download tip is shown, the book is saved with IsSelect 1 and a new open time,
		// and OpenBookManager receives OpenBookDownloadListener so it can start a download. With
		// no network only a toast appears. When the file exists, the tip is hidden, the open time
		// is saved and the book is opened without a listener.
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// Relies on the adapter having stored a RecentlyBookAdapter.ViewHolder as each
				// cell's tag.
				RecentlyBookAdapter.ViewHolder holder = (RecentlyBookAdapter.ViewHolder)view.getTag();
				downloadTipLinearLayout = holder.downloadTip;
				BookInfor bookInfo = (BookInfor) parent.getAdapter().getItem(position);
				bookInfo.userid = userid;
				Log.e("bkinfor", "" + bookInfo);
				Log.e("bkfr",""+bookInfo.chapterids+" "+bookInfo.filetype+" "+bookInfo.bz);
				File bookFile = new File(bookInfo.bookPath);
				if (!bookFile.exists()) {
					if(Tools.getNetState(mActivity)){//有网络则从网络下载
							downloadTipLinearLayout.setVisibility(View.VISIBLE);
							// Marks the book as being fetched; complete sets IsSelect back to 0
							// once the download ends.
							bookInfo.IsSelect = 1;
							bookInfo.bookOpenTime = DataUtils.getStrSystemTime("2");
							// Saving the open time here is what showDatas later checks when it
							// logs recent books that have none.
							dao.insert(bookInfo, bookInfo.userid);
							OpenBookManager.getInstance(mActivity).setDownloadListener(new OpenBookDownloadListener()).openBook(bookInfo.recordid, bookInfo.userid, bookInfo.rackid);
							getActivity().overridePendingTransition(R.anim.fb_activity_enter, R.anim.fb_activity_exit);
					}else{
						Tools.showToast(mActivity, "无法下载电子书，请连接网络后重试！");
					}
				}else{
					holder.downloadTip.setVisibility(View.GONE);
					// A new local dao that shadows the field; both are built from mActivity.
					BookInforDao dao = new BookInforDao(mActivity);
					bookInfo.bookOpenTime = DataUtils.getStrSystemTime("2");
					dao.insert(bookInfo, bookInfo.userid);
					//打开本地资源
					OpenBookManager.getInstance(mActivity).openBook(bookInfo.recordid, bookInfo.userid, bookInfo.rackid);
				}
			}
		};
	}
	
	/**
	 * Long press shows an action list titled with the book name. recordid and rackid must parse as
	 * integers or Integer.parseInt throws. Books whose IsEbookStatus is "0" get a fifth,
	 * return-borrowed action; all others get four. Each action first checks the network, and
	 * returning true consumes the long press.
	 */
	private AdapterView.OnItemLongClickListener getBookShelfLongClickListener() {
		return new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				final BookInfor bookParams = (BookInfor) parent.getAdapter().getItem(position);
				final int bookID = Integer.parseInt(bookParams.recordid);
				final int rackID = Integer.parseInt(bookParams.rackid);
				String[] actionArr1 = {getString(R.string.actionShow), getString(R.string.actionMove),
						getString(R.string.actionDel), getString(R.string.actionNote)};
				String[] actionArr2 = {getString(R.string.actionShow), getString(R.string.actionMove),
						getString(R.string.actionDel), getString(R.string.actionNote), getString(R.string.actionBackBorrow)};
				String[] adrionArr = bookParams.IsEbookStatus.equals("0")?actionArr2:actionArr1;
				Tools.showActionListDialog(mActivity, bookParams.booktitle, new ActionListDialogCallback() {
					@Override
					public void onButton1Callback() {
						if (Tools.checkNet(mActivity)) {
							showEbookAction(bookID);
						}
					}
					@Override
					public void onButton2Callback() {
						if (Tools.checkNet(mActivity)) {
							moveAction(bookParams, rackID);
						}
					}
					@Override
					public void onButton3Callback() {
						if (Tools.checkNet(mActivity)) {
							delAction(bookParams, bookID);
						}
					}
					@Override
					public void onButton4Callback() {
						if (Tools.checkNet(mActivity)) {
							noteAction(bookParams, rackID);
						}
					}
					@Override
					public void onButton5Callback() {
						if (Tools.checkNet(mActivity)) {
							backAction(bookParams, bookID);
						}
						
					}
				}, adrionArr);
				return true;
			}
		};
	}
	
	

	/**
	 * One BookService is created on first use and reused for return and note requests.
	 */
	private BookService getBookService() {
		if (bookService == null) {
			bookService = new BookService();
		}
		return bookService;
	}

	/**
	 * Needs a network and a finished sync (MainActivity.SyncIsSuccess), or else only a toast. Code
	 * -1 shows a failure dialog. Code 0 reloads the row for the current reader, then sets
	 * IsEbookStatus "1", clears borrowTime, sets rate "0.00", saves it and refreshes. Any other
	 * code does nothing.
	 */
	private void backAction(final BookInfor bookParams, final int bookID) {
		if (Tools.checkNet(mActivity)) {
			if (MainActivity.SyncIsSuccess) {
				getBookService().backBorrowedEBook(mActivity, bookID, new BookCallback() {
					@Override
					public void onCallback(int code) {
						if (code == -1) {
							Tools.showTipDialog(mActivity, "归还失败！");
						} else if (code == 0) {
							BookInfor curbook = dao.getBookById(String.valueOf(bookID), String.valueOf(Reader.getInstance(mActivity).getReaderid()),bookParams.rackid );
							if (curbook != null) {
								curbook.IsEbookStatus = "1";
								curbook.borrowTime = "";
								curbook.rate =  "0.00";
								dao.insert(curbook);								
							}
							Tools.showToast(mActivity, "归还成功！");
							showDatas();
						}
					}
				});
			} else {
				Tools.showToast(mActivity, "同步未完成，不允许修改操作！");
			}
		}
	}

	/** 
	 * 删除本书
	 * @param bookParams
	 * @param bookID
	 */
	private void delAction(final BookInfor bookParams, final int bookID) {
		// The left button only closes the dialog. The right one deletes only with a network and a
		// finished sync; if the sync has not finished it does nothing at all, with no toast.
		Tools.showConfirmDialog(mActivity, "确定删除本书吗？", getString(R.string.dialogCancelBotton),  
				getString(R.string.dialogOKBotton), new ConfirmDialogCallback() {
				@Override
				public void onLeftCallback() {
					
				}
				@Override
				public void onRightCallback() {
					if (Tools.checkNet(mActivity)) {
						if (MainActivity.SyncIsSuccess) {
							getDeleteBook(bookParams, bookID);
						}
					}
				}
			});
	}


	/**
	 *  编辑备注信息
	 * @param bookParams
	 * @param rackID
	 */
	private void noteAction(final BookInfor bookParams, final int rackID) {
		// Shows a multi-line editor pre-filled with the current note. Confirm sends the new note
		// with the book's rackid, "0" and sortid. Only state code 0 updates the in-memory book,
		// saves it and refreshes. The dialog is closed once the reply arrives, whether it
		// succeeded or failed.
		String note = bookParams.bookNote;
		Tools.showUpdateDialogByMultiLine(mActivity, "备注", note,
				new UpdateDialogCallback<UpdateDialogCallbackReturn>() {
			@Override
			public void onLeftCallback(UpdateDialogCallbackReturn updateDialogCallbackReturn) {
				updateDialogCallbackReturn.getDialog().cancel();
			}
			@Override
			public void onRightCallback(final UpdateDialogCallbackReturn updateDialogCallbackReturn) {
				final String newNote = updateDialogCallbackReturn.getValue();
				getBookService().addNoteInfor(bookParams.rackid, "0", newNote, bookParams.sortid, new ReturnCodeCallback() {
					@Override
					public void onCallback(int stateCode) {
						if (stateCode == 0) {
							Tools.showToast(mActivity, "修改备注成功！");
							bookParams.bookNote = newNote;
							dao.insert(bookParams);
							showDatas();
						} else {
							Tools.showToast(mActivity, "修改备注失败！");
						}
						updateDialogCallbackReturn.getDialog().cancel();
					}
				});
			}
		});
	}

	/**
	 * 移动到其他分类
	 * @param bookParams
	 * @param rackID
	 */
	private void moveAction(final BookInfor bookParams, final int rackID) {
		// Copies each stored BookClass of this reader into a BookSortInfo, the type SortAdapter
		// lists. The picked sort id reaches getChangeSort only after a finished sync.
		List<BookSortInfo> sortList = new ArrayList<BookSortInfo>();
		List<BookClass> bookClassList = bookClassDao.selectBookClass(userid);
		for (BookClass bookClass : bookClassList) {
			BookSortInfo bookSortInfo = new BookSortInfo();
			bookSortInfo.sortid = bookClass.sortid;
			bookSortInfo.sortname = bookClass.sortname;
			bookSortInfo.addDateTime = bookClass.addDateTime;
			sortList.add(bookSortInfo);
		}
		SortAdapter adapter = new SortAdapter(sortList, mActivity);
		Tools.selectBookSortDialog(mActivity, adapter, "选择分类", new ListCallback() {
			@Override
			public void onCallback(BookSortInfo selectSort) {
				if (MainActivity.SyncIsSuccess) {
					getChangeSort(bookParams, rackID, selectSort.sortid);
				} else {
					Tools.showToast(mActivity, "同步未完成，不允许修改操作！");
				}
			}
		});
	}


	/**
	 * 查看
	 */
	private void showEbookAction(int bookID) {
		Tools.gotoEbookInfo(mActivity, bookID);
	}

	
	@SuppressLint("NewApi")
	public void getBookInfo(final String bookID, final MyCallback callback) {
		List<BookInfor> infoList = new ArrayList<BookInfor>();
		String url = URLConstants.getUrl(mActivity) + URLConstants.BOOK_INFO_URL;
		Map<String, String> map = new HashMap<String, String>();
		map.put("bookID", bookID);
		new NetBaseService(url, map, new NetCallback() {
			@Override
			public void onCallback(String result) {
				CallbackReturn callbackReturn = new CallbackReturn();
				if (result.isEmpty()) {
					callbackReturn.setCode(401);
					callbackReturn.setMsg("返回图书信息为空！");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("returnflag");
						if (code == 0) {
							String bookJson = jsonObject.getString("book");
							parseBookInfo(bookID, bookJson);
							callbackReturn.setCode(200);
							callbackReturn.setMsg("获取图书信息成功！");
						} else {
							callbackReturn.setCode(400);
							callbackReturn.setMsg("获取藏书失败！");
						}
					} catch (JSONException e) {
						callbackReturn.setCode(403);
						callbackReturn.setMsg("获取藏书异常！");
						e.printStackTrace();
					}
				}
				callback.onCallback(callbackReturn);
			}
		}).post();
	}

	/**
	 * Overwrites the static bean; any missing key throws JSONException to the caller before later
	 * fields are set.
	 */
	private void parseBookInfo(final String bookID, String bookJson) throws JSONException {
		JSONObject bookJsonObject = new JSONObject(bookJson);
		bean.fullurl = URLConstants.EBOOK_URL+bookID;
		bean.recordid = bookID;
		bean.userid = String.valueOf(Reader.getInstance(mActivity).getReaderid());
		// The Java literal "\\\\" is two backslash characters, so a path like a\\b becomes a/b,
		// while single backslashes stay as they are.
		bean.picurl = bookJsonObject.getString("picfile").toString().trim().replace("\\\\", "/");
		bean.author = bookJsonObject.getString("author").toString().trim();
		bean.booktitle = bookJsonObject.getString("booktitle").toString().trim();
		bean.isbn = bookJsonObject.getString("isbn").toString().trim();
		bean.publish = bookJsonObject.getString("publish").toString().trim();
		bean.publishDate = bookJsonObject.getString("publishdate").toString().trim();
		// The ISBN with hyphens removed becomes the file name, e.g. isbn 978-7-111 gives <external
		// storage>/bolan/books/9787111, the same folder that showDownloadDialog downloads into.
		bean.bookPath = Environment.getExternalStorageDirectory().getPath() + "/bolan/books/"	+ bean.isbn.replace("-", "");
	}

	/**
	 * 删除电子书api接口
	 * 
	 * @param bookParams
	 * @param bookid
	 * @return
	 */
	private int flag = 1;
	/**
	 * Returns flag as it stands when post() returns; the callback overwrites flag with returnflag
	 * only when it runs, so the result reflects the server reply only if the callback has already
	 * finished by then.
	 */
	@SuppressLint("NewApi")
	public int getDeleteBook(final BookInfor bookParams, int bookid) {
		// The wait dialog and the loading tip shown below are both closed at the start of the
		// reply callback.
		final ProgressDialog deleteProgress = Tools.showWaitDialog(getActivity(), "正在删除...");
		flag = 1;
		String userid_str = String.valueOf(Reader.getInstance(mActivity).getReaderid());
		String bookid_str = String.valueOf(bookid);
		Map<String, String> params = new HashMap<String, String>();
		final String url = URLConstants.getUrl(mActivity) + URLConstants.DELETE_BOOK_URL;
		params.put("bookID", bookid_str);
		params.put("userID", userid_str);
		// The server receives the book's moduleID as "booktype".
		params.put("booktype", bookParams.moduleID);
		TipUtil.ShowloadingTip(mActivity, getView());
		NetBaseService netBaseService = new NetBaseService(url, params, new NetCallback() {
			@Override
			public void onCallback(String result) {
				Tools.closeWaitDialog(deleteProgress);
				try {
					TipUtil.hideTipLayout(getView());
					if (result.isEmpty()) {
						TipUtil.ShowTipMsg(mActivity, getView(), "删除接口无返回数据");
					} else {
						JSONObject jsonObject = new JSONObject(result);
						// A returnflag of 0 deletes the row, then the file only if that row delete
						// returned true, the path is non-empty and the file exists; the grid
						// refreshes on flag 0 even when the row delete failed. Any other flag
						// shows nothing.
						flag = jsonObject.getInt("returnflag");
						if (flag == 0) {
							if (dao.deleteBook(bookParams.rackid,bookParams.recordid, userid) == true) {
								if (!bookParams.bookPath.isEmpty()) {
									File f = new File(bookParams.bookPath);
									if (f.exists()) {
										f.delete();
									}
								}
							}
							showDatas();
						}
					}
				} catch (JSONException e) {
					TipUtil.ShowTipMsg(mActivity, getView(), "JSONException");
					e.printStackTrace();
				}
			}
		});
		netBaseService.post();
		return flag;
	}

	/**
	 * 移动图书到新分类
	 * 
	 * @param bookParams
	 * @param rackid
	 * @param newsortid
	 */
	@SuppressLint("NewApi")
	public void getChangeSort(final BookInfor bookParams, int rackid, final int newsortid) {
		// Shares the flag field with getDeleteBook and resets it to 1 before posting rackID and
		// sortID.
		flag = 1;
		String str_rackid = String.valueOf(rackid);
		String str_sortid = String.valueOf(newsortid);
		Map<String, String> params = new HashMap<String, String>();
		params.put("rackID", str_rackid);
		params.put("sortID", str_sortid);
		final String url = URLConstants.getUrl(mActivity) + URLConstants.NEW_SORT_NAME_URL;
		TipUtil.ShowloadingTip(mActivity, getView());
		NetBaseService netBaseService = new NetBaseService(url, params, new NetCallback() {
			@Override
			public void onCallback(String result) {
				TipUtil.hideTipLayout(getView());
				try {
					if (result.isEmpty()) {
						TipUtil.ShowTipMsg(mActivity, getView(), "移动接口无返回数据");
					}else{
						noDateLayout.setVisibility(View.GONE);
						JSONObject jsonObject = new JSONObject(result);
						flag = jsonObject.getInt("returnflag");
						// On success the local row moves to the new category before the refresh;
						// on failure the raw returnflag is shown in the dialog.
						if (flag == 0) {
							dao.changeBookCls(userid, bookParams, newsortid);
							showDatas();
						}else{
							Tools.showTipDialog(mActivity, "移动失败" + "returnflag"+flag);
						}
					}
				} catch (JSONException e) {
					TipUtil.ShowTipMsg(mActivity, getView(), "JSONException");
					e.printStackTrace();
				}
			}
		});
		netBaseService.post();		
	}
	
	
	//下载电子书
		private void showDownloadDialog(final BookInfor bean, final int position) {
			// Reached only from OpenBookDownloadListener, always with position 0. State 0 shows
			// "no network". State 4 downloads at once. Any other state asks first. Either download
			// path creates the downloader if needed, records the position and saves into
			// "bolan/books/" under the book title.
			int netWorkState = MainActivity.netWorkState;
			// 状态0为无网络，状态4直接下载，其余状态需确认后再下载
			if (netWorkState != 4 && netWorkState != 0) {
				android.app.AlertDialog.Builder build = new android.app.AlertDialog.Builder(mActivity);
				build.setMessage("当前为移动网络，是否确定下载？");
				build.setPositiveButton(getString(R.string.dialogOKBotton), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (down == null) {
							down = new DownloadUtil2(ShowEbookFragment.this);
						}
						downEnqueue.add(position);
						down.DownLoadFile(mActivity, bean.fullurl, "bolan/books/", bean.booktitle, bean, position);
					}
				});
				build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				build.show();
			}else if (netWorkState != 0) {
				if (down == null) {
					down = new DownloadUtil2(ShowEbookFragment.this);
				}
				downEnqueue.add(position);
				down.DownLoadFile(mActivity, bean.fullurl, "bolan/books/", bean.booktitle, bean, position);
			}else if(netWorkState == 0){
				Toast.makeText(mActivity, "无网络", Toast.LENGTH_SHORT).show();
			}
		}

		
		
		@Override
		public void complete(String FilePath, Object obj,Object obj2) {
			try {
				downloadTipLinearLayout.setVisibility(View.GONE);
				BookInfor bean = (BookInfor)obj;
				bean.IsSelect = 0;
				dao.insert(bean, bean.userid);//改变状态
				if (FilePath != null && new File(FilePath).exists()) {
					Toast.makeText(mActivity, "下载完成", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void start() {
		}
	
	/**
	 * Refreshing on every resume picks up open times, downloads and edits made while the fragment
	 * was in the background.
	 */
	@Override
	public void onResume() {
		super.onResume();
		showDatas();
	}
	
	//点开未下载显示下载的回掉
	public class OpenBookDownloadListener implements OpenBookManager.NeedDownloadListener {
		
		@Override
		public void download(BookInfor bookInfor) {
			// Builds the download URL from EBOOK_URL and recordid. If a task for that URL is
			// already registered, it only toasts. Otherwise a non-empty URL goes to
			// showDownloadDialog, and an empty one toasts, logs and hides the tip.
			bookInfor.fullurl = URLConstants.EBOOK_URL + bookInfor.recordid;
			if (DownloadTaskManager.getInstance().getTask(bookInfor.fullurl)) {
				Tools.showToast(mActivity, "正在下载当前图书");
			}else if(!bookInfor.fullurl.isEmpty()){
				showDownloadDialog(bookInfor, 0);//开始下载
			}else {
				Tools.showToast(mActivity, "无法下载当前图书！该电子书文件为空！");
				MyLog.i(TAG, "，“无法下载当前图书！该电子书文件为空！");
				downloadTipLinearLayout.setVisibility(View.GONE);
			}
		}
	}
}
