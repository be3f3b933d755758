/*
 * Shows the signed-in reader's borrowed e-books as a paged list: borrowType 0 selects current
 * loans, and any other value selects past loans. initViews starts the first load and wires
 * pull-to-refresh, load-more and item clicks. All three reach loadListDate, which POSTs offset,
 * page size, reader id and status. Its reply callback turns the server JSON into internal codes
 * 200/400/401/402/403 and fills borrowList or the adapter through ParseJsonDatas. Each caller's
 * MyCallback then maps those codes to tip layouts and ends the list's spinners. On the current
 * tab, a long-press returns a book, removes its row and updates the local BookInforDao record.
 */
package com.md.yunread.app.fragment.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.adapter.BorrowListAdapter;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.database.BookInforDao;
import com.md.yunread.app.model.AppSessionDate;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.model.BookInfor;
import com.md.yunread.app.model.Borrow;
import com.md.yunread.app.model.CallbackReturn;
import com.md.yunread.app.model.CollectBook;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.pullrefresh.CustomListView;
import com.md.yunread.app.service.BookCallback;
import com.md.yunread.app.service.BookService;
import com.md.yunread.app.service.ConfirmDialogCallback;
import com.md.yunread.app.service.MyCallback;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.UserService;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "ValidFragment" })
public class BorrowedFragment extends Fragment {
	private static final String TAG = "BorrowedFragment";
	private Activity mActivity;

	private TextView showNomoretv;
	private CustomListView listView;
	private static final int COUNT_NUMBER = 15;// 每次请求的最大数
	// Per instance, so the current and history tabs each keep their own page counter. Load-more
	// reads offset (COUNT - 1) * COUNT_NUMBER, so COUNT 3 starts at row
	// 30.
	private int COUNT = 1;// 记录加载次数
	// Overwritten with the server's totalnum on every successful response.
	private int allnum = COUNT_NUMBER;
	// Mode tags that are passed to loadData to tell a pull-to-refresh from a load-more request.
	private static int ISREFRESH = 0;
	private static int ISLOADMORE = 1;
	// The firstResult field holds the offset of the last page request; maxResults stays at 15 and
	// is used only by the first load.
	private int firstResult = 0, maxResults = COUNT_NUMBER;// 从0开始，加载15条
	// Sent unchanged as the request's status parameter; it also picks the empty-list message and
	// whether long-press return is enabled.
	private int borrowType;
	// Rows for the adapter: a first-page or refresh parse rebuilds this list, while load-more rows
	// are added through adapter.addNewsItem.
	private List<Borrow> borrowList = new ArrayList<Borrow>();
	private BorrowListAdapter adapter;
	private UserService userService = new UserService();
	private BookInforDao dao;

	private boolean firstLoad = true;
	// True means nothing more remains to fetch; the load-more listener requests a page only while
	// this is false.
	private boolean isLoadMore = true;

	// One footer view, inflated once and reused, shown under the list after the last page has been
	// loaded.
	private View loadMoreAllEndView;

	public BorrowedFragment(int borrowType) {
		this.borrowType = borrowType;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_tab_borrowed,
				container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews calls getView(), so it runs here, after onCreateView has produced the view.
		initViews();
	}

