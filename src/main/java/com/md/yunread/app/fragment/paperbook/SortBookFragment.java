/*
 * Shows a pull-to-refresh list of books for the category text in the fragment arguments, loaded 15
 * at a time through UserService.getYtgNewBookList. onActivityCreated wires the pull listeners and
 * runs the first fresh load. A pull-down starts a GetDataTask that waits a second and reloads page
 * 1; a pull-up advances the page counter and appends. The request callback parses the JSON reply
 * into BookInfo items, filling booksParam and building a new adapter on fresh loads, or appending
 * through the existing adapter on load-more. COUNT, firstResult, booksParam and adapter are shared
 * by all these paths.
 */
package com.md.yunread.app.fragment.paperbook;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.md.yunread.app.R;
import com.md.yunread.app.adapter.HotBorListAdapter;
import com.md.yunread.app.fragment.BaseFragment;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.model.Reader;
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

public class SortBookFragment extends BaseFragment {
    private static final String TAG = "SortBookFragment";

    private Activity mActivity;
    private PullToRefreshListView listview;
    private HotBorListAdapter adapter;

    /**
     * Category text from the arguments, sent with every request.
     */
    private String text;
    private static final int COUNT_NUMBER = 15;
    /**
     * The page counter; set back to 1 when the list opens and on a pull-down refresh.
     */
    private int COUNT = 1;
    /**
     * Always set equal to COUNT before a request and passed as the request's first-result
     * argument; a value of 1 also decides whether the full loading tip is shown and hidden.
     */
    private Integer firstResult = 1;
    /**
     * Static but not final; GetDataTask compares its mode against the literal 1, so ISREFRESH has
     * to stay 1.
     */
    private static int ISREFRESH = 1;
    private static int ISLOADMORE = 2;
    /**
     * Page size sent with every request, fixed at COUNT_NUMBER.
     */
    private Integer maxResults = COUNT_NUMBER;
    /**
     * Backing list of the adapter built on fresh loads; item clicks index into it.
     */
    private List<BookInfo> booksParam = new ArrayList<BookInfo>();
    private UserService userService = new UserService();

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // With no arguments the text is empty; with arguments that lack the key, Bundle.getString
        // yields null.
        text = args != null ? args.getString("text") : "";
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent view, so the root element's layout params are not resolved
        // against container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.sortfragment_layout, null);
        initView(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The listeners go on before the first load, and the counter and list are reset so a
        // recreated view starts again from page 1 with an empty list.
        initEven();
        COUNT = 1;
        firstResult = COUNT;
        booksParam.clear();
        initData(ISREFRESH, false);
    }


    /**
     * 初始化视图
     */
    private void initView(View view) {
        listview = (PullToRefreshListView) view.findViewById(R.id.list_view_newb);
        // BOTH enables pull-down for refresh and pull-up for load-more, and initEven handles both.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnItemClickListener(getListClickListener());
        listview.setFocusable(false);
    }


