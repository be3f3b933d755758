/*
 * Shows the collected books of one shelf category in a grid, reading them from the local database,
 * and lets the user delete a book or move it to another category through the server.
 * onActivityCreated reads the category id and name from the fragment arguments into sortInfo, then
 * calls initViews and showDatas in that order. A long press opens a move/delete menu, and each
 * chosen action is gated on the network check and on MainActivity.SyncIsSuccess before its request
 * is posted. On a returnflag of 0 the server callbacks apply the same change to the local DAO and
 * call showDatas again, so the grid always reflects the database rather than the server reply.
 */
package com.md.yunread.app.fragment.bookshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.activity.MainActivity;
import com.md.yunread.app.adapter.BookAdapter;
import com.md.yunread.app.adapter.BookSortClassAdapter;
import com.md.yunread.app.adapter.SortAdapter;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.database.BookClassDao;
import com.md.yunread.app.database.CollectBookDao;
import com.md.yunread.app.fragment.BaseFragment;
import com.md.yunread.app.model.BookClass;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.model.BookInfor;
import com.md.yunread.app.model.BookSortInfo;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.pullrefresh.PullToRefreshView;
import com.md.yunread.app.service.ActionListDialogCallback;
import com.md.yunread.app.service.ConfirmDialogCallback;
import com.md.yunread.app.service.ListCallback;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.util.MyLog;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/** 分类下的藏书显示 */
@SuppressLint("NewApi")
public class ShowMyShelfCollectBookFrag extends BaseFragment {
	/**
	 * Log tag passed to every MyLog call in this class.
	 */
	private final static String TAG = "ShowMyShelfCollectBookFrag";

	/** GridView */
	private GridView eBookGV;

	/**
	 * Rebuilt on every showDatas call, so this field always refers to the adapter currently set on
	 * the grid.
	 */
	private BookAdapter showColbookAdapter;
	/** 控件 */
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Set in onAttach and used as the Context for the DAOs, dialogs, tips and network calls; it is
	 * null before the fragment is attached.
	 */
	private Activity mActivity;

	/**
	 * Created in initViews; showDatas reads from it, and the delete and move success callbacks
	 * write through it.
	 */
	private CollectBookDao dao;// 数据库操作对象

	private BookClassDao bookClassDao;

	private TextView loadDateAgainTextView;// 刷新
	private LinearLayout noDateLayout;// 暂时无数据的图层
	private TextView noDateTextView;// 没有数据时的提示信息
	private String userid;
	private int modulestype = 1;// 模块分类
	private List<BookInfo> booksParam = new ArrayList<BookInfo>();

	private List<BookSortInfo> sortInfoList = new ArrayList<BookSortInfo>();

	/**
	 * Filled in onActivityCreated with the category id, name and user id, then passed to
	 * getAllCollBookbyCls as the filter for the list.
	 */
	private BookClass sortInfo = new BookClass();

	private BookSortClassAdapter sortAdapter;
	private ListView lvSort;

	private Handler handler = new Handler();
	/**
	 * Reset to 1 before each request and overwritten with the server's returnflag inside the
	 * response callback.
	 */
	private int flag = 1; // 请求返回标记

	/** 线程池 */
	private Executor poor = Executors.newFixedThreadPool(5);

	public ShowMyShelfCollectBookFrag() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.show_books_fragment, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The numeric reader id in string form, e.g. reader id 42 becomes "42"; it is used for DAO
		// queries and is stamped onto clicked books.
		userid = String.valueOf(Reader.getInstance(mActivity).getReaderid());

		// 读取传入的分类参数
		String sortname = getArguments().getString("sortname");
		// getArguments() must be non-null here or this throws; a missing "sortid" key yields 0 and
		// a missing "sortname" yields null.
		int sortid = getArguments().getInt("sortid");

		sortInfo.sortid = sortid;
		sortInfo.sortname = sortname;
		sortInfo.userid = userid;

		// initViews has to run first because showDatas uses eBookGV and dao, which are only
		// assigned there.
		initViews();
		showDatas();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initViews() {
		View view = getView();
		dao = new CollectBookDao(mActivity);
		bookClassDao = new BookClassDao(mActivity);

		noDateLayout = (LinearLayout) view.findViewById(R.id.noDateLayout);
		// The no-data text views are looked up inside noDateLayout, not the whole fragment view.
		noDateTextView = (TextView) noDateLayout
				.findViewById(R.id.noDateTextView);
		loadDateAgainTextView = (TextView) noDateLayout
				.findViewById(R.id.loadDateAgainTextView);

		eBookGV = (GridView) view.findViewById(R.id.bookShelf_EbookGV);
		// Both listeners read the tapped item back from the grid's adapter, so they work with
		// whichever adapter showDatas last installed.
		eBookGV.setOnItemClickListener(getListClickListener());
		eBookGV.setOnItemLongClickListener(getBookShelfLongClickListener());

	}

