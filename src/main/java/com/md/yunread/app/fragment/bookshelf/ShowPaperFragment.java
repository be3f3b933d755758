/*
 * Shows the books of one bookshelf category in a grid for the logged-in reader, loading them from
 * a local database, and lets the user open, move or delete a book. Fragment arguments supply the
 * category in onActivityCreated, which also builds the DAOs and grid. onStart then fills the grid
 * through showDatas, so the views must exist before it runs. Long-pressing a book opens an action
 * dialog that leads to moveAction or delAction. After the user confirms, these post to the server
 * through NetBaseService, and on a returnflag of 0 they update the local database and call
 * showDatas again to redraw the grid.
 */
package com.md.yunread.app.fragment.bookshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.md.yunread.app.R;
import com.md.yunread.app.activity.MainActivity;
import com.md.yunread.app.adapter.BookAdapter;
import com.md.yunread.app.adapter.SortAdapter;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.database.BookClassDao;
import com.md.yunread.app.database.BookInforDao;
import com.md.yunread.app.fragment.BaseFragment;
import com.md.yunread.app.model.BookClass;
import com.md.yunread.app.model.BookInfor;
import com.md.yunread.app.model.BookSortInfo;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.model.UpdateDialogPaperbookNoteCallbackReturn;
import com.md.yunread.app.service.ActionListDialogCallback;
import com.md.yunread.app.service.BookService;
import com.md.yunread.app.service.ConfirmDialogCallback;
import com.md.yunread.app.service.ListCallback;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.ReturnCodeCallback;
import com.md.yunread.app.service.UpdateDialogPaperbookNoteCallback;
import com.md.yunread.app.util.MyLog;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示对应书籍分类图书Fragment
 */
@SuppressLint("NewApi")
public class ShowPaperFragment extends BaseFragment {
	private static final String TAG = "ShowPaperFragment";
	private Activity mActivity;
	/** 展示列表GridView */
	private GridView eBookGV;
	/** 本地数据存取Dao */
	private BookInforDao dao;
	/** 本地数据存取Dao */
	private BookClassDao bookClassDao;
	/** 展示Fragment对应书籍分类实体类 */
	private BookClass sortInfo = new BookClass();
	/** 操作返回 {0：成功，其他：失败} */
	private int flag = 1;
	/** 展示图书Adapter */
	private BookAdapter showPaperbookAdapter;
	/** 展示图书BookService */
	private BookService bookService;
	/**
	 * Reader id as a string, used as the owner key for every local query, move and delete.
	 */
	private String userid;
	private LinearLayout noDateLayout;

	/**
	 * Creates the service on first use and reuses that instance for later note updates.
	 */
	private BookService getBookService() {
		if (bookService == null) {
			bookService = new BookService();
		}
		return bookService;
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.show_books_fragment, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments must be set before attach, since getArguments is dereferenced directly; a
		// missing sortid reads as 0.
		userid = String.valueOf(Reader.getInstance(mActivity).getReaderid());
		String sortname = getArguments().getString("sortname");
		int sortid = getArguments().getInt("sortid");
		sortInfo.sortid = sortid;
		sortInfo.sortname = sortname;
		sortInfo.userid = userid;
		// Runs after onCreateView, so getView returns the inflated layout that initViews searches.
		initViews();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads each time the fragment starts, so books moved or deleted elsewhere are
		// reflected.
		showDatas();
	}

	private void initViews() {
		View view = getView();
		dao = new BookInforDao(mActivity);
		bookClassDao = new BookClassDao(mActivity);
		noDateLayout = (LinearLayout) view.findViewById(R.id.noDateLayout);
		eBookGV = (GridView) view.findViewById(R.id.bookShelf_EbookGV);
		eBookGV.setOnItemClickListener(getListClickListener());
		eBookGV.setOnItemLongClickListener(getBookShelfLongClickListener());
	}
	
	/**
	 * 初始化展示界面
	 */
	public void showDatas() {
		// Without a valid token only the login tip is shown and the grid keeps whatever adapter it
		// had.
		if (!Reader.getInstance(mActivity).checkToken()) {
			TipUtil.ShowLoginTip(mActivity, getView());
		}else {
			// A fresh adapter with no items is attached on every refresh before the local query
			// fills it.
			showPaperbookAdapter = new BookAdapter(mActivity,null);
			eBookGV.setAdapter(showPaperbookAdapter);
			try {
				List<BookInfor> list2 = dao.getAllBookbyCls(sortInfo, userid, "0");
				// Both a null and an empty result show the same empty-category message.
				if (list2 == null || list2.size() == 0) {
					showPaperbookAdapter.clearItems();
					TipUtil.ShowEmptyBook(mActivity, getView(), "该分类下没有图书！");
				} else {
					showPaperbookAdapter.clearItems();
					showPaperbookAdapter.addItems(list2);
					TipUtil.hideTipLayout(getView());
				}
				MyLog.e(TAG, "showDatas " + sortInfo.sortname + "分类下刷新出了" + (list2 == null ? 0 : list2.size()) + "本书");
			} catch (Exception e) {
				MyLog.e(TAG, "纸本书刷新时出现了异常");
				TipUtil.ShowEmptyBook(mActivity, getView(), "刷新时出现了异常！");
				e.printStackTrace();
			}
		}
	}

