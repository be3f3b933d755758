/*
 * Shows one library's book list, fetched fifteen records per page through UserService, in a
 * pull-to-refresh list. Pulling down reloads page 1, and pulling up fetches the next page.
 * onCreate loads page 1 directly. Each pull runs a GetDataTask that waits about a second and then
 * calls loadData, which moves COUNT and calls initData. initData's callback parses the JSON reply
 * into BookInfo rows and either builds a new adapter over booksParam or appends to the current
 * adapter. COUNT is static, so every instance of the screen shares it, and an empty or unparsable
 * reply to a pull-up steps it back.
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
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.UserService;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Book list with pull-down refresh and pull-up paging. Page state lives in the static COUNT, which
 * the screen sets back to page 1 when it opens.
 */
public class YunBookListActvity extends Activity{

    private static final String TAG = "YunBookListActvity";
    private PullToRefreshListView listview;// 列表view
    private HotBorListAdapter adapter;
    private Context mContext;
    /**
     * Page index of the most recent request, copied from COUNT by loadData; the loading tip is
     * shown and hidden only while it is 1, so later pages load without the overlay.
     */
    private Integer firstResult = 1;// 返回结果的开始索引
    /**
     * Page size sent with each request; the same 15 is used in the callback to decide whether more
     * pages remain after the current one.
     */
    private Integer maxResults = COUNT_NUMBER;// 每页显示书籍记录数
    /**
     * Rows a new adapter is built over on a first load or refresh; GetDataTask clears it before a
     * refresh and the item click listener reads it.
     */
    private List<BookInfo> booksParam = new ArrayList<BookInfo>();
    private UserService userService = new UserService();
    /**
     * Current page number, starting at 1; loadData moves it and the callback compares total
     * against COUNT * COUNT_NUMBER.
     */
    private static int COUNT = 1;
    private static final int COUNT_NUMBER = 15;
    /**
     * Status codes passed to GetDataTask and loadData; ISREFRESH (1) also serves as the page
     * number for the first load in onCreate.
     */
    private static int ISREFRESH = 1;
    private static int ISLOADMORE = 2 ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yb_activity_layout);
        mContext=this;
        // Needed because a static COUNT keeps whatever page an earlier instance reached.
        COUNT = 1;
        initView();
        initEven();
        initData(ISREFRESH,false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // newAdapter  false 重新设置适配器 true 追加到当前适配器
  private void initData(int curpage,final boolean newAdapter) {
        // firstResult is 1 on the first load and after a refresh, so only those requests cover the
        // window with the loading tip.
        if(firstResult == 1){
            TipUtil.ShowloadingTip(mContext, getWindow().getDecorView());
        }

        int id = Reader.getInstance(mContext).getLibraryid();
        // The three empty strings are passed as they are; onCallback receives the reply as a JSON
        // string with a total count and a docs array.
        userService.getYtgYunBookList(mContext, id , curpage, maxResults,"","","",new NetCallback() {
            @Override
            public void onCallback(String result) {
                if(firstResult == 1){
                    TipUtil.hideTipLayout(getWindow().getDecorView());
                }

                //解析数据
                String json;
                // An empty reply to a pull-up rolls COUNT back, so the next pull asks for the same
                // page again.
                if (result.isEmpty()){
                    TipUtil.ShowYJGEmptyBook(mContext, getWindow().getDecorView(), "当前书单无图书！");
                    if (newAdapter) {
                        COUNT--;
                    }
                }else{
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int totalnum = jsonObject.getInt("total");
                        if (totalnum == 0){
                            TipUtil.ShowYJGEmptyBook(mContext, getWindow().getDecorView(), "当前书单无图书！");
                        }

                        // total counts records across all pages; for example, with total 40, pages
                        // 1 (15) and 2 (30) take the later branch, and page 3 (45) takes this one
                        // as the last page.
                        if(totalnum <=(COUNT * COUNT_NUMBER ) && totalnum > 0) {
                            if (jsonObject.has("docs")) {
                                json = jsonObject.getString("docs");
                                JSONArray jsonArray = new JSONArray(json);
                                if (jsonArray.length() != 0) {

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        BookInfo params = new BookInfo();
                                        //对象 引用 创建在for循环里面
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        int redid = jsonObject1.getInt("id");
                                        params.setRecordid(redid);
                                        json = jsonObject1.getString("list");
                                        JSONObject json1 = new JSONObject(json);
                                        // A blank author is shown as a placeholder; this branch
                                        // does not read BOOKDESC, so these rows keep no abstract.
                                        if (json1.getString("AUTHOR").equals("")) {
                                            params.setAuthor("暂无");
                                        } else {
                                            params.setAuthor(json1.getString("AUTHOR"));
                                        }
                                        params.setBookTitle(json1.getString("BOOKTITLE"));
                                        params.setPicfile(json1.getString("PICFILE"));
                                        params.setPublishdate(json1.getString("PUBLISHDATE"));
                                        params.setBookprice(json1.getString("BOOKPRICE"));
                                        if (json1.has("PUBLISH")) {
                                            params.setPublish(json1.getString("PUBLISH"));
                                        }else{
                                            params.setPublish("");
                                        }
                                        // On a first load or refresh, rows go into booksParam and
                                        // a new adapter is set after the loop; on paging, they are
                                        // appended to the existing adapter, which must already be
                                        // set.
                                        if (!newAdapter) {
                                            booksParam.add(params);
                                        } else {
                                            adapter.addNewsItem(params);
                                        }
                                    }
                                }
                                if (!newAdapter) {
                                    adapter = new HotBorListAdapter(booksParam, mContext);
                                    listview.setAdapter(adapter);
                                }

                            }

                        }else if(totalnum > (COUNT * COUNT_NUMBER)){

                            // Unlike the branch above, docs is read without a has check, so a
                            // reply lacking it throws JSONException and ends in the catch below.
                            json = jsonObject.getString("docs");
                            JSONArray jsonArray = new JSONArray(json);
                            if (jsonArray.length() != 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    BookInfo params = new BookInfo();
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    int redid = jsonObject1.getInt("id");
                                    params.setRecordid(redid);
                                    json = jsonObject1.getString("list");
                                    JSONObject json1 = new JSONObject(json);
                                    params.setAuthor(json1.getString("AUTHOR"));
                                    params.setBookTitle(json1.getString("BOOKTITLE"));
                                    params.setPicfile(json1.getString("PICFILE"));
                                    params.setPublishdate(json1.getString("PUBLISHDATE"));
                                    params.setBookprice(json1.getString("BOOKPRICE"));
                                    // Copies BOOKDESC into the abstract, or an empty string when
                                    // the key is absent.
                                    if (json1.has("BOOKDESC")) {
                                        params.setAbstrast(json1.getString("BOOKDESC"));
                                    }else{
                                        params.setAbstrast("");
                                    }
                                    if (json1.has("PUBLISH")) {
                                        params.setPublish(json1.getString("PUBLISH"));
                                    }else{
                                        params.setPublish("");
                                    }
                                    if (!newAdapter) {
                                        booksParam.add(params);
                                    } else {
                                        adapter.addNewsItem(params);
                                    }
                                }
                            }
                            if (!newAdapter) {
                                adapter = new HotBorListAdapter(booksParam, mContext);
                                listview.setAdapter(adapter);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure on a pull-up rolls COUNT back, as an empty reply does.
                        if (newAdapter) {
                            COUNT--;
                        }
                    }
                }
            }
        });
    }

    //加载更多或刷新
    private void  loadData(int status){
        // Load more advances the shared page and appends, so a pull-up at COUNT 2 requests page 3;
        // any other status resets to page 1 and rebuilds the adapter.
        if(status == ISLOADMORE){
            COUNT++;
            firstResult = COUNT;
            initData(firstResult,true);
        }else{
            COUNT = 1;
            firstResult = COUNT;
            initData(firstResult,false);
        }
    }

    private void initEven() {
        // Mode BOTH from initView lets either gesture fire; each pull starts a new GetDataTask,
        // since one AsyncTask instance can execute only once.
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @SuppressWarnings("rawtypes")
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                new GetDataTask(ISREFRESH).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                new GetDataTask(ISLOADMORE).execute();
            }
        });
    }

    /**
     *  listview初始化
     */
    private void initView() {
        listview = (PullToRefreshListView) findViewById(R.id.list_view_newb);
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnItemClickListener(getListClickListener());
        listview.setFocusable(false);
    }

    /**
     * listview点击监听
     */
    AdapterView.OnItemClickListener getListClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Nothing opens when Tools.checkNet reports no network; otherwise the row's record
                // id opens the paper book detail screen.
                if(Tools.checkNet(mContext)){
                    // The row id from the adapter is used as the index into booksParam.
                    BookInfo params = booksParam.get((int)id);
                    Tools.gotoPaperbookInfo(mContext, params.getRecordid());
                }

            }
        };
    }


    public void back(View v) {
        finish();
    }

    public void Onsearch(View view) {
        Tools.gotoActivity(mContext, YSearchBookActivity.class, true);
    }


    /**
     * Delays a pull action by about one second on a background thread, then runs it on the UI
     * thread in onPostExecute.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        int number;
        public GetDataTask(int num) {
            number = num;
        }

        @Override
        protected Void doInBackground(Void... p) {
            try {
                // An interruption only cuts the wait short; the pull action still runs afterwards.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (number == ISREFRESH) {
                // Clears before loadData(false) refills booksParam. adapter is dereferenced below,
                // so it is built here if the first load did not build it.
                booksParam.clear();
            }
            if (adapter == null) {
                adapter = new HotBorListAdapter(booksParam, mContext);
                listview.setAdapter(adapter);
            }
            // loadData moves COUNT and starts the request, after booksParam was cleared for a
            // refresh.
            loadData(number);
            adapter.notifyDataSetChanged();
            // Releases the pull indicator once loadData returns.
            listview.onRefreshComplete();
        }
    }
}