	/** 显示图书列表 */
	public void showDatas() {
		// With an invalid token the grid is left untouched and only the login tip is shown.
		if (!Reader.getInstance(mActivity).checkToken()) { // 令牌失效时显示登录提示
			TipUtil.ShowLoginTip(mActivity, getView());
		} else {

			// A fresh adapter is set on each call, so a refresh after a delete or move replaces
			// the old grid contents entirely.
			showColbookAdapter = new BookAdapter(mActivity, null);
			eBookGV.setAdapter(showColbookAdapter);

			try {

				List<BookInfor> list = dao.getAllCollBookbyCls(sortInfo, userid);
				// A null list and an empty list are treated the same way: the grid is cleared and
				// the empty-category tip is shown.
				if (list == null || list.size() == 0) {
					showColbookAdapter.clearItems();
					TipUtil.ShowEmptyBook(mActivity, getView(), "该分类下没有图书");
				} else {
					showColbookAdapter.clearItems();
					showColbookAdapter.addItems(list);
					TipUtil.hideTipLayout(getView()); // 隐藏提示布局
				}

				// The count falls back to 0 for a null list, e.g. three rows log "…刷新出了3本书".
				MyLog.e(TAG, "showDatas " + sortInfo.sortname + "分类下刷新出了"
						+ (list == null ? 0 : list.size()) + "本书");
			} catch (Exception e) {
				MyLog.e(TAG, "藏书刷新时出现了异常！");
				TipUtil.ShowEmptyBook(mActivity, getView(), "刷新时出现了异常！");
				e.printStackTrace();
			}
		}
	}

	private void initDisplay() {

	}

	@Override
	public String getFragmentName() {
		return "ShowMyShelfCollectBookFrag";
	}

