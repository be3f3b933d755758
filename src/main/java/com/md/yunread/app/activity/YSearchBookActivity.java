/*
 * Lets a user search books by keyword and shows the matches in a pull-to-refresh list that can be
 * sorted three ways. Submitting from the keyboard or tapping a sort tab resets the static page
 * counter COUNT and the backing list. searchBook then checks the keyword and the network and calls
 * getSearchResults for the first page. Pulling down or up starts a GetDataTask that waits two
 * seconds and calls loadData, which either reloads page one or increments COUNT and appends the
 * next page. getSearchResults builds the sort string from the static sortID, parses the JSON reply
 * into BookInfo rows, and either rebuilds the adapter over booksParam or appends through the
 * existing adapter.
 */
package com.md.yunread.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.md.yunread.app.R;
import com.md.yunread.app.adapter.HotBorListAdapter;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.model.CallbackReturn;
import com.md.yunread.app.model.CollectBook;
import com.md.yunread.app.model.Reader;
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

public class YSearchBookActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "YSearchBookActivity";
    /**
     * Page size, used both as the request's maxResults and in the COUNT * COUNT_NUMBER test that
     * decides whether the reply is the last page.
     */
    private static final int COUNT_NUMBER = 15;
    /**
     * Static, so its value is shared by every instance of this activity and survives finishing it.
     * Load-more increments it, a failed load-more decrements it, and any new search resets it to
     * 1.
     */
    private static int COUNT = 1;//搜索结果分页显示页码
    /**
     * ISREFRESH and ISLOADMORE are the mode codes GetDataTask hands to loadData.
     */
    private static int ISREFRESH = 1;
    private static int ISLOADMORE = 2;
    private EditText searchET;//输入搜索内容的输入框
    private PullToRefreshListView listview;//搜索结果显示列表
    private TextView txt_back;
    private Context mContext;
    private TextView comprehensive, price, time;//综合排序、价格排序、出版日期排序
    /**
     * Static and public, so the chosen sort carries over to the next time this screen opens;
     * getSearchResults maps it to the service's sort string.
     */
    public static int sortID = 0; //当前排序ID,0:综合排序,1:按价格排序,2:按出版日期排序
    private HotBorListAdapter adapter;
    /**
     * Only ever set to 1 in this class, so searchBook always asks for the first page; load-more
     * passes COUNT instead.
     */
    private Integer firstResult = 1;//开始显示条数
    private Integer maxResults = COUNT_NUMBER;//显示多少条
    /**
     * Set only by searchBook. Pull gestures reuse it, so they repeat the last submitted keyword
     * rather than the field's current text, and they send null if no search has run yet.
     */
    private String content = null;//搜索关键字
    /**
     * Backs the adapter built for the first page, and is the list that row clicks index into.
     */
    private List<BookInfo> booksParam = new ArrayList<BookInfo>();
    private UserService userService = new UserService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ysearch);
        mContext = this;
        // initView must run first because initEven uses listview, which initView assigns.
        initView();
        initEven();
    }


    private void initEven() {
        // Pull down reloads from page one; pull up appends the next page.
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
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

    private void initView() {
        comprehensive = (TextView) findViewById(R.id.comprehensive);//综合排序
        price = (TextView) findViewById(R.id.price);//价格排序
        time = (TextView) findViewById(R.id.time);//出版日期排序
        txt_back = (TextView) findViewById(R.id.txt_back);
        searchET = (EditText) findViewById(R.id.yunread_search_et);
        // Focusing the field and toggling the soft keyboard opens the keyboard as soon as the
        // screen appears.
        searchET.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) searchET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        listview = (PullToRefreshListView) findViewById(R.id.list_view_search);//搜索结果列表
        // BOTH enables both the pull-down and the pull-up gesture.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnItemClickListener(getListClickListener());//listview item点击监听

        TipUtil.ShowTipMsg(this, getWindow().getDecorView(), "请输入关键字");

        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Runs for any editor action because actionId is not checked. Clearing the list
                // and resetting COUNT makes a new keyword start from page one instead of appending
                // to the old results.
                if (booksParam != null) {
                    booksParam.clear();
                    COUNT = 1;
                }
                InputMethodManager inputManager = (InputMethodManager) searchET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard so the result list is visible.
                inputManager.hideSoftInputFromWindow(YSearchBookActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                searchBook();
                return true;
            }

        });

        comprehensive.setOnClickListener(this);
        price.setOnClickListener(this);
        time.setOnClickListener(this);
        txt_back.setOnClickListener(this);

    }

    /**
     * 执行搜索
     */
    private void searchBook() {
        content = searchET.getText().toString();
        // An empty keyword only re-shows the prompt; no request is made.
        if (content.isEmpty()) {
            TipUtil.ShowTipMsg(this, getWindow().getDecorView(), "请输入关键字");
        } else {
            // Without a network, the no-network tip is shown with a retry listener that calls
            // searchBook again.
            if (!Tools.getNetState(this)) {
                TipUtil.ShowNoNet(this, getWindow().getDecorView(), getTryAgainListener());
            } else {
                // flag false makes getSearchResults replace the list with a new adapter instead of
                // appending.
                getSearchResults(firstResult, maxResults, false, content, new MyCallback<CollectBook>() {
                    @Override
                    public void onCallback(CallbackReturn<CollectBook> callbackReturn) {
                        if (callbackReturn.getCode() == 401) {
                            TipUtil.ShowNoReturn(YSearchBookActivity.this, getWindow().getDecorView(), getTryAgainListener());
                        } else if (callbackReturn.getCode() == 200) {
                            TipUtil.hideTipLayout(getWindow().getDecorView());
                        } else if (callbackReturn.getCode() == 402) {
                            TipUtil.ShowTipMsg(YSearchBookActivity.this, getWindow().getDecorView(), "没有搜索到图书！");
                        } else if (callbackReturn.getCode() == 403) {
                            TipUtil.ShowExceptionTip(YSearchBookActivity.this, getWindow().getDecorView(), getTryAgainListener());
                        }
                    }
                });
            }
        }
    }

    /**
     * flag false means rebuild the adapter from booksParam; flag true means append through the
     * existing adapter and roll COUNT back on failure. Load-more passes the page counter as
     * firstResult.
     */
    public void getSearchResults(final int firstResult, final int maxResults, final boolean flag, final String content, MyCallback callback) {
        // The full loading tip is shown only for the first page, so loading more does not cover
        // the rows already shown.
        if (firstResult == 1) {
            TipUtil.ShowloadingTip(this, getWindow().getDecorView());
        }
        int lib = Reader.getInstance(mContext).getLibraryid();
        String sort = null;
        // sortID 0 sends an empty sort string, 1 sorts by price descending, 2 sorts by publish
        // date descending.
        if (sortID == 0) {
            sort = "";
        } else if (sortID == 1) {
            sort = "BOOKPRICE:desc:int";
        } else if (sortID == 2) {
            sort = "PUBLISHDATE:desc:date";
        }
        userService.getYtgYSearchList(mContext, lib, firstResult, maxResults, content, sort, new NetCallback() {
            @Override
            public void onCallback(String result) {
                if (firstResult == 1) {
                    TipUtil.hideTipLayout(getWindow().getDecorView());
                }
                // An empty reply shows the no-results tip. On load-more, COUNT is undone so the
                // next pull-up asks for the same page again, for example from 3 back to 2.
                if (result.isEmpty()) {
                    TipUtil.ShowEmptyBook(mContext, getWindow().getDecorView(), "没有找到相关的搜索结果！");
                    if (flag) {
                        COUNT--;
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // total is the number of matches for the query, not the number of docs in
                        // this reply.
                        int totalnum = jsonObject.getInt("total");
                        if (totalnum == 0) {
                            TipUtil.ShowEmptyBook(mContext, getWindow().getDecorView(), "没有找到相关的搜索结果！");
                        }
                        // Chooses the last-page branch when all matches fit within the pages
                        // counted so far. With total 40: COUNT 1 gives 40 > 15, so the other
                        // branch; COUNT 3 gives 40 <= 45, so this branch. A total of 0 matches
                        // neither branch after its tip.
                        if (totalnum <= COUNT * COUNT_NUMBER && totalnum > 0) {
                            // Only this branch checks for docs; in the other branch a missing docs
                            // key throws and ends in the catch.
                            if (jsonObject.has("docs")) {
                                String json = jsonObject.getString("docs");
                                JSONArray jsonArray = new JSONArray(json);
                                if (jsonArray.length() != 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        BookInfo params = new BookInfo();
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        int redid = jsonObject1.getInt("id");
                                        params.setRecordid(redid);
                                        // Each doc's list value is itself JSON text and is parsed
                                        // again. AUTHOR, BOOKTITLE, PICFILE, PUBLISHDATE and
                                        // BOOKPRICE are required: getString throws if any is
                                        // absent, and the remaining docs are skipped.
                                        String list = jsonObject1.getString("list");
                                        JSONObject json1 = new JSONObject(list);
                                        params.setAuthor(json1.getString("AUTHOR"));
                                        params.setBookTitle(json1.getString("BOOKTITLE"));
                                        params.setPicfile(json1.getString("PICFILE"));
                                        params.setPublishdate(json1.getString("PUBLISHDATE"));
                                        params.setBookprice(json1.getString("BOOKPRICE"));
                                        // BOOKDESC and PUBLISH are optional and default to an
                                        // empty string.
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
                                        // The first page collects rows into booksParam; a later
                                        // page hands each row to the existing adapter.
                                        if (!flag) {
                                            booksParam.add(params);
                                        } else {
                                            adapter.addNewsItem(params);
                                        }
                                    }
                                }
                                // A fresh adapter is set over booksParam, replacing any older
                                // adapter on the list.
                                if (!flag) {
                                    // 为ListView设置Adapter
                                    adapter = new HotBorListAdapter(booksParam,
                                            mContext);
                                    listview.setAdapter(adapter);
                                }
                            }
                        } else if (totalnum > COUNT * COUNT_NUMBER) {
                            // More matches remain beyond the pages counted so far, so later
                            // pull-ups can fetch more. Rows are parsed the same way as in the
                            // last-page branch.
                            String json = jsonObject.getString("docs");
                            JSONArray jsonArray = new JSONArray(json);
                            if (jsonArray.length() != 0) {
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
                                    if (!flag) {
                                        booksParam.add(params);
                                    } else {
                                        adapter.addNewsItem(params);
                                    }
                                }
                            }
                            if (!flag) {
                                // 为ListView设置Adapter
                                adapter = new HotBorListAdapter(booksParam,
                                        mContext);
                                listview.setAdapter(adapter);
                            }
                            // Redraws the list after this page's rows are added. On the first page
                            // the adapter has just been created here, so it is never null at this
                            // point.
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        // Rows added before the failing doc stay in the list. On load-more, COUNT
                        // is rolled back as in the empty-reply case.
                        e.printStackTrace();
                        if (flag) {
                            COUNT--;
                        }
                    }
                }
            }
        });
    }


    private void loadData(int num) {

        if (num == ISLOADMORE) {
            // COUNT is incremented before the request and passed as firstResult, so pages two and
            // up skip the loading tip.
            COUNT++;
            getSearchResults(COUNT, maxResults, true, content, new MyCallback<CollectBook>() {
                @Override
                public void onCallback(CallbackReturn<CollectBook> callbackReturn) {
                    if (callbackReturn.getCode() == 401) {
                        TipUtil.ShowNoReturn(YSearchBookActivity.this, getWindow().getDecorView(), getTryAgainListener());
                    } else if (callbackReturn.getCode() == 200) {
                        TipUtil.hideTipLayout(getWindow().getDecorView());
                    } else if (callbackReturn.getCode() == 402) {
                        TipUtil.ShowTipMsg(YSearchBookActivity.this, getWindow().getDecorView(), "没有搜索到图书！");
                    } else if (callbackReturn.getCode() == 403) {
                        TipUtil.ShowExceptionTip(YSearchBookActivity.this, getWindow().getDecorView(), getTryAgainListener());
                    }
                }
            });
        } else {
            // A refresh always restarts at page one and rebuilds the adapter. GetDataTask has
            // already cleared booksParam for this case.
            COUNT = 1;
            getSearchResults(COUNT, maxResults, false, content, new MyCallback<CollectBook>() {
                @Override
                public void onCallback(CallbackReturn<CollectBook> callbackReturn) {
                    if (callbackReturn.getCode() == 401) {
                        TipUtil.ShowNoReturn(YSearchBookActivity.this, getWindow().getDecorView(), getTryAgainListener());
                    } else if (callbackReturn.getCode() == 200) {
                        TipUtil.hideTipLayout(getWindow().getDecorView());
                    } else if (callbackReturn.getCode() == 402) {
                        TipUtil.ShowTipMsg(YSearchBookActivity.this, getWindow().getDecorView(), "没有搜索到图书！");
                    } else if (callbackReturn.getCode() == 403) {
                        TipUtil.ShowExceptionTip(YSearchBookActivity.this, getWindow().getDecorView(), getTryAgainListener());
                    }
                }
            });
        }

    }

    private View.OnClickListener getTryAgainListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the no-network toast and then reruns searchBook, which reads the field
                // again and rechecks the network before requesting.
                Tools.showNoNetToast(YSearchBookActivity.this);
                searchBook();
            }
        };
        return listener;
    }

    /**
     * Handles one pull gesture: it waits off the main thread, then loads on the main thread and
     * ends the pull indicator.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        int num;

        public GetDataTask(int i) {
            num = i;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Simulates a background job.
            try {
                // A fixed two-second wait on the background thread, so the pull animation is shown
                // before any loading starts.
                Thread.sleep(2 * 1000);
            } catch (InterruptedException e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // 数据刷新
            if (num == ISREFRESH) {
                // Clearing before loadData keeps a refresh from showing the new first page after
                // the old rows.
                booksParam.clear();
            }
            loadData(num);
            // 尚未搜索过时还没有adapter
            if (adapter != null) {
                // The adapter is still null if no search has produced a reply, for example when
                // pulling before searching.
                adapter.notifyDataSetChanged();
            }
            // 刷新完毕
            listview.onRefreshComplete();
        }

    }

    AdapterView.OnItemClickListener getListClickListener() {
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Tools.checkNet(mContext)) {
                    // Uses the row id, not position. In a ListView with header rows, such as the
                    // pull-to-refresh header, position counts the headers, while id comes from the
                    // adapter's getItemId. The detail page opens only when Tools.checkNet allows
                    // it.
                    BookInfo bookInfo = booksParam.get((int) id);
                    //跳转到纸质书详情页面
                    Tools.gotoPaperbookInfo(mContext, bookInfo.getRecordid());
                }
            }

        };
        return listener;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_back:
                finish();
                break;
            case R.id.comprehensive:
                // The three sort tabs follow the same steps: set sortID, give the chosen tab the
                // highlight color and the other two the muted color, then start a new search.
                sortID = 0;
                comprehensive.setTextColor(Color.parseColor("#f85b1f"));
                price.setTextColor(Color.parseColor("#8E8E8E"));
                time.setTextColor(Color.parseColor("#8E8E8E"));

                // Clearing the list and resetting both counters makes the new order load from page
                // one instead of being appended to rows in the old order. An empty keyword only
                // shows the prompt.
                booksParam.clear();
                firstResult = 1;
                COUNT = 1;
                searchBook();
                break;
            case R.id.price:
                sortID = 1;
                comprehensive.setTextColor(Color.parseColor("#8E8E8E"));
                price.setTextColor(Color.parseColor("#f85b1f"));
                time.setTextColor(Color.parseColor("#8E8E8E"));

                booksParam.clear();
                firstResult = 1;
                COUNT = 1;
                searchBook();
                break;
            case R.id.time:
                sortID = 2;
                comprehensive.setTextColor(Color.parseColor("#8E8E8E"));
                price.setTextColor(Color.parseColor("#8E8E8E"));
                time.setTextColor(Color.parseColor("#f85b1f"));

                booksParam.clear();
                firstResult = 1;
                COUNT = 1;
                searchBook();
                break;
            default:
                break;
        }


    }


}