	private View.OnClickListener getTryAgainListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.showNoNetToast(mActivity);
				// Retry always restarts from a fresh page one.
				firstLoadListDate();
			}
		};
	}

	// Public entry that reloads from page one, for example when the host needs this tab refreshed.
	public void againLoad() {
		firstLoadListDate();
	}

	// Resets paging to offset 0 and page 1, then loads the first page or shows a no-network tip
	// with a retry. Its callback only shows tips and never ends the refresh or load-more spinners,
	// because no list gesture started this load.
	private void firstLoadListDate() {
		firstResult = 0;
		COUNT = 1;
		if (!Tools.getNetState(mActivity)) {

			TipUtil.ShowNoNet(mActivity, getView(), getTryAgainListener());
		} else {
			loadListDate(firstResult, maxResults, false,
					new MyCallback<CollectBook>() {

						@Override
						public void onCallback(CallbackReturn<CollectBook> result) {
							if (result.getCode() == 401) {
								TipUtil.ShowNoReturn(mActivity, mActivity
										.getWindow().getDecorView(),
										getTryAgainListener());
							} else if (result.getCode() == 200) {
								TipUtil.hideTipLayout(mActivity.getWindow()
										.getDecorView());
							} else if (result.getCode() == 402) {//402:暂无数据
								if(borrowType == 0){
									TipUtil.ShowEmptyBook(mActivity, getView(),
											"您没有当前借阅的图书！");
								}else{
								TipUtil.ShowEmptyBook(mActivity, getView(),
										"您没有历史借阅的图书！");
								}

							} else if (result.getCode() == 403) {
								TipUtil.ShowExceptionTip(mActivity, mActivity
										.getWindow().getDecorView(),
										getTryAgainListener());
							} else if (result.getCode() == 400) {
								TipUtil.ShowTipMsg(mActivity, getView(),
										"缺少请求传入参数！");
							}
						}
					});
		}
	}

	private void initViews() {
		View view = getView();
		dao = new BookInforDao(mActivity);
		listView = (CustomListView) view
				.findViewById(R.id.now_borrowed_listview);

		// 加载底部无更多View
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent because it is added later through addFooterView.
		loadMoreAllEndView = inflater.inflate(R.layout.load_no_more, null);
		showNomoretv = (TextView) loadMoreAllEndView
				.findViewById(R.id.tvShow_info);
		showNomoretv.setText(R.string.show_nomore);

		firstLoadListDate();
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {

				// The footer is dropped before a refresh so it comes back only if the refreshed
				// result again fits on the current page.
				listView.removeFooterView(loadMoreAllEndView);
				loadData(ISREFRESH);
			}
		});

		// 加载更多数据
		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// With isLoadMore true, the spinner is simply completed and no request is sent.
				if (!isLoadMore) {
					listView.removeFooterView(loadMoreAllEndView);
					loadData(ISLOADMORE);
				} else {
					listView.onLoadMoreComplete();
				}
			}

		});

		listView.setOnItemClickListener(getListClickListener());
		
		// Only the current-borrowings tab (type 0) supports returning a book by long-press.
		if (borrowType == 0) {
			listView.setOnItemLongClickListener(getListLongClickListener());
		}
	}

	// 数字电子图书归还
	private AdapterView.OnItemLongClickListener getListLongClickListener() {

		return new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A negative row id is rejected before it is used as an index into borrowList, and
				// false lets the long-press fall through.
				if (id < 0) {
					return false;
				}
				Borrow borrow = borrowList.get((int) id);
				backBorrowedEBookDialog(borrow);
				return true;
			}
		};
	}

	// Asks for confirmation. The left button does nothing; the right button returns the book, but
	// only if Tools.checkNet passes.
	public void backBorrowedEBookDialog(final Borrow borrow) {

		Tools.showConfirmDialog(mActivity, "确定归还本书吗？",
				getString(R.string.dialogCancelBotton),
				getString(R.string.dialogOKBotton), new ConfirmDialogCallback() {

					@Override
					public void onLeftCallback() {
					}

					@Override
					public void onRightCallback() {
						if (Tools.checkNet(mActivity)) {
							backBorrowedEBook(borrow);
						}
					}

				});
	}

	private BookService bookService;

	// Created lazily on the first return request and reused after that.
	private BookService getBookService() {
		if (bookService == null) {
			bookService = new BookService();
		}
		return bookService;
	}

	// Sends the borrow id as the book id. Flag -1 shows a failure dialog, flag 0 means success,
	// and any other flag does nothing.
	private void backBorrowedEBook(final Borrow borrow) {
		final long bookId = borrow.getBorrowId();
		getBookService().backBorrowedEBook(mActivity, bookId,
				new BookCallback() {
					@Override
					public void onCallback(int flag) {
						if (flag == -1) {
							Tools.showTipDialog(mActivity, "归还失败！");
						} else if (flag == 0) {
							adapter.deleteItem(borrow);
							adapter.notifyDataSetChanged();

							if (adapter.getCount() == 0) {
								TipUtil.ShowEmptyBook(mActivity, getView(),
										"您没有当前借阅的图书！");
							}
							// A return moves the book into history, so the history tab is marked
							// to reload its data.
							AppSessionDate.getInstance(mActivity)
									.openNeedHistoryBorrowedFragmentAgainLoadDate();

							// Looks up the local record by borrow id, current reader id and "1".
							// If it exists, its e-book status, borrow time and progress rate are
							// reset and it is saved again through dao.insert.
							BookInfor curbook = dao
									.getBookByRecordId(String.valueOf(bookId),
											String.valueOf(Reader
													.getInstance(mActivity)
													.getReaderid()),
											String.valueOf(1));
							if (curbook != null) {
								curbook.IsEbookStatus = "1";
								curbook.borrowTime = "";
								curbook.rate = "0.00";
								dao.insert(curbook);
							}
							Tools.showToast(mActivity, "归还成功！");
						}
					}

				});
	}

	private void initDisplay() {

	}

	public String getFragmentName() {
		return TAG;
	}

	AdapterView.OnItemClickListener getListClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The row id is used as the borrowList index. Flag 0 opens the e-book detail
					// screen, flags 1 and 2 show tip dialogs, and any exception here is only
					// printed.
					Borrow borrow = borrowList.get((int) id);
					if (borrow.getFlag() == 0) {
						Tools.gotoEbookInfo(mActivity, borrow.getBorrowId());
					} else if (borrow.getFlag() == 1) {
						Tools.showTipDialog(mActivity, "此书已下架");
					} else if (borrow.getFlag() == 2) {
						Tools.showTipDialog(mActivity, "此书已召回");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
	}

	// 刷新或加载更多数据
	private void loadData(int id) {
		// Load-more advances the page first; for example, COUNT 2 becomes 3 and the offset becomes
		// (3 - 1) * 15 = 30. A refresh resets to offset 0, page 1.
		if (id == ISLOADMORE) {
			COUNT++;
			firstResult = (COUNT - 1) * COUNT_NUMBER;
			getMoreOrRefreshDatas(firstResult, COUNT_NUMBER, true);
		} else {
			firstResult = 0;
			COUNT = 1;

			getMoreOrRefreshDatas(firstResult, COUNT_NUMBER, false);

		}

	}

	// flag is true for load-more and false for refresh; each branch finishes the matching spinner
	// on the list so it does not stay stuck.
	public void getMoreOrRefreshDatas(int firstResult, int count,
			final boolean flag) {
		loadListDate(firstResult, count, flag,
				new MyCallback<CollectBook>() {

					@Override
					public void onCallback(CallbackReturn<CollectBook> result) {
						if (result.getCode() == 401) {
							TipUtil.ShowNoReturn(mActivity, mActivity
									.getWindow().getDecorView(),
									getTryAgainListener());
							if (flag) {
								listView.onLoadMoreComplete();
							} else {
								listView.onRefreshComplete();
							}
						} else if (result.getCode() == 200) {
							TipUtil.hideTipLayout(mActivity.getWindow()
									.getDecorView());
							if (flag) {
								adapter.notifyDataSetChanged();
								listView.onLoadMoreComplete();
							} else {
								adapter.notifyDataSetChanged();
								listView.onRefreshComplete();
							}
						} else if (result.getCode() == 402) {//402:暂无数据
							if(borrowType == 0){
								TipUtil.ShowEmptyBook(mActivity, getView(),
										"您没有当前借阅的图书！");
							}else{
								TipUtil.ShowEmptyBook(mActivity, getView(),
										"您没有历史借阅的图书！");
							}
							if (flag) {
								listView.onLoadMoreComplete();
							} else {
								listView.onRefreshComplete();
							}
						} else if (result.getCode() == 403) {
							TipUtil.ShowExceptionTip(mActivity, mActivity
									.getWindow().getDecorView(),
									getTryAgainListener());
							if (flag) {
								// Undoes the page step so the next load-more asks for the same
								// offset again; for example, COUNT 3 goes back to 2, and the retry
								// recomputes offset 30.
								COUNT--;
								listView.onLoadMoreComplete();
							} else {
								listView.onRefreshComplete();
							}
						} else if (result.getCode() == 400) {
							TipUtil.ShowTipMsg(mActivity, getView(), "缺少请求传入参数！");
							if (flag) {
								listView.onLoadMoreComplete();
							} else {
								listView.onRefreshComplete();
							}
						}
					}
				});
	}

	// Runs the request for any page. Its NetCallback sets the isLoadMore flag, allnum and the
	// footer, parses rows when the code is 200, and always passes a CallbackReturn to myCallBack.
	public void loadListDate(final int firstResult, final int maxResults,
			final boolean flag, final MyCallback myCallBack) {
		long userid = Reader.getInstance(mActivity).getReaderid();
		String url = URLConstants.getUrl(mActivity)
				+ URLConstants.MY_BORROWED_URL;
		Map<String, String> params = new HashMap<String, String>();
		params.put("firstResult", new StringBuilder(String.valueOf(firstResult))
				.toString());
		params.put("maxResults", new StringBuilder(String.valueOf(maxResults))
				.toString());
		params.put("userID", String.valueOf(userid));
		params.put("status", String.valueOf(borrowType));
		// The loading tip appears only for a first-page request (offset 0); the response hides it
		// again for the same case.
		if (firstResult == 0) {
			TipUtil.ShowloadingTip(mActivity, getView());
		}
		NetBaseService netBaseService = new NetBaseService(url, params,
				new NetCallback() {
					@Override
					public void onCallback(String responseInfo) {
						CallbackReturn<CollectBook> callbackReturn = new CallbackReturn<CollectBook>();
						if (firstResult == 0) {
							TipUtil.hideTipLayout(getView());
						}
						// An empty response body is reported as code 401, and further load-more
						// requests are blocked.
						if (responseInfo.isEmpty()) {
							isLoadMore = true;
							callbackReturn.setCode(401);
						} else {
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo);

								int code = jsonObject.getInt("returnflag");
								if (code == 0) {
									TipUtil.hideTipLayout(getView());
									int totalnum = jsonObject
											.getInt("totalnum");
									allnum = totalnum;
									// The comparison uses the current COUNT. With totalnum 40:
									// page 1 (40 > 15) and page 2 (40 > 30) leave more to load,
									// and page 3 (40 <= 45) is the last one, so the footer is
									// added.
									if (totalnum <= 0) {
										isLoadMore = true;

										// A zero total gives code 402 only on the first page; for
										// later pages no code is set here.
										if (firstResult == 0) {
											callbackReturn.setCode(402);
										}
									} else if (totalnum > COUNT
											* COUNT_NUMBER) {
										isLoadMore = false;
										callbackReturn.setCode(200);
										String datas = jsonObject
												.getString("list");
										ParseJsonDatas(responseInfo, flag);
									} else if (totalnum <= COUNT
											* COUNT_NUMBER && totalnum > 0) {
										isLoadMore = true;
										// The footer is removed before it is added so that
										// repeated last-page responses do not stack copies.
										listView.removeFooterView(loadMoreAllEndView);
										listView.addFooterView(loadMoreAllEndView);

										callbackReturn.setCode(200);
										if (jsonObject.has("list"))
											ParseJsonDatas(responseInfo, flag);
									}
								} else if (code == 1) {
									callbackReturn.setCode(400);
								} else if (code == 2) {
									callbackReturn.setCode(400);
								} else {
									callbackReturn.setCode(400);
								}
							} catch (JSONException e) {
								// This also catches JSONException thrown from ParseJsonDatas, so
								// malformed list data is reported as 403.
								callbackReturn.setCode(403);
								e.printStackTrace();
							}
						}
						myCallBack.onCallback(callbackReturn);
					}
				});
		netBaseService.post();
	}

	// Reads the "list" array from the full response. With flag false it replaces borrowList and
	// installs a new adapter; with flag true it appends each row to the existing adapter, which
	// must already exist from an earlier first-page parse.
	public void ParseJsonDatas(String responseInfo, boolean flag)
			throws JSONException {
		if (!flag) {
			borrowList.clear();
		}
		String listjson;
		try {

			JSONObject jsonObject = new JSONObject(responseInfo);
			listjson = jsonObject.getString("list");
			JSONArray array = new JSONArray(listjson);

			for (int i = 0; i < array.length(); i++) {
				Borrow borrow = new Borrow();
				JSONObject json = array.getJSONObject(i);

				borrow.setBorrowId(Long.parseLong(Tools.findValue(json, "id")));
				borrow.setBorrowtimeStr(Tools.findValue(json, "borrowtimeStr"));
				borrow.setReturntimeStr(Tools.findValue(json, "returntimeStr"));
				borrow.setStatus(Integer.parseInt(Tools.findValue(json, "status")));
				// The user id comes from the signed-in Reader, not from the JSON row.
				borrow.setUserid(Reader.getInstance(mActivity).getReaderid());
				borrow.setFlag(Integer.parseInt(Tools.findValue(json, "flag")));

				BookInfo bookInfo = new BookInfo();
				bookInfo.setBookTitle(Tools.findValue(json, "booktitle"));
				bookInfo.setPicfile(Tools.findValue(json, "picfile"));
				borrow.setBookInfo(bookInfo);
				if (!flag) {
					borrowList.add(borrow);
				} else {
					adapter.addNewsItem(borrow);
				}
			}

			// A fresh adapter is created only for first-page or refresh results; load-more changes
			// show after notifyDataSetChanged in the caller.
			if (!flag) {
				adapter = new BorrowListAdapter(borrowList, mActivity);
				listView.setAdapter(adapter);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
}
