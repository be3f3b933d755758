/*
 * Shows a paged list of hot books fetched through UserService.getYtgHotBookList, with pull-down
 * refresh and pull-up load-more on a PullToRefreshListView. onCreate wires the list and loads the
 * first page. Pull-down runs GetDataTask, which waits a second in the background, clears
 * booksParam and then calls loadData; pull-up calls loadData directly. loadData sets the static
 * COUNT and firstResult and calls initData, whose callback parses the JSON "docs" into BookInfo
 * items. A first load or a refresh collects items into booksParam and installs a new
 * HotBorListAdapter, a load-more appends them through the existing adapter, and tapping a row
 * opens that book's detail screen by record id.
 */
package com.md.yunread.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.md.yunread.app.R;
import com.md.yunread.app.adapter.HotBorListAdapter;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.UserService;
import com.md.yunread.app.util.MyLog;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotBorrowActivity extends Activity {

    private final static String TAG = "HotBorrowActivity";


    /**
     * The page counter; set back to 1 when the screen opens and by a pull-down refresh in loadData.
     */
    private static int COUNT = 1;
    /**
     * Page size: sent as maxResults and multiplied by COUNT in the total check inside initData.
     */
    private static final int COUNT_NUMBER = 15;
    /**
     * ISREFRESH and ISLOADMORE are the type codes passed to loadData and GetDataTask; GetDataTask
     * compares its num to the literal 1, which equals ISREFRESH.
     */
    private static int ISREFRESH = 1;
    private static int ISLOADMORE = 2;
    /**
     * Sent as the request's start position and also tested to decide whether the loading tip is
     * shown; loadData keeps it equal to COUNT, so page 2 is requested with firstResult 2 and
     * maxResults 15.
     */
    private Integer firstResult = 1;
    private Integer maxResults = COUNT_NUMBER;

    private Context mContext;
    private UserService userService;
    private PullToRefreshListView listview;
    private HotBorListAdapter adapter;

    /**
     * Holds the items from the first load or a refresh; the click listener reads entries from it
     * by row id.
     */
    private List<BookInfo> booksParam = new ArrayList<BookInfo>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotboractivity_layout);
        userService = new UserService();
        // COUNT is static, so it outlives the activity; resetting it here keeps a page number from
        // an earlier visit out of the first request.
        COUNT = 1;
        mContext = this;
        initView();
        initEven();
        // Initial load with flag false, so the reply is collected into booksParam and a new
        // adapter is installed.
        initData(ISREFRESH,false);
    }

    private void initView() {
        listview=(PullToRefreshListView) findViewById(R.id.list_view_bor);
        // BOTH enables pull-down and pull-up, which are dispatched to the two callbacks set in
        // initEven.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnItemClickListener(getListClickListener());
    }

    private void initData(int curpage,boolean flag) {
        // The loading tip covers only the first page (firstResult 1); load-more requests keep the
        // list visible.
        if(firstResult == 1) {
            TipUtil.ShowloadingTip(mContext,getWindow().getDecorView());
        }
        // The request is asynchronous; everything below runs in the callback, so adapter and
        // booksParam change only when the response arrives.
        userService.getYtgHotBookList(mContext, 307, firstResult, maxResults,new NetCallback() {
            @Override
            public void onCallback(String result) {
                if(firstResult == 1) {
                    TipUtil.hideTipLayout(getWindow().getDecorView());
                }
                // An empty result means no data; for a load-more, COUNT is stepped back so the
                // next pull-up asks for the same page again.
                if (result.isEmpty()) {
                    MyLog.e(TAG, "no");
                    if (flag) {
                        COUNT--;
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int totalnum = jsonObject.getInt("total");
                        if(totalnum ==0) {
                            MyLog.e(TAG, "no");
                        }
                        // Picks the parse branch by comparing total to the rows covered so far:
                        // total 10 with COUNT 1 gives 10 <= 15 and takes this branch, while total
                        // 40 with COUNT 1 gives 40 > 15 and takes the else branch, as does a total
                        // of 0.
                        if(totalnum <= COUNT*COUNT_NUMBER && totalnum > 0){
                            // Only this branch checks that "docs" exists before reading it.
                            if(jsonObject.has("docs")) {
                                String json = jsonObject.getString("docs");
                                JSONArray jsonArray = new JSONArray(json);
                                if(jsonArray.length() ==0) {

                                }else {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        BookInfo params = new BookInfo();
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        int redid = jsonObject1.getInt("id");
                                        params.setRecordid(redid);
                                        params.setAuthor(jsonObject1.getString("AUTHOR"));
                                        params.setBookTitle(jsonObject1.getString("BOOKTITLE"));
                                        params.setPicfile(jsonObject1.getString("PICFILE"));
                                        params.setPublishdate(jsonObject1.getString("PUBLISHDATE"));
                                        // Optional fields get defaults: a missing BOOKPRICE
                                        // becomes the literal string "null", and a missing
                                        // BOOKDESC or PUBLISH becomes empty; id, AUTHOR,
                                        // BOOKTITLE, PICFILE and PUBLISHDATE are read unchecked
                                        // and throw JSONException when absent.
                                        if(jsonObject1.has("BOOKPRICE")) {
                                            params.setBookprice(jsonObject1.getString("BOOKPRICE"));
                                        }else {
                                            params.setBookprice("null");
                                        }
                                        if(jsonObject1.has("BOOKDESC")) {
                                            params.setAbstrast(jsonObject1.getString("BOOKDESC"));
                                        }else {
                                            params.setAbstrast("");
                                        }
                                        if(jsonObject1.has("PUBLISH")) {
                                            params.setPublish(jsonObject1.getString("PUBLISH"));
                                        }else {
                                            params.setPublish("");
                                        }
                                        // flag false gathers items into booksParam for a fresh
                                        // adapter; flag true appends each item to the existing
                                        // adapter through addNewsItem, which needs adapter to be
                                        // set, as the pull-up callback checks.
                                        if(flag == false) {
                                            booksParam.add(params);
                                        }else{
                                            adapter.addNewsItem(params);
                                        }
                                    }
                                }
                                // Installing a new adapter over booksParam, rather than notifying
                                // the old one, makes the list show exactly the rows of this load
                                // or refresh.
                                if(flag == false) {
                                    adapter = new HotBorListAdapter(booksParam,mContext);
                                    listview.setAdapter(adapter);
                                }
                            }
                        }else{
                            // getString throws JSONException when "docs" is missing, for example
                            // with a total of 0, and control lands in the catch below.
                            String json = jsonObject.getString("docs");
                            JSONArray jsonArray = new JSONArray(json);
                            if(jsonArray.length() ==0) {

                            }else {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    BookInfo params = new BookInfo();
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    int redid = jsonObject1.getInt("id");
                                    params.setRecordid(redid);
                                    params.setAuthor(jsonObject1.getString("AUTHOR"));
                                    params.setBookTitle(jsonObject1.getString("BOOKTITLE"));
                                    params.setPicfile(jsonObject1.getString("PICFILE"));
                                    params.setPublishdate(jsonObject1.getString("PUBLISHDATE"));
                                    if(jsonObject1.has("BOOKPRICE")) {
                                        params.setBookprice(jsonObject1.getString("BOOKPRICE"));
                                    }else {
                                        params.setBookprice("null");
                                    }
                                    if(jsonObject1.has("BOOKDESC")) {
                                        params.setAbstrast(jsonObject1.getString("BOOKDESC"));
                                    }else {
                                        params.setAbstrast("");
                                    }
                                    if(jsonObject1.has("PUBLISH")) {
                                        params.setPublish(jsonObject1.getString("PUBLISH"));
                                    }else {
                                        params.setPublish("");
                                    }
                                    if(flag == false) {
                                        booksParam.add(params);
                                    }else{
                                        adapter.addNewsItem(params);
                                    }
                                }
                            }
                            if(flag == false) {
                                adapter = new HotBorListAdapter(booksParam,mContext);
                                listview.setAdapter(adapter);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure during load-more also rolls COUNT back so the same page
                        // is retried on the next pull-up.
                        if (flag) {
                            COUNT--;
                        }
                    }
                }
            }
        });
    }

    /**
     * @Description: 下拉刷新，上拉加载更多数据
     */
    private void loadData(int type) {
        // Load-more advances the page by one: from COUNT 1, a pull-up sets COUNT and firstResult
        // to 2.
        if(type == ISLOADMORE) { // 上拉加载
            COUNT++;
            firstResult = COUNT; // 从第几条数据开始
            initData(firstResult,true);
        }else { // 下拉刷新
            // Refresh goes back to the first page; on the pull-down path GetDataTask has already
            // cleared booksParam before this runs.
            COUNT = 1;
            firstResult = COUNT; // 从第几条数据开始
            initData(firstResult,false);
        }
    }

    /**
     * @Description:
     * 初始化事件
     */
    private void initEven() {
        // Pull-down goes through GetDataTask, so the reload starts in onPostExecute on the UI
        // thread after the background wait; pull-up calls loadData at once.
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // 下拉刷新
                new GetDataTask(ISREFRESH).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // 上拉进行加载更多的事件
                if (adapter != null) {
                    // Load-more runs only once an adapter exists, because its flag-true path
                    // appends to that adapter.
                    loadData(ISLOADMORE);
                    // This notify runs as soon as the request is sent, before the callback has
                    // appended anything.
                    adapter.notifyDataSetChanged();
                }
                // Ends the pull-up indicator right away, whether or not a load was started.
                listview.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    AdapterView.OnItemClickListener getListClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Tools.checkNet(mContext)) {
                    // Runs only when Tools.checkNet reports a connection; the tapped book is taken
                    // from booksParam by row id and opened by its record id.
                    BookInfo bookInfo = booksParam.get((int) id);
                    Tools.gotoPaperbookInfo(mContext, bookInfo.getRecordid());
                }
            }
        };
    }

    /**
     * @Description: 返回
     */
    public void back(View v) {
        finish();
    }




    /**
     *
     * @Description:下拉
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        /**
         * Type code handed to loadData after the wait; a value of 1 (ISREFRESH) also clears
         * booksParam first.
         */
        int num;

        public GetDataTask(int i) {
            num = i;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Clearing before loadData lets the refresh's flag-false callback rebuild the list
            // from an empty booksParam instead of adding to the old rows.
            if(num == 1){
                booksParam.clear();
            }
            // 加载数据
            loadData(num);
            // 告诉listview数据改变了
            if (adapter != null) {
                // Notifies the current adapter at once; the refresh callback later replaces it
                // with a new adapter.
                adapter.notifyDataSetChanged();
            }
            // 取消刷新
            listview.onRefreshComplete();
        }
    }
}