    /**
     * 网络请求
     */
    private void initData(int curpage, final boolean flag) {

        // Only page-1 requests show the full loading tip.
        if (firstResult == 1) {
            TipUtil.ShowloadingTip(mActivity, getView());
        }

        // The current Reader's library id is sent with each request, along with the fixed string
        // YWDL and an empty string.
        int libraryId = Reader.getInstance(mActivity).getLibraryid();
        userService.getYtgNewBookList(mActivity, libraryId, firstResult, maxResults, text, "YWDL", "", new NetCallback() {
            @Override
            public void onCallback(String result) {

                // firstResult is read when the reply arrives, so the tip is hidden only if the
                // counter is 1 at that moment.
                if (firstResult == 1) {
                    TipUtil.hideTipLayout(getView());
                }

                if (!(result.isEmpty())) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // total is the count of matching books, and comparing it with the page
                        // counter times 15 picks the branch. Example: total 40 with COUNT 1 gives
                        // 40 > 15, the second branch; with COUNT 3, 40 <= 45 gives the first
                        // branch, the last page.
                        int totalnum = jsonObject.getInt("total");
                        // A zero total shows the empty-category tip and matches neither branch
                        // below, so the list is left as it was.
                        if (totalnum == 0) {
                            MyLog.e(TAG, "no");
                            TipUtil.ShowEmptyBook(mActivity, getView(), "此分类下暂无书籍！");
                        }
                        if (totalnum <= COUNT * COUNT_NUMBER && totalnum > 0) {
                            // Only this branch checks for docs; the second branch reads it
                            // directly, so a missing key there throws and lands in the catch.
                            if (jsonObject.has("docs")) {

                                String json = jsonObject.getString("docs");
                                JSONArray jsonArray = new JSONArray(json);
                                if (!(jsonArray.length() == 0)) {

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        BookInfo params = new BookInfo();
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        int redid = jsonObject1.getInt("id");
                                        params.setRecordid(redid);
                                        // list holds a JSON object encoded as a string, so it is
                                        // parsed a second time; the five uppercase fields read
                                        // next are required, and a missing one throws
                                        // JSONException.
                                        String list = jsonObject1.getString("list");
                                        JSONObject json1 = new JSONObject(list);
                                        params.setAuthor(json1.getString("AUTHOR"));
                                        params.setBookTitle(json1.getString("BOOKTITLE"));
                                        params.setPicfile(json1.getString("PICFILE"));
                                        params.setPublishdate(json1.getString("PUBLISHDATE"));
                                        params.setBookprice(json1.getString("BOOKPRICE"));

                                        // BOOKDESC and PUBLISH are optional and fall back to empty
                                        // strings.
                                        if (json1.has("BOOKDESC")) {
                                            params.setAbstrast(json1.getString("BOOKDESC"));
                                        } else {
                                            params.setAbstrast("");
                                        }

                                        if (json1.has("PUBLISH")) {
                                            params.setPublish(json1.getString("PUBLISH"));
                                        } else {
                                            params.setPublish("");
                                        }

                                        // flag false means a fresh load into booksParam; true
                                        // means load-more, which appends through the existing
                                        // adapter, so adapter must already be set from an earlier
                                        // fresh load.
                                        if (flag == false) {
                                            booksParam.add(params);
                                        } else {
                                            adapter.addNewsItem(params);
                                        }
                                    }
                                }

                                // A fresh load replaces the adapter with one over booksParam;
                                // load-more keeps the current adapter.
                                if (flag == false) {
                                    adapter = new HotBorListAdapter(booksParam, mActivity);
                                    listview.setAdapter(adapter);
                                }
                            }

                        } else if (totalnum > COUNT * COUNT_NUMBER) {

                            // Same parsing as the last-page branch; it differs in calling
                            // notifyDataSetChanged at the end.
                            String json = jsonObject.getString("docs");
                            JSONArray jsonArray = new JSONArray(json);
                            if (!(jsonArray.length() == 0)) {

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    BookInfo params = new BookInfo();
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    int redid = jsonObject1.getInt("id");
                                    params.setRecordid(redid);
                                    String list = jsonObject1.getString("list");
                                    JSONObject json1 = new JSONObject(list);
                                    params.setAuthor(json1.getString("AUTHOR"));
                                    params.setBookTitle(json1.getString("BOOKTITLE"));
                                    params.setPicfile(json1.getString("PICFILE"));
                                    params.setPublishdate(json1.getString("PUBLISHDATE"));
                                    params.setBookprice(json1.getString("BOOKPRICE"));

                                    if (json1.has("BOOKDESC")) {
                                        params.setAbstrast(json1.getString("BOOKDESC"));
                                    } else {
                                        params.setAbstrast("");
                                    }

                                    if (json1.has("PUBLISH")) {
                                        params.setPublish(json1.getString("PUBLISH"));
                                    } else {
                                        params.setPublish("");
                                    }


                                    if (flag == false) {
                                        booksParam.add(params);
                                    } else {
                                        adapter.addNewsItem(params);
                                    }
                                }
                            }

                            if (flag == false) {
                                adapter = new HotBorListAdapter(booksParam, mActivity);
                                listview.setAdapter(adapter);
                            }
                            // Runs for both fresh and load-more replies in this branch.
                            adapter.notifyDataSetChanged();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On a parse failure during load-more the counter steps back, so the next
                        // pull-up asks for the same page again; items parsed before the failure
                        // stay where they were added.
                        if (flag) {
                            COUNT--;
                        }
                    }

                } else {
                    // An empty reply is handled like a failure: load-more steps the counter back.
                    MyLog.e(TAG, "no");
                    if (flag) {
                        COUNT--;
                    }
                }
            }
        });
    }

    //列表项的点击事件
    AdapterView.OnItemClickListener getListClickListener() {

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Opens details only when Tools.checkNet returns true; the row id is cast to int,
                // used as an index into booksParam, and that book's record id is passed on.
                if (Tools.checkNet(mActivity)) {
                    BookInfo bookInfo = booksParam.get((int) id);
                    Tools.gotoPaperbookInfo(mActivity, bookInfo.getRecordid());
                }
            }
        };
        return listener;
    }

    //下拉刷新与上拉加载的监听
    private void initEven() {

        // Both pulls start a GetDataTask; the real request is sent from its onPostExecute on the
        // UI thread.
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Do work to refresh the list here.
                new GetDataTask(ISREFRESH).execute();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                new GetDataTask(ISLOADMORE).execute();

            }
        });

    }

    private void loadData(int num) {

        // Example: after the first page COUNT is 1; a pull-up makes it 2 and requests with flag
        // true, while a pull-down sets it back to 1 and requests with flag false.
        if (num == ISLOADMORE) {
            // Load-more advances the shared page counter before the request; a failed request
            // sets it back.
            COUNT = COUNT + 1;
            firstResult = COUNT;
            initData(firstResult, true);
        } else {
            COUNT = 1;
            firstResult = COUNT;
            initData(firstResult, false);
        }
    }

    /**
     * Waits off the UI thread, then runs the load in onPostExecute on the UI thread, where the
     * list views can be touched.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        int num;

        public GetDataTask(int i) {
            num = i;
        }

        // 后台处理部分
        @Override
        protected Void doInBackground(Void... params) {
            // Simulates a background job.
            try {
                // An interruption just ends the wait early.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        // 这里是对刷新的UI操作部分
        @Override
        protected void onPostExecute(Void result) {

            // 1 is ISREFRESH: the list is emptied before loadData resets the counter and asks for
            // page 1.
            if (num == 1) {
                booksParam.clear();
            }

            loadData(num);

            // Runs right after the request is sent, not when data arrives; a pull before the
            // first reply lands finds adapter still null, so it is skipped then.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // 调用listView的onRefreshComplete，通知刷新数据完毕

            listview.onRefreshComplete();
        }
    }


}
