/*
 * Shows a paged list of hot e-books with pull-to-refresh and load-more. Every load goes through
 * getHotEbookResult, which posts an offset and page size and turns the reply into a status code:
 * 200 more pages, 300 last page, 401 empty body, 402 no books, 403 parse error. It then hands the
 * code to a caller-specific callback that updates tips or list spinners. Parsed books either
 * replace booksParam behind a new adapter (first page, refresh) or are appended through the
 * adapter (load-more). The static page counter COUNT, firstResult and IsLoadOver carry paging
 * state between the listeners and the network callbacks.
 */
package com.md.yunread.app.fragment.ebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.md.yunread.app.R;
import com.md.yunread.app.adapter.HotBookListAdapter;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.fragment.BaseFragment;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.model.CallbackReturn;
import com.md.yunread.app.model.CollectBook;
import com.md.yunread.app.pullrefresh.CustomListView;
import com.md.yunread.app.service.MyCallback;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.util.MyLog;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class EbookHotBookTabFragment extends BaseFragment {

    /**
     * Page size; the number of books covered so far is COUNT times this.
     */
    private static final int COUNT_NUMBER = 15;
    private static final String TAG = "EbookTabHotBookFragment";
    /**
     * One-based count of pages requested. It is static, so every instance shares it; initViews and
     * refresh reset it to 1, load-more raises it and a failed load-more lowers it again.
     */
    private static int COUNT = 1;
    private static int ISREFRESH = 0;
    private static int ISLOADMORE = 1;

    private CustomListView listView;

    /**
     * Footer added when the last page arrives and removed before every refresh or load-more.
     */
    private View loadMoreAllEndView;

    private Activity mActivity;

    private HotBookListAdapter HotEbookAdapter;

    /**
     * Offset used by the initial load and by tip retries; loadData updates it, so a retry repeats
     * the last requested offset.
     */
    private Integer firstResult = 0;
    private Integer maxResults = COUNT_NUMBER;

    private List<BookInfo> booksParam = new ArrayList<BookInfo>();

    /**
     * True while no further page may be requested. It turns false only when totalnum exceeds the
     * pages covered, and load-more sets it true again before its request, so a second scroll
     * cannot fire a duplicate.
     */
    private boolean IsLoadOver = true;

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
        View view = inflater.inflate(R.layout.fragment_ebook_tab_hotbook, container, false);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initDisplay();
    }

    private void initViews(View view) {
        listView = (CustomListView) view.findViewById(R.id.hotEbook_lv);

        loadMoreAllEndView = LayoutInflater.from(mActivity).inflate(R.layout.load_no_more, null);


        // Resets the shared counter, which an earlier instance may have left higher, before the
        // first load.
        COUNT = 1;
        getHotEbookResultCallBack();

        // set onRefreshListener and onLoadListener

        listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The footer is dropped first so it does not linger if the refreshed data has more
                // pages; the last-page path adds it back.
                listView.removeFooterView(loadMoreAllEndView);
                loadData(ISREFRESH);
            }
        });
        listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {

                // 判断是否已经加载完毕
                if (!IsLoadOver) {
                    IsLoadOver = true;
                    listView.removeFooterView(loadMoreAllEndView);
                    loadData(ISLOADMORE);
                } else {
                    listView.onLoadMoreComplete();
                    HotEbookAdapter.notifyDataSetChanged();
                }
            }
        });
        listView.setOnItemClickListener(getListClickListener());
    }

    private void initDisplay() {

    }


    @Override
    public String getFragmentName() {
        return TAG;
    }

    AdapterView.OnItemClickListener getListClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 传递bookID并跳转到电子书详情界面
                if (id < 0) {
                    // Negative ids, such as the -1 ListView reports for header and footer rows,
                    // are ignored.
                    return;
                }
                if (Tools.checkNet(mActivity)) {
                    // The id is used directly as an index into booksParam, so the adapter must
                    // report each row's position as its id.
                    BookInfo bookInfo = booksParam.get((int) id);
                    Tools.gotoEbookInfo(mActivity, bookInfo.getRecordid());
                }

            }
        };
    }


    /**
     * Load-more advances the page and derives its offset: going from COUNT 2 to 3 gives (3 - 1) *
     * 15 = 30, and the results are appended. Refresh goes back to page 1 at offset 0 and replaces
     * the list.
     */
    private void loadData(int type) {
        if (type == ISLOADMORE) {
            COUNT++;
            firstResult = (COUNT - 1) * COUNT_NUMBER;
            getHotEbookResultMoreCallBack(firstResult, true);
        } else if (type == ISREFRESH) {
            firstResult = 0;
            COUNT = 1;
            getHotEbookResultMoreCallBack(firstResult, false);


        }

    }


    private View.OnClickListener getTryAgainListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 实现重新加载代码
                getHotEbookResultCallBack();
            }
        };

    }


    /**
     * Without network this shows the toast and the no-network tip and returns. Otherwise 401 shows
     * the no-return tip with a retry, 402 shows the empty-list message, 403 shows the error tip
     * with a retry, and 200 and 300 end the load-more state.
     */
    public void getHotEbookResultCallBack() {
        if (!Tools.getNetState(mActivity)) {
            Tools.showNoNetToast(mActivity);
            TipUtil.ShowNoNet(mActivity, getView(), getTryAgainListener());
            return;
        }
        getHotEbookResult(firstResult, maxResults, false, new MyCallback<CollectBook>() {

            @Override
            public void onCallback(CallbackReturn<CollectBook> callbackReturn) {
                if (callbackReturn.getCode() == HttpURLConnection.HTTP_OK) {

                    TipUtil.hideTipLayout(getView());
                    listView.onLoadMoreComplete();
                } else if (callbackReturn.getCode() == 401) {

                    TipUtil.ShowNoReturn(mActivity, getView(), getTryAgainListener());

                } else if (callbackReturn.getCode() == 402) {
                    TipUtil.ShowEmptyBook(mActivity, getView(), "暂无热读图书！");

                } else if (callbackReturn.getCode() == 403) {

                    TipUtil.ShowExceptionTip(mActivity, getView(), getTryAgainListener());
                } else if (callbackReturn.getCode() == 300) {
                    // 没有更多新书
                    listView.onLoadMoreComplete();

                }
            }
        });

    }


    /**
     * Callback side of refresh (flag false) and load-more (flag true); each listed code notifies
     * the adapter and ends the spinner that matches flag.
     */
    public void getHotEbookResultMoreCallBack(int firstResult, final boolean flag) {
        getHotEbookResult(firstResult, COUNT_NUMBER, flag, new MyCallback<CollectBook>() {

            @Override
            public void onCallback(CallbackReturn<CollectBook> callbackReturn) {
                // Undoes the increment from loadData when a load-more fails, so the next attempt
                // asks for the same page.
                if (flag && callbackReturn.getCode() != 200 && callbackReturn.getCode() != 300) {
                    COUNT--;
                }
                // No adapter exists yet if the first load never parsed a page; creating one here
                // lets the notify calls below run.
                if (HotEbookAdapter == null) {
                    HotEbookAdapter = new HotBookListAdapter(booksParam, mActivity);
                    listView.setAdapter(HotEbookAdapter);
                }
                if (callbackReturn.getCode() == 401) {
                    if (flag) {
                        HotEbookAdapter.notifyDataSetChanged();
                        listView.onLoadMoreComplete();
                    } else {
                        listView.onRefreshComplete();
                        HotEbookAdapter.notifyDataSetChanged();
                    }
                } else if (callbackReturn.getCode() == HttpURLConnection.HTTP_OK) {// 返回200

                    if (flag) {
                        HotEbookAdapter.notifyDataSetChanged();
                        listView.onLoadMoreComplete();
                    } else {
                        listView.onRefreshComplete();
                        HotEbookAdapter.notifyDataSetChanged();
                    }
                } else if (callbackReturn.getCode() == 402) {

                    if (flag) {
                        HotEbookAdapter.notifyDataSetChanged();
                        listView.onLoadMoreComplete();
                    } else {
                        listView.onRefreshComplete();
                        HotEbookAdapter.notifyDataSetChanged();
                    }
                } else if (callbackReturn.getCode() == 403) {
                    if (flag) {
                        HotEbookAdapter.notifyDataSetChanged();
                        listView.onLoadMoreComplete();
                    } else {
                        listView.onRefreshComplete();
                        HotEbookAdapter.notifyDataSetChanged();
                    }
                } else if (callbackReturn.getCode() == 300) {
                    if (flag) {
                        HotEbookAdapter.notifyDataSetChanged();
                        listView.onLoadMoreComplete();
                    } else {
                        listView.onRefreshComplete();
                        HotEbookAdapter.notifyDataSetChanged();
                    }

                }
            }
        });

    }


    /**
     * The loading tip is shown and hidden only for offset 0, so appended pages do not cover the
     * list. flag tells ParseJsonResults whether to replace or append.
     */
    public void getHotEbookResult(final int firstResult, int maxResults, final boolean flag, final MyCallback callback) {
        String url = URLConstants.EBOOK_HOT_URL;
        Map<String, String> map = new HashMap<String, String>();
        map.put("firstResult", String.valueOf(firstResult));
        map.put("maxResults", String.valueOf(maxResults));

        if (firstResult == 0) {
            TipUtil.ShowloadingTip(mActivity, getView());
        }
        new NetBaseService(url, map, new NetCallback() {

            @Override
            public void onCallback(String result) {
                CallbackReturn callbackReturn = new CallbackReturn();

                if (firstResult == 0) {
                    TipUtil.hideTipLayout(getView());
                }

                if (result.isEmpty()) {
                    // 返回数据为空情况
                    callbackReturn.setCode(401);// 表示返回数据为空
                    callbackReturn.setMsg("返回数据为空！");
                } else {// 执行解析操作
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int totalnum = jsonObject.getInt("totalnum");
                        // Last page when totalnum fits within the pages covered so far. With COUNT
                        // 2, totalnum 25 is at most 30, so the books are parsed, the footer is
                        // added and 300 is returned.
                        if (totalnum <= COUNT * COUNT_NUMBER && totalnum > 0) {

                            if (jsonObject.has("bookLists")) {
                                ParseJsonResults(result, flag);
                            }

                            IsLoadOver = true;
                            listView.addFooterView(loadMoreAllEndView);
                            callbackReturn.setCode(300);// 表示已无更多数据
                            callbackReturn.setMsg("没有更多热门电子书！");

                        } else if (totalnum > COUNT * COUNT_NUMBER) {// totalnum超过已加载数量，还有更多数据
                            IsLoadOver = false;
                            if (jsonObject.has("bookLists")) {
                                callbackReturn.setCode(200);// 表示热门图书集合返回成功
                                ParseJsonResults(result, flag);
                            }

                        } else if (totalnum < 0 || totalnum == 0) {// totalnum不大于0，数据为空
                            callbackReturn.setCode(402);// 表示返回的数据为空
                            callbackReturn.setMsg("暂无热门电子图书！");
                        }
                    } catch (JSONException e) {
                        // Any parse failure maps to 403; books already parsed are not rolled back.
                        callbackReturn.setCode(403);
                        callbackReturn.setMsg("解析获得新书图书列表接口时出现异常！");
                        MyLog.e("Hot", "热度榜出现异常！JSONException");
                        e.printStackTrace();
                    }

                }

                // Runs once per reply, after IsLoadOver and the footer have been updated.
                callback.onCallback(callbackReturn);
            }
        }).post();

    }


    /**
     * Reparses the whole reply to read bookLists. With flag false it clears booksParam, fills it
     * and installs a new adapter. With flag true each book goes through
     * HotEbookAdapter.addNewsItem, which needs the adapter from an earlier first-page parse.
     */
    public void ParseJsonResults(String result, boolean flag) throws JSONException {

        if (!flag) {
            booksParam.clear();

        }

        JSONObject jsonObject = new JSONObject(result);

        String json = jsonObject.getString("bookLists");// 返回的booklists对应的json类型
        JSONArray jsonArray = new JSONArray(json);

        if (jsonArray.length() != 0) {// 不为空执行解析操作
            for (int i = 0; i < jsonArray.length(); i++) {

                BookInfo params = new BookInfo();
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                // bookTitle

                String booktitle = Tools.findValue(jsonObject1, "booktitle");
                // Only the title is trimmed; the other text fields are stored as Tools.findValue
                // returns them.
                params.setBookTitle(booktitle.toString().trim());

                // 请求不同图书详情接口标识
                int redid = jsonObject1.getInt("recordid");
                // recordid is read with getInt, so a missing or non-numeric value throws and fails
                // the whole page; item clicks pass this id to the e-book detail screen.
                params.setRecordid(redid);

                // 作者
                params.setAuthor(Tools.findValue(jsonObject1, "author"));

                // 封面url
                params.setPicfile(Tools.findValue(jsonObject1, "picfile"));

                // 图书摘要
                params.setAbstrast(Tools.findValue(jsonObject1, "bookdesc"));
                params.setPublish(Tools.findValue(jsonObject1, "publish"));

                if (!flag) {
                    booksParam.add(params); // 循环放入到集合中
                } else {
                    HotEbookAdapter.addNewsItem(params);
                }

            }
        }

        if (!flag) {
            HotEbookAdapter = new HotBookListAdapter(booksParam, mActivity);
            listView.setAdapter(HotEbookAdapter);
        }

    }


}