	/**
	 * 
	 * @Description: 打开藏书界面
	 */
	AdapterView.OnItemClickListener getListClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is cast to BookInfor; collectid must be a decimal integer string,
				// otherwise Integer.parseInt throws before navigation.
				BookInfor bookInfo = (BookInfor) parent.getAdapter().getItem(
						position);
				bookInfo.userid = userid;
				Tools.gotoCollectPaperBookInfo(mActivity,
						Integer.parseInt(bookInfo.collectid));
			}
		};
	}

	/**
	 * 删除一本藏书
	 * 
	 * @param bookParams
	 */
	private void delAction(final BookInfor bookParams) {
		// The right-hand callback is the OK button; cancelling does nothing.
		Tools.showConfirmDialog(mActivity, "确定删除本书吗？",
				getString(R.string.dialogCancelBotton),
				getString(R.string.dialogOKBotton), new ConfirmDialogCallback() {
					@Override
					public void onRightCallback() {
						// The delete request is sent only when the network is up and
						// MainActivity.SyncIsSuccess is true. Otherwise confirming the dialog
						// silently does nothing.
						if (Tools.checkNet(mActivity) && MainActivity.SyncIsSuccess) {
							getDeleteBook(bookParams);
						}
					}

					@Override
					public void onLeftCallback() {
					}
				});
	}

	/**
	 * 移动一本藏书的分类
	 * 
	 * @param bookParams
	 */
	private void moveAction(final BookInfor bookParams) {

		List<BookSortInfo> sortList = new ArrayList<BookSortInfo>();

		// Every stored category for the user is offered, including the one currently shown.
		List<BookClass> bookClassList = bookClassDao.selectBookClass(userid);

		for (BookClass bookClass : bookClassList) {
			BookSortInfo bookSortInfo = new BookSortInfo();
			bookSortInfo.sortid = bookClass.sortid;
			bookSortInfo.sortname = (bookClass.sortname);
			bookSortInfo.addDateTime = (bookClass.addDateTime);
			sortList.add(bookSortInfo);
		}

		SortAdapter adapter = new SortAdapter(sortList, mActivity);
		Tools.selectBookSortDialog(mActivity, adapter, "选择分类",
				new ListCallback() {
					@Override
					public void onCallback(BookSortInfo selectSort) {
						// The move request is only sent after a successful sync; otherwise the
						// user gets a toast and nothing changes.
						if(MainActivity.SyncIsSuccess){
							getChangeSort(bookParams, selectSort.sortid);
						}else{
							Tools.showToast(mActivity, "同步未完成，不允许修改操作！");
						}
					}
				});

	}

	/**
	 * 
	 * @Description: 长按藏书弹出移动/删除操作
	 */
	private AdapterView.OnItemLongClickListener getBookShelfLongClickListener() {
		return new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Returning true below consumes the long press, so the normal item click does not
				// also fire.
				final BookInfor bookParams = (BookInfor) parent.getAdapter()
						.getItem(position);

				// The labels map to callbacks in order: button 1 is "移动" and runs moveAction,
				// button 2 is "删除" and runs delAction, both only when the network is available.
				Tools.showActionListDialog(mActivity, bookParams.booktitle,
						new ActionListDialogCallback() {
							@Override
							public void onButton2Callback() {
								if (Tools.checkNet(mActivity)) {
									delAction(bookParams); // 删除
								}
							}

							@Override
							public void onButton1Callback() {
								if (Tools.checkNet(mActivity)) {
									moveAction(bookParams); // 移动
								}
							}
						}, "移动", "删除");

				return true;
			}
		};
	}

	/**
	 * 删除藏书
	 * 
	 * @param bookParams
	 * @return
	 */
	@SuppressLint("NewApi")
	public int getDeleteBook(final BookInfor bookParams) {

		// Reset so that a stale value from an earlier request is not returned or reused.
		flag = 1;
		// The reader id is read again from Reader instead of using the userid field; both come
		// from the same getReaderid call.
		String userid_str = new StringBuilder().append(
				Reader.getInstance(mActivity).getReaderid()).toString();
		String bookid_str = new StringBuilder().append(bookParams.collectid)
				.toString();

		Map<String, String> params = new HashMap<String, String>();
		String url = new StringBuilder().append(URLConstants.getUrl(mActivity))
				.append(URLConstants.DELETE_COLLECTBOOK_URL).toString();

		params.put("cbookID", bookid_str);
		params.put("userID", userid_str);

		// The loading tip stays visible until the callback hides it.
		TipUtil.ShowloadingTip(mActivity, getView());
		NetBaseService netBaseService = new NetBaseService(url, params,
				new NetCallback() {
					@Override
					public void onCallback(String result) {
						try {
							TipUtil.hideTipLayout(getView());
							if (result.isEmpty()) {
								TipUtil.ShowTipMsg(mActivity, getView(),
										"删除接口无返回数据");
							} else {
								noDateLayout.setVisibility(View.GONE);
								JSONObject jsonObject = new JSONObject(result);
								// A reply without an integer "returnflag" throws JSONException,
								// which is caught below and shown as a tip.
								flag = jsonObject.getInt("returnflag");
								if (flag == 0) { // 删除成功
									// The local row is removed only after the server confirms, and
									// showDatas then reloads the list from the database.
									dao.deleteBook(bookParams.collectid, userid); // 同步删除本地数据库记录
									showDatas(); // 刷新列表

								} else if (flag == 1) { // 缺少参数
									Tools.showTipDialog(mActivity, "缺少请求传入参数");
								} else if (flag == 2) { // 无此用户
									Tools.showTipDialog(mActivity, "无此用户");
								} else if (flag == 3) { // 系统异常
									Tools.showTipDialog(mActivity, "系统异常");
								}

							}
						} catch (JSONException e) {
							TipUtil.ShowTipMsg(mActivity, getView(),
									"JSONException异常");
							e.printStackTrace();
						}

					}
				});
		netBaseService.post();

		// Returns whatever flag holds when post() returns, which is the reset value 1 unless the
		// callback has already run.
		return flag;
	}

	/**
	 * 移动分类
	 * 
	 * @param bookParams
	 * @param newsortid
	 */
	@SuppressLint("NewApi")
	public void getChangeSort(final BookInfor bookParams, final int newsortid) {

		flag = 1;
		// collectid is sent as-is, with no numeric parsing, unlike the click handler.
		String str_cbookid = bookParams.collectid;
		String str_sortid = new StringBuilder().append(newsortid).toString();

		Map<String, String> params = new HashMap<String, String>();
		params.put("cbookID", str_cbookid);
		// The modify endpoint receives a field name plus a new value; here the field is "sort" and
		// the value is the target category id as a string.
		params.put("field", "sort");
		params.put("value", str_sortid);

		String url = new StringBuilder().append(URLConstants.getUrl(mActivity))
				.append(URLConstants.MODIFY_COLLECTBOOK_URL).toString();

		TipUtil.ShowloadingTip(mActivity, getView());
		NetBaseService netBaseService = new NetBaseService(url, params,
				new NetCallback() {
					@Override
					public void onCallback(String result) {
						TipUtil.hideTipLayout(getView());
						try {
							if (result.isEmpty()) {
								TipUtil.ShowTipMsg(mActivity, getView(),
										"移动接口无返回数据");
							} else {
								noDateLayout.setVisibility(View.GONE);
								JSONObject jsonObject = new JSONObject(result);
								flag = jsonObject.getInt("returnflag");

								if (flag == 0) { // 移动成功
									// After the local update the book no longer matches sortInfo
									// (when the target category differs), so the following
									// showDatas drops it from this grid.
									dao.changeBookCls(userid, bookParams,
											newsortid); // 保存到本地数据库
									showDatas(); // 刷新列表

								} else if (flag == 1) { // 缺少参数
									Tools.showTipDialog(mActivity, "缺少请求传入参数");
								} else if (flag == 2) { // 系统异常
									Tools.showTipDialog(mActivity, "系统异常");
								}
							}
						} catch (JSONException e) {
							TipUtil.ShowTipMsg(mActivity, getView(),
									"JSONException异常");
							e.printStackTrace();
						}
					}
				});
		netBaseService.post();
	}

}
