/*
 * Shows new ebooks in a pull-to-refresh grid and fetches them from UserService in pages of 15.
 * After the activity is created, initViews loads the first page through getNewEbookResultCallBack,
 * which also switches the tip layouts for loading, no network, empty and parse-error states. Later
 * pulls start GetDataTask, which calls loadData after a delay to either go back to page one or
 * move to the next page. getNewEbookResult parses each JSON reply, fills booksParam or appends to
 * the adapter, and passes a result code to the caller's callback. COUNT, firstResult, booksParam
 * and newEbookAdapter are shared by the first load, the pulls and the response handling.
 */
package com.md.yunread.app.fragment.ebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.md.yunread.app.R;
import com.md.yunread.app.adapter.BookListAdapter2;
import com.md.yunread.app.fragment.BaseFragment;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.model.CallbackReturn;
import com.md.yunread.app.model.CollectBook;
import com.md.yunread.app.service.MyCallback;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.UserService;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class EbookNewBookTabFragment2 extends BaseFragment {
    private PullToRefreshGridView listView;

    /**
     * Offset of the requested page; loadData recomputes it from COUNT, and the retry path reuses
     * whatever value it last held.
     */
    private Integer firstResult = 0;
    /**
     * COUNT_NUMBER is a static final constant, so reading it above its declaration is legal and
     * gives 15; only the first load and its retry use this field.
     */
    private Integer maxResults = COUNT_NUMBER;
    private static final int COUNT_NUMBER=15;
    /**
     * Number of pages requested so far, starting at 1; getNewEbookResult compares NumFound with
     * COUNT * COUNT_NUMBER to decide whether more pages remain.
     */
    private int COUNT = 1;
    /**
     * Type codes that pulls pass to GetDataTask and loadData: 0 reloads page one and 1 asks for
     * the next page.
     */
    private static int ISREFRESH = 0;
    private static int ISLOADMORE = 1;

    private int mItemCount = 9;
    private View loadMoreAllEndView;// 获取所有书目完毕
    private Activity mActivity;
    private BookListAdapter2 newEbookAdapter;
    /**
     * Set true when the last page, an empty result or a parse error arrives, and false when
     * NumFound shows further pages.
     */
    private boolean IsLoadOver = true;
    /**
     * Holds the rows for first and refresh loads and backs the adapter built from them; item
     * clicks read from this list.
     */
    private List<BookInfo> booksParam = new ArrayList<>();
    private UserService userService = new UserService();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the Tools and TipUtil calls made later from click and network callbacks.
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ebook_tab_12, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews calls getView(), which is only non-null after onCreateView has returned the
        // inflated layout, so it runs here.
        initViews();
    }

    private void initViews() {
        listView = (PullToRefreshGridView) getView().findViewById(R.id.newBook_lv);
        // BOTH turns on pull-down and pull-up, which map to the two methods of the
        // OnRefreshListener2 set below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        loadMoreAllEndView = inflater.inflate(R.layout.load_no_more,
                null);
        // 设置NewsAdapter
        getNewEbookResultCallBack();
        listView.setOnItemClickListener(getListClickListener());
        // Set a listener to be invoked when the list should be refreshed.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Current date and time in abbreviated form, shown as the last-updated text while
                // the pull-down spinner runs.
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Do work to refresh the list here.
                new GetDataTask(ISREFRESH).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                new GetDataTask(ISLOADMORE).execute();
            }
        });
    }

    private void initDisplay() {
    }

    @Override
    public String getFragmentName() {
        return null;
    }

    AdapterView.OnItemClickListener getListClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // Without a network connection a tap does nothing.
                if (Tools.checkNet(mActivity)) {
                    // The row id, not the position, picks the book, so the adapter's ids must be
                    // indexes into booksParam.
                    BookInfo bookInfo = booksParam.get((int)id);
                    long bookID=bookInfo.getRecordid();
                    Tools.gotoEbookInfo(mActivity,bookID);
                }
            }
        };
    }

    private void loadData(int type) {

        // Example: from COUNT 1, a pull-up makes COUNT 2 and firstResult (2 - 1) * 15 = 15, so the
        // request starts at offset 15.
        if (type == ISLOADMORE) {
            COUNT++;
            firstResult = (COUNT - 1) * (COUNT_NUMBER);
            getNewEbookResultMoreCallBack(firstResult,true);
        } else if (type == ISREFRESH) {
            // Resets paging to offset 0; flag false makes getNewEbookResult clear booksParam and
            // rebuild the adapter.
            firstResult = 0;
            COUNT = 1;
            getNewEbookResultMoreCallBack(firstResult,false);
        }
    }

    /**
     * 重新加载的点击监听
     */
    private View.OnClickListener getTryAgainListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // Repeats the first-load request with the current firstResult and maxResults
                // fields.
                getNewEbookResultCallBack();
            }
        };
    }

    /**
     * 获取最新图书信息
     */
    public void getNewEbookResultCallBack() {
        // With no network, the retry tip replaces the content and no request is sent.
        if (!Tools.getNetState(mActivity)) {
            Tools.showNoNetToast(mActivity);
            TipUtil.ShowNoNet(mActivity, getView(), getTryAgainListener());
        } else {
            getNewEbookResult(firstResult, maxResults,false, new MyCallback<CollectBook>() {
                @Override
                public void onCallback(CallbackReturn<CollectBook> callbackReturn) {

                    // Code 300, a single page holding every book, matches no branch here, so the
                    // tip stays as getNewEbookResult left it; for offset 0 it has already been
                    // hidden.
                    if (callbackReturn.getCode() == 200) {//图书列表成功
                        TipUtil.hideTipLayout(getView());
                    } else if (callbackReturn.getCode() == 401) {//返回数据为空
                        TipUtil.ShowNoReturn(mActivity, getView(), getTryAgainListener());
                    } else if (callbackReturn.getCode() == 402) {//暂无新书
                        TipUtil.ShowEmptyBook(mActivity, getView(), "暂无新书！");
                    } else if (callbackReturn.getCode() == 403) {//解析异常
                        TipUtil.ShowExceptionTip(mActivity, getView(), getTryAgainListener());
                    }
                }
            });
        }
    }
    /**
     * flag true means load-more: rows are added to the existing adapter. Every result code ends in
     * the same adapter refresh, once the adapter exists.
     */
    public void getNewEbookResultMoreCallBack(int firstResult,final boolean flag) {
        getNewEbookResult(firstResult, COUNT_NUMBER,flag, new MyCallback<CollectBook>() {
            @Override
            public void onCallback(CallbackReturn<CollectBook> callbackReturn) {
                // A failed load-more undoes the COUNT increment from loadData, so the next pull-up
                // asks for the same page again; 200 and 300 count as success, and refreshes never
                // change COUNT here.
                if (flag && callbackReturn.getCode() != 200 && callbackReturn.getCode() != 300) {
                    COUNT--;
                }
                // The adapter is only created when a first or refresh load reaches a list branch;
                // before that, for example after a 401 or 402 reply, there is nothing to notify.
                if (newEbookAdapter == null) {
                    return;
                }
                if (callbackReturn.getCode() == 401) {//返回数据为空
                    newEbookAdapter.notifyDataSetChanged();
                } else if (callbackReturn.getCode() == 200) {//还有更多
                    newEbookAdapter.notifyDataSetChanged();
                } else if (callbackReturn.getCode() == 402) {//暂无新书
                    if(flag){
                        newEbookAdapter.notifyDataSetChanged();
                    }else {
                        newEbookAdapter.notifyDataSetChanged();
                    }
                } else if (callbackReturn.getCode() == 403) {//异常
                    if (flag){
                        newEbookAdapter.notifyDataSetChanged();
                    }else {
                        newEbookAdapter.notifyDataSetChanged();
                    }
                } else if(callbackReturn.getCode() == 300) {//已全部加载
                    if (flag){
                        newEbookAdapter.notifyDataSetChanged();
                    }else {
                        newEbookAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }
    /**
     * 获取最新图书列表
     */

    public void getNewEbookResult(final int firstResult, int maxResults,final boolean flag, final MyCallback callback) {
        // The full-screen loading tip is only shown for the first page; pulls rely on the grid's
        // own indicator. The matching hide happens when the reply arrives.
        if (firstResult == 0) {
            TipUtil.ShowloadingTip(mActivity, getView());
        }
        userService.getNewEbook(firstResult, maxResults, new NetCallback() {
            @Override
            public void onCallback(String result) {
                CallbackReturn<CollectBook> callbackReturn = new CallbackReturn<>();
                if (firstResult == 0) {
                    TipUtil.hideTipLayout(getView());
                }
                // An empty reply becomes code 401 without any parsing, and booksParam keeps its
                // old rows.
                if (result.isEmpty()) {
                    callbackReturn.setCode(401);
                    callbackReturn.setMsg("返回数据为空！");
                } else {
                    JSONObject jsonObject = null;

                    try {
                        jsonObject = new JSONObject(result);
                        // getInt throws when NumFound is missing or not a number, which ends in
                        // code 403.
                        int totalnum = jsonObject.getInt("NumFound");
                        // The list is cleared before the rows are parsed, so a refresh whose
                        // parsing later fails leaves booksParam empty.
                        if (!flag) {
                            booksParam.clear();
                        }
                        // With NumFound 0, neither list branch below applies because both need a
                        // positive total, so the code stays 402.
                        if (totalnum == 0) {
                            IsLoadOver = true;
                            callbackReturn.setCode(402);
                            callbackReturn.setMsg("暂无新书！");
                        }
                        // Example: NumFound 20 with COUNT 1 gives 20 > 15, so code 200 and more
                        // pages; with COUNT 2 it gives 20 <= 30, so code 300 and this is the last
                        // page. NumFound 15 with COUNT 1 already gives 300.
                        if (totalnum <= COUNT * COUNT_NUMBER && totalnum > 0) {
                            // When bookLists is absent this branch still reports code 300 but adds
                            // no rows and builds no adapter.
                            if(jsonObject.has("bookLists")) {
                                String json = jsonObject.getString("bookLists");
                                JSONArray jsonArray = new JSONArray(json);
                                if (jsonArray.length() != 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        BookInfo params = new BookInfo();

                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                        String booktitle = jsonObject1.getString("booktitle");
                                        params.setBookTitle(booktitle.toString().trim());
                                        // The record id is read from the key "ecordid" in each
                                        // entry.
                                        int redid = jsonObject1.getInt("ecordid");
                                        params.setRecordid(redid);
                                        params.setAuthor(jsonObject1.getString("author"));
                                        params.setPublish(jsonObject1.getString("publish"));
                                        // Only this branch sets a blank price; entries parsed in
                                        // the 200 branch leave the price unset.
                                        params.setBookprice("");
                                        if (jsonObject1.has("picfile")) {
                                            params.setPicfile(jsonObject1.getString("picfile"));
                                        } else {
                                            // "0" marks an entry that has no cover picture.
                                            params.setPicfile("0");
                                        }
                                        if (jsonObject1.has("bookdesc")) {
                                            params.setAbstrast(jsonObject1.getString("bookdesc"));
                                        }

                                        if (!flag) {
                                            booksParam.add(params);
                                        } else {
                                            // Load-more rows go straight into the existing adapter
                                            // instead of booksParam.
                                            newEbookAdapter.addNewsItem(params);
                                        }

                                    }
                                }
                                // The adapter is rebuilt around booksParam on every first or
                                // refresh load. booksParam is cleared when the response is
                                // parsed, so a refresh replaces the rows already held.
                                if (!flag) {
                                    newEbookAdapter = new BookListAdapter2(booksParam, mActivity);
                                    listView.setAdapter(newEbookAdapter);
                                }
                            }
                            IsLoadOver = true;
                            // Code 300 carries no message, unlike the other codes.
                            callbackReturn.setCode(300);
                        }else if (totalnum > COUNT * COUNT_NUMBER) {
                            IsLoadOver = false;
                            callbackReturn.setCode(200);
                            callbackReturn.setMsg("获取最新电子书成功！");

                                // Unlike the 300 branch, bookLists is read without a has check, so
                                // a missing key throws and the reply becomes code 403.
                                String json = jsonObject.getString("bookLists");
                                JSONArray jsonArray = new JSONArray(json);
                                if (jsonArray.length() != 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        BookInfo params = new BookInfo();

                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                        String booktitle = jsonObject1.getString("booktitle");
                                        params.setBookTitle(booktitle.toString().trim());
                                        int redid = jsonObject1.getInt("ecordid");
                                        params.setRecordid(redid);
                                        params.setAuthor(jsonObject1.getString("author"));
                                        params.setPublish(jsonObject1.getString("publish"));
                                        if (jsonObject1.has("picfile")) {
                                            params.setPicfile(jsonObject1.getString("picfile"));
                                        } else {
                                            params.setPicfile("0");
                                        }
                                        if (jsonObject1.has("bookdesc")) {
                                            params.setAbstrast(jsonObject1.getString("bookdesc"));
                                        }

                                        if (!flag) {
                                            booksParam.add(params);
                                        } else {
                                            newEbookAdapter.addNewsItem(params);
                                        }

                                    }
                                }
                                if (!flag) {
                                    // Same rebuild as in the 300 branch, so the grid shows the
                                    // refreshed booksParam from its first row.
                                    newEbookAdapter = new BookListAdapter2(booksParam, mActivity);
                                    listView.setAdapter(newEbookAdapter);
                                }

                        }

                    } catch (JSONException e) {
                        // Rows parsed before the failing entry stay in booksParam or the adapter;
                        // only the code changes to 403.
                        IsLoadOver = true;
                        callbackReturn.setCode(403);
                        callbackReturn.setMsg("解析获得新书图书列表接口时出现异常！");
                        e.printStackTrace();
                    }
                }
                // The caller's callback runs once for each reply, after every list change, so it
                // sees the updated rows when it notifies the adapter.
                callback.onCallback(callbackReturn);
            }
        });

    }

    /**
     * Waits 2 seconds off the UI thread, then loads data on the UI thread and ends the
     * refresh animation. Pull-down reloads the first page and pull-up loads the next page.
     */
    class GetDataTask extends AsyncTask<Void, Void, Void> {
        private final int type;

        GetDataTask(int type) {
            this.type = type;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Simulates a background job.
            try {
                // An interrupt ends the wait early and the task still goes on to onPostExecute.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


            // A pull that happens before the first load has built the adapter reloads the
            // first page instead.
            loadData(newEbookAdapter == null ? ISREFRESH : type);
            if (newEbookAdapter != null) {
                // This notify runs as soon as the request starts, before any reply, so it only
                // redraws the current rows; the reply callback notifies again.
                newEbookAdapter.notifyDataSetChanged();
            }
            // The pull animation ends here, right after the request starts, without waiting for
            // the network reply.
            listView.onRefreshComplete();
        }
    }

}
