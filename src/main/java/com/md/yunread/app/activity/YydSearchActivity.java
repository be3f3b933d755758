/*
 * Keyword book search screen: the user types a query, picks one of three sort tabs and pages
 * through the results in a pull-to-refresh list, 15 books per page. searchBook checks the keyword
 * and the network, then getSearchResults asks UserService for a page, parses the JSON reply into
 * BookInfo rows and passes an outcome code (200, 401, 402 or 403) to a MyCallback that picks the
 * tip overlay to show. A pull down runs GetDataTask to reload from page one; a pull up advances
 * the shared page counter COUNT and appends. booksParam, adapter, COUNT and sortID are shared by
 * these paths, so each new search from the keyboard, a sort tab or a retry clears booksParam and
 * resets COUNT to 1 before fetching.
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
import android.widget.ListView;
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

public class YydSearchActivity extends Activity implements View.OnClickListener{


    @SuppressWarnings("unused")
    private static final String TAG = "YydSearchActivity";
    /**
     * Current 1-based page number; being static, it is shared by every instance of the screen.
     * Load-more increments it before requesting and decrements it again when that request comes
     * back empty or unparsable, so the next pull up asks for the same page.
     */
    private static int COUNT = 1;
    /**
     * Request types handed to GetDataTask and loadData; GetDataTask tests for the literal 1, so
     * ISREFRESH has to stay 1.
     */
    private static int ISREFRESH = 1;
    private static int ISLOADMORE = 2;
    /**
     * Page size: sent as maxResults on every request, and multiplied by COUNT to compare against
     * the reported total when choosing a parse branch.
     */
    private static final int COUNT_NUMBER = 15;

    private PullToRefreshListView listview;

    private EditText searchET;//输入框

    private TextView txt_back;
    private TextView comprehensive;
    private TextView price;
    private TextView time;


    /**
     * Nothing here changes this from 1, so searchBook always asks for the first page.
     */
    private Integer firstResult = 1;
    private Integer maxResults = COUNT_NUMBER;
    /**
     * Keyword of the last submitted search; refresh and load-more reuse it instead of rereading
     * the input field.
     */
    private String content = null;


    /**
     * Created only when a first-page reply is parsed; load-more appends its rows through this
     * instance.
     */
    private HotBorListAdapter adapter;


    /**
     * Being static, the chosen sort persists across instances of the screen; a value other than 0,
     * 1 or 2 would leave the request's sort null.
     */
    public static int sortID = 0;//用于保存排序方式，综合：0，价格：1，时间：2

    /**
     * Rows behind the list for first-page loads; the item click handler also reads books from it.
     */
    private List<BookInfo> booksParam = new ArrayList<BookInfo>();

    private Context mContext;

    private UserService userService = new UserService();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yyd_searchlayout);
        mContext = this;
        // initView has to run before initEven, because initEven registers on the list view that
        // initView looks up.
        initView();

        initEven();

    }




    /**
     * list监听
     */
    private void initEven() {

        // Both pull directions go through GetDataTask; the type it is given decides whether the
        // list is rebuilt from page 1 or extended by one page.
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                new GetDataTask(ISREFRESH).execute();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                new GetDataTask(ISLOADMORE).execute();
            }
        });

    }


    private void initView() {
        comprehensive = (TextView) findViewById(R.id.comprehensive);
        price = (TextView) findViewById(R.id.price);
        time = (TextView) findViewById(R.id.time);
        txt_back = (TextView) findViewById(R.id.txt_back);
        searchET = (EditText) findViewById(R.id.yunread_search_et);
        // Focuses the field and toggles the soft keyboard, so the screen opens ready for typing.
        searchET.requestFocus();
        InputMethodManager imm = (InputMethodManager) searchET
                .getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
        listview = (PullToRefreshListView) findViewById(R.id.list_view_search);
        // BOTH enables pull-down refresh and pull-up load-more on the same list.
        listview.setMode(PullToRefreshBase.Mode.BOTH);

        listview.setOnItemClickListener(getListClickListener());

        // Shows the "enter a keyword" prompt until the first search is made.
        TipUtil.ShowTipMsg(this,
                getWindow().getDecorView(),
                "请输入关键字");
        // Any editor action, such as the keyboard's search key, starts a fresh search; the old
        // rows and the page counter are reset first so results of the previous keyword are not
        // mixed in, and returning true consumes the action.
        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (booksParam != null) {
                    booksParam.clear();
                    COUNT = 1;
                }
                InputMethodManager imm = (InputMethodManager) searchET
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard so the results list is visible.
                imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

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
     * 搜索图书
     */
    private void searchBook() {
        // The keyword is read fresh here and stored in content, which later refresh and load-more
        // requests reuse.
        content = searchET.getText().toString();
        if (content.isEmpty()) {
            TipUtil.ShowTipMsg(this,
                    getWindow().getDecorView(),
                    "请输入关键字");
        } else if (!Tools.getNetState(this)) {
            // The no-network tip gets a retry listener that reruns this search.
            TipUtil.ShowNoNet(this, getWindow().getDecorView(), getTryAgainListener());
        } else {
            // flag false means a first-page load, so the rows fill booksParam and a new adapter
            // replaces the old one.
            getSearchResults(firstResult, maxResults, false, content, new MyCallback<CollectBook>() {
                @Override
                public void onCallback(CallbackReturn<CollectBook> callbackReturn) {
                    // 401 means an empty reply and 403 an unparsable one, both offering a retry;
                    // 402 means zero matches; 200 hides the tip.
                    if (callbackReturn.getCode() == 401) {
                        TipUtil.ShowNoReturn(YydSearchActivity.this, getWindow().getDecorView(), getTryAgainListener());
                    } else if (callbackReturn.getCode() == 200) {
                        TipUtil.hideTipLayout(getWindow().getDecorView());
                    } else if (callbackReturn.getCode() == 402) {
                        TipUtil.ShowTipMsg(YydSearchActivity.this, getWindow().getDecorView(),
                                "没有搜索到图书！");
                    } else if (callbackReturn.getCode() == 403) {
                        TipUtil.ShowExceptionTip(YydSearchActivity.this, getWindow().getDecorView(), getTryAgainListener());
                    }
                }
            });
        }

    }


    /**
     * Fetches one page for the keyword and the current sortID and turns the reply into list rows.
     * With flag false the rows go into booksParam and a new adapter is set on the list; with flag
     * true they are appended through the existing adapter, which a page-1 load must have built
     * earlier. After handling the reply it hands callback a code: 401 for an empty body, 402 for a
     * total of zero, 200 for any other total, 403 when the JSON fails to parse.
     */
    public void getSearchResults(final int firstResult, int maxResults, final boolean flag, String content, final MyCallback callback) {

        // The loading overlay appears only for page 1, so load-more does not cover rows already
        // shown; it is hidden again when the reply arrives.
        if (firstResult == 1) {
            TipUtil.ShowloadingTip(this, getWindow().getDecorView());
        }
        // The current reader's library id is sent with every search.
        int lib = Reader.getInstance(mContext).getLibraryid();
        String sort = null;
        // sortID 0 sends an empty sort string, 1 sorts by BOOKPRICE descending as an integer, 2 by
        // PUBLISHDATE descending as a date.
        if (sortID == 0) {
            sort = "";
        } else if (sortID == 1) {
            sort = "BOOKPRICE:desc:int";
        } else if (sortID == 2) {
            sort = "PUBLISHDATE:desc:date";
        }
        userService.getYtgSearchList(mContext, lib, firstResult, maxResults, content, sort, new NetCallback() {
            @Override
            public void onCallback(final String result) {
                CallbackReturn<CollectBook> callbackReturn = new CallbackReturn<CollectBook>();
                if (firstResult == 1) {
                    TipUtil.hideTipLayout(getWindow().getDecorView());
                }
                // An empty body (no reply, a failure or a timeout) is reported to the callback as
                // 401, whose retry tip replaces the no-results view shown here.
                if (result.isEmpty()) {
                    callbackReturn.setCode(401);
                    TipUtil.ShowEmptyBook(mContext, getWindow().getDecorView(),
                            "没有找到相关的搜索结果！");
                    // Undoes the increment made by load-more, so a failed page can be requested
                    // again.
                    if (flag) {
                        COUNT--;
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // "total" is required; if the key is missing, getInt throws and the reply
                        // is reported as 403.
                        int totalnum = jsonObject.getInt("total");
                        // The code depends only on the total, so a reply whose docs array is empty
                        // still reports 200 when total is above zero.
                        callbackReturn.setCode(totalnum == 0 ? 402 : 200);
                        if (totalnum == 0) {
                            TipUtil.ShowEmptyBook(mContext, getWindow().getDecorView(),
                                    "没有找到相关的搜索结果！");
                        }
                        // Compares the total with the rows that pages up to COUNT can hold. With
                        // total 40, on page 2 the limit is 30, so the later branch runs; on page 3
                        // it is 45, so this branch runs. Both branches build rows the same way,
                        // but this one skips a reply without docs, while the later one expects
                        // docs and ends in 403 when it is absent.
                        if (totalnum <= COUNT * COUNT_NUMBER && totalnum > 0) {
                            if (jsonObject.has("docs")) {
                                String json = jsonObject.getString("docs");
                                BookInfo param = null;
                                int i;
                                JSONArray jsonArray = new JSONArray(json);
                                if (jsonArray.length() != 0) {
                                    for (i = 0; i < jsonArray.length(); i++) {
                                        param = new BookInfo();
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                        // id, list and the fields AUTHOR, BOOKTITLE, PICFILE,
                                        // PUBLISHDATE and BOOKPRICE are required: a missing one
                                        // throws, the whole reply becomes 403, and rows parsed
                                        // before it stay where they were added.
                                        int redid = jsonObject1.getInt("id");
                                        param.setRecordid(redid);
                                        String list = jsonObject1.getString("list");
                                        JSONObject json1 = new JSONObject(list);
                                        param.setAuthor(json1.getString("AUTHOR"));
                                        param.setBookTitle(json1.getString("BOOKTITLE"));
                                        param.setPicfile(json1.getString("PICFILE"));
                                        param.setPublishdate(json1.getString("PUBLISHDATE"));
                                        param.setBookprice(json1.getString("BOOKPRICE"));
                                        // BOOKDESC and PUBLISH are optional and default to an
                                        // empty string.
                                        if (json1.has("BOOKDESC")) {
                                            param.setAbstrast(json1.getString("BOOKDESC"));
                                        } else {
                                            param.setAbstrast("");
                                        }
                                        if (json1.has("PUBLISH")) {
                                            param.setPublish(json1.getString("PUBLISH"));
                                        } else {
                                            param.setPublish("");
                                        }
                                        // First-page rows collect in booksParam; load-more rows go
                                        // straight into the existing adapter.
                                        if (!flag) {
                                            booksParam.add(param);
                                        } else {
                                            adapter.addNewsItem(param);
                                        }
                                    }
                                }
                                if (!flag) {
                                    // A new adapter over booksParam replaces any previous one, so
                                    // the list shows exactly the rows gathered for this load.
                                    adapter = new HotBorListAdapter(booksParam, mContext);
                                    listview.setAdapter(adapter);
                                }
                            }
                        } else if (totalnum > COUNT * COUNT_NUMBER) {
                            // Unlike the branch above, docs is read without a check, so a reply
                            // lacking it throws and is reported as 403.
                            String json = jsonObject.getString("docs");
                            BookInfo param = null;
                            int i;
                            JSONArray jsonArray = new JSONArray(json);
                            if (jsonArray.length() != 0) {
                                for (i = 0; i < jsonArray.length(); i++) {
                                    param = new BookInfo();
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    int redid = jsonObject1.getInt("id");
                                    param.setRecordid(redid);
                                    String list = jsonObject1.getString("list");
                                    JSONObject json1 = new JSONObject(list);
                                    param.setAuthor(json1.getString("AUTHOR"));
                                    param.setBookTitle(json1.getString("BOOKTITLE"));
                                    param.setPicfile(json1.getString("PICFILE"));
                                    param.setPublishdate(json1.getString("PUBLISHDATE"));
                                    param.setBookprice(json1.getString("BOOKPRICE"));
                                    if (json1.has("BOOKDESC")) {
                                        param.setAbstrast(json1.getString("BOOKDESC"));
                                    } else {
                                        param.setAbstrast("");
                                    }
                                    if (json1.has("PUBLISH")) {
                                        param.setPublish(json1.getString("PUBLISH"));
                                    } else {
                                        param.setPublish("");
                                    }

                                    if (!flag) {
                                        booksParam.add(param);
                                    } else {
                                        adapter.addNewsItem(param);
                                    }
                                }
                            }
                            if (!flag) {
                                adapter = new HotBorListAdapter(booksParam, mContext);
                                listview.setAdapter(adapter);
                            }
                            // Refreshes the list after both a rebuild and an append.
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure is reported as 403, which shows the exception tip with a
                        // retry.
                        callbackReturn.setCode(403);
                        if (flag) {
                            COUNT--;
                        }
                    }
                }
                // The callback runs after the list and the empty view have been updated, so the
                // tip it shows comes last.
                callback.onCallback(callbackReturn);
            }
        });
    }


    /**
     * 加载书籍
     */
    private void loadData(int type) {

        // ISLOADMORE advances to the next page and appends; any other type restarts from page 1.
        if (type == ISLOADMORE) {
            // COUNT fills the same parameter that searchBook sets to 1, so the request carries a
            // page number rather than a row offset.
            COUNT++;
            getSearchResults(COUNT, maxResults, true, content, new MyCallback<CollectBook>() {
                @Override
                public void onCallback(CallbackReturn<CollectBook> callbackReturn) {
                    if (callbackReturn.getCode() == 401) {
                        TipUtil.ShowNoReturn(YydSearchActivity.this, getWindow().getDecorView(), getTryAgainListener());
                    } else if (callbackReturn.getCode() == 200) {
                        TipUtil.hideTipLayout(getWindow().getDecorView());
                    } else if (callbackReturn.getCode() == 402) {
                        TipUtil.ShowTipMsg(YydSearchActivity.this, getWindow().getDecorView(),
                                "没有搜索到图书！");
                    } else if (callbackReturn.getCode() == 403) {
                        TipUtil.ShowExceptionTip(YydSearchActivity.this, getWindow().getDecorView(), getTryAgainListener());
                    }
                }
            });

        } else {

            // Refresh restarts at page 1 with flag false; GetDataTask has already cleared
            // booksParam, so the rebuilt adapter holds only the new page.
            COUNT = 1;
            getSearchResults(COUNT, maxResults, false, content, new MyCallback<CollectBook>() {
                @Override
                public void onCallback(CallbackReturn<CollectBook> callbackReturn) {
                    if (callbackReturn.getCode() == 401) {
                        TipUtil.ShowNoReturn(YydSearchActivity.this,getWindow().getDecorView(),getTryAgainListener());
                    } else if (callbackReturn.getCode() == 200) {
                        TipUtil.hideTipLayout(getWindow().getDecorView());
                    } else if (callbackReturn.getCode() == 402) {
                        TipUtil.ShowTipMsg(YydSearchActivity.this, getWindow().getDecorView(),
                                "没有搜索到图书！");
                    } else if (callbackReturn.getCode() == 403) {
                        TipUtil.ShowExceptionTip(YydSearchActivity.this, getWindow().getDecorView(), getTryAgainListener());
                    }
                }
            });
        }
    }


        /**
         * 刷新异步
         */
        private class GetDataTask extends AsyncTask<Void, Void, Void> {
            /**
             * Holds ISREFRESH or ISLOADMORE, decided when the pull gesture is made.
             */
            int num = 0;
            public GetDataTask(int i) {
                num = i;
            }


            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Waits two seconds on the background thread; the actual request is made later
                    // on the UI thread from onPostExecute.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // 1 is ISREFRESH: the old rows are dropped so the rebuilt list holds only page 1.
                if (num == 1) {
                    booksParam.clear();
                }
                loadData(num);
                // no adapter exists until the first search result arrives
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Ends the pull indicator once the request has been issued.
                listview.onRefreshComplete();
            }
        }



    /**
     * Retrying shows the no-network toast first and then repeats the current keyword search from
     * page 1 with an empty list, as a new search does (a failed load-more offers it too).
     */
    private View.OnClickListener getTryAgainListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.showNoNetToast(YydSearchActivity.this);
                booksParam.clear();
                COUNT = 1;
                searchBook();
            }
        };
    }




    /**
     * 点击的书记
     */
    AdapterView.OnItemClickListener getListClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Opens the book's detail page only when Tools.checkNet passes; the book is looked
                // up in booksParam by the row id the adapter reports, so those ids must line up
                // with booksParam positions.
                if (Tools.checkNet(mContext)) {
                    BookInfo bookInfo = booksParam.get((int) id);
                    Tools.gotoPaperbookInfo(mContext,bookInfo.getRecordid());
                }
            }
        };
    }






    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View v) {
        // Each sort tab sets sortID, marks itself in the highlight color and greys the other two,
        // then clears the rows, resets both counters and reruns the search with the field's
        // current text.
        switch (v.getId()) {
            case R.id.txt_back:
                // The back label closes the screen.
                finish();
                break;
            case R.id.comprehensive:
                sortID = 0;
                comprehensive.setTextColor(Color.parseColor("#f85b1f"));
                price.setTextColor(Color.parseColor("#8E8E8E"));
                time.setTextColor(Color.parseColor("#8E8E8E"));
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