	private void initDisplay() {
	}

	@Override
	public String getFragmentName() {
		return null;
	}
	
	/**
	 * 点击进入图书详细
	 */
	AdapterView.OnItemClickListener getListClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked book's recordid must be numeric; parseInt throws otherwise.
				BookInfor bookInfo = (BookInfor) parent.getAdapter().getItem(position);
				// Opens the book detail only while the network is available; offline the tap does
				// nothing.
				if(Tools.checkNet(mActivity)){
					Tools.gotoPaperbookInfo(mActivity, Integer.parseInt(bookInfo.recordid));
				}
			}
		};
	}

	/**
	 * 长按弹出对话框操作
	 */
	private AdapterView.OnItemLongClickListener getBookShelfLongClickListener() {
		return new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				final BookInfor bookParams = (BookInfor) parent.getAdapter().getItem(position);
				// Both ids are parsed before the dialog opens, so a non-numeric recordid or rackid
				// fails here.
				final int bookID = Integer.parseInt(bookParams.recordid);
				final int rackID = Integer.parseInt(bookParams.rackid);

				// The first button (move label) calls moveAction and the second (delete label),
				// delAction, each only when online.
				Tools.showActionListDialog(mActivity,bookParams.booktitle,new ActionListDialogCallback() {
					@Override
					public void onButton1Callback() {
						if(Tools.checkNet(mActivity)){
							moveAction(bookParams,rackID);
						}
					}
					@Override
					public void onButton2Callback() {
						if(Tools.checkNet(mActivity)){
							delAction(bookParams,bookID);
						}
					}
				} , getString(R.string.actionMove),getString(R.string.actionDel));
				// Returning true consumes the long press so the item click listener does not also
				// fire.
				return true;
			}

		};
	}

	/**
	 * 图书备注
	 * @param bookParams
	 * @param rackID
	 */
	private void noteAction(final BookInfor bookParams,final int rackID){
		// Current read state and note prefill the edit dialog.
		int readState = bookParams.paperReadState;
		final String note = bookParams.bookNote;
		Tools.showPaperBookNoteUpdateDialog(mActivity, "备注", note, readState, new UpdateDialogPaperbookNoteCallback() {
			@Override
			public void onLeftCallback(UpdateDialogPaperbookNoteCallbackReturn updateDialogPaperbookNoteCallbackReturn) {
				updateDialogPaperbookNoteCallbackReturn.getDialog().cancel();
			}
			@Override
			public void onRightCallback(UpdateDialogPaperbookNoteCallbackReturn updateDialogPaperbookNoteCallbackReturn) {
				final String readState = updateDialogPaperbookNoteCallbackReturn.getReadState();
				final String newnote = updateDialogPaperbookNoteCallbackReturn.getNote();
				// Sends rackid, the chosen read state, the new note and sortid; on code 0 the book
				// object is updated, saved locally and the grid reloaded.
				getBookService().addNoteInfor(bookParams.rackid, readState, newnote, bookParams.sortid, new ReturnCodeCallback() {
					@Override
					public void onCallback(int statecode) {
						if (statecode == 0) {
							Tools.showToast(mActivity, "修改备注成功！");
							bookParams.bookNote = newnote;
							// The dialog returns read state as a string, so it must be numeric to
							// parse here.
							bookParams.paperReadState = Integer.parseInt(readState);
							dao.insert(bookParams);
							showDatas();
						}else {
							Tools.showToast(mActivity, "修改备注失败！");
						}
						// The dialog closes on both success and failure.
						updateDialogPaperbookNoteCallbackReturn.getDialog().cancel();
					}
				});
			}
		});
	}
	
	/**
	 * 删除实现
	 * @param bookParams
	 * @param bookID
	 */
	private void delAction(final BookInfor bookParams,final int bookID){
		Tools.showConfirmDialog(mActivity, "确定删除本书吗？", getString(R.string.dialogCancelBotton), getString(R.string.dialogOKBotton), new ConfirmDialogCallback() {
			@Override
			public void onLeftCallback() {}
			@Override
			public void onRightCallback() {
				if (Tools.checkNet(mActivity)) {
					// Deletion proceeds only when online and the main screen's sync has succeeded;
					// otherwise the confirm does nothing.
					if (MainActivity.SyncIsSuccess) {
						getDeleteBook(bookParams,bookID);
					}
				}
			}
		});
	}
	
	/**
	 * 移动实现
	 * @param bookParams
	 * @param rackID
	 */
	private void moveAction(final BookInfor bookParams,final int rackID){
		List<BookSortInfo> sortList = new ArrayList<BookSortInfo>();
		// Every local category of the reader is offered, including the current one, copied into
		// BookSortInfo for SortAdapter.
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
				// Moves are blocked with a toast until sync has finished.
				if (MainActivity.SyncIsSuccess) {
					getChangeSort(bookParams,rackID,selectSort.sortid);
				} else {
					Tools.showToast(mActivity, "同步未完成，不允许修改操作！");
				}
			}
		});
	}

	
	/**
	 * 重新加载按钮点击事件
	 */
	private View.OnClickListener getTryAgainListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only reports that there is no network; it does not retry loading.
				Tools.showNoNetToast(mActivity);
			}
		};
	}
	
	/**
	 * 删除书架图书
	 * @param bookParams
	 * @param bookid
	 */
	@SuppressLint("NewApi")
	public int getDeleteBook(final BookInfor bookParams,int bookid) {
		// Wait dialog is closed at the start of the response callback whatever the outcome.
		final ProgressDialog deleteProgress = Tools.showWaitDialog(getActivity(), "正在删除...");
	   	flag = 1;
		// Reader id is read fresh from Reader here rather than from the userid field.
		String userid_str = new StringBuilder().append(Reader.getInstance(mActivity).getReaderid()).toString();
		String bookid_str = new StringBuilder().append(bookid).toString();
		Map<String, String> params = new HashMap<String, String>(); 
		String url = new StringBuilder().append(URLConstants.getUrl(mActivity)).append(URLConstants.DELETE_BOOK_URL).toString();
		params.put("bookID", bookid_str);
		params.put("userID", userid_str);
		// Server needs the book's moduleID as its type alongside book and user ids.
		params.put("booktype", bookParams.moduleID);
		
		TipUtil.ShowloadingTip(mActivity,getView());
		new NetBaseService(url,params,new NetCallback() {
			@Override
			public void onCallback(String result) {
				// getView is used inside the callback, so the fragment's view is expected to still
				// exist when the response arrives.
				Tools.closeWaitDialog(deleteProgress);
				try {
					TipUtil.hideTipLayout(getView());
					// An empty response shows a tip and leaves flag at 1.
					if (result.isEmpty()) {
						TipUtil.ShowTipMsg(mActivity, getView(), "删除接口无返回数据");
					}else{
						noDateLayout.setVisibility(View.GONE);
						JSONObject jsonObject = new JSONObject(result);
						// A missing or non-integer returnflag throws JSONException, which is only
						// printed here, so the user sees no message.
						flag = jsonObject.getInt("returnflag");
						if (flag == 0) {
							// Local row is removed by rack id, record id and user before
							// reloading, so the deleted book disappears from the grid.
							dao.deleteBook(bookParams.rackid, bookParams.recordid, userid);
							showDatas();
						} else {
							Tools.showTipDialog(mActivity, "删除失败returnflag=" + flag);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}).post();
		return flag;
	}
	
	/**
	 * 修改图书所属分类
	 * @param bookParams
	 * @param rackid
	 * @param newsortid
	 */
	@SuppressLint("NewApi")
	public void getChangeSort(final BookInfor bookParams, int rackid, final int newsortid) {
		// Reset so a failed or empty response leaves a non-zero result.
		flag = 1;
		String str_rackid = new StringBuilder().append(rackid).toString();
		String str_sortid = new StringBuilder().append(newsortid).toString();
		Map<String, String> params = new HashMap<String, String>();
		// Move is keyed by the shelf entry's rack id and the target category id.
		params.put("rackID", str_rackid);
		params.put("sortID", str_sortid);
		String url = new StringBuilder().append(URLConstants.getUrl(mActivity)).append(URLConstants.NEW_SORT_NAME_URL)
				.toString();
		
		TipUtil.ShowloadingTip(mActivity,getView());
		new NetBaseService(url,params,new NetCallback() {
			@Override
			public void onCallback(String result) {
				TipUtil.hideTipLayout(getView());
				try {
					if (result.isEmpty()) {
						TipUtil.ShowTipMsg(mActivity, getView(), "移动接口无返回数据");
					}else {
						JSONObject jsonObject = new JSONObject(result);
						flag = jsonObject.getInt("returnflag");
						if (flag == 0) {
							// Local category is changed before reloading; since showDatas filters
							// by this fragment's category, the moved book drops out of the grid.
							dao.changeBookCls(userid, bookParams,newsortid);
							showDatas();
						} else {
							Tools.showTipDialog(mActivity, "移动失败returnflag=" + flag);
						}
					}
				} catch (JSONException e) {
					// Unlike delete, a malformed move response is reported to the user.
					TipUtil.ShowTipMsg(mActivity, getView(), "JSONException异常");
					e.printStackTrace();
				}
			}
		}).post();
	
	}

}
