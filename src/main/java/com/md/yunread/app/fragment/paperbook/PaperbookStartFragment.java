/*
 * Builds the start page of the paper-book section: a hot-book grid and a new-book grid, each
 * filled from its own UserService request and bound to a fresh adapter. initView wires the views
 * and starts the first load. onResume reloads both lists and picks which of two layout blocks to
 * show from the reader's islibyunbook flag. Failed or empty loads show TipUtil overlays whose
 * retry button reruns the whole load. A tap on a grid item looks up its BookInfo in the list its
 * loader last stored and opens the detail screen by record id.
 */
package com.md.yunread.app.fragment.paperbook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.activity.YunBookListActvity;
import com.md.yunread.app.adapter.BookListAdapter2;
import com.md.yunread.app.adapter.HotBookAdapter;
import com.md.yunread.app.fragment.BaseFragment;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.model.CallbackReturn;
import com.md.yunread.app.model.CollectBook;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.service.MyCallback;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.UserService;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;
import com.md.yunread.app.widget.SeGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaperbookStartFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "PaperbookStartFragment";

    private TextView newmore_tv;
    private TextView hotmore_tv;
    private SeGridView hotBook_gv;
    private SeGridView newBook_gv;
    private HotBookAdapter adapter2;
    private BookListAdapter2 adapter;
    /**
     * New-book list stored by getNewbookResult and indexed by taps on the new-book grid; it is
     * null until a load returns at least one doc.
     */
    private List<BookInfo> booksParam;
    /**
     * Hot-book list stored by getHotbookResult and indexed by taps on the hot-book grid.
     */
    private List<BookInfo> Param;
    /**
     * linear_gd1 and linear_gd2 are shown one at a time by getIsLibYun.
     */
    private LinearLayout linear_gd1;
    private LinearLayout linear_gd2;
    /**
     * A value of 1 marks the first page: both loaders show and hide the loading tip only when
     * firstResult equals 1. The hot-book request also sends this value as its start index.
     */
    private Integer firstResult = 1;// 首次记录索引
    /**
     * Page size sent with both list requests.
     */
    private Integer maxResults = 9;// 第一次加载每页图书数目

    @Override
    public String getFragmentName() {
        return "PaperbookStartFragment";
    }

    private Context mContext;
    private Activity mActivity;
    private UserService userService = new UserService();//用户有关接口服务类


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
        View view = inflater.inflate(R.layout.startfragment, container, false);
        return view;
    }

    @Override//fragment生命周期：在onCreateView()之后回调
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs after the layout is inflated. The two grids are made non-focusable. The hot grid gets
     * getListClickListeners, which reads Param, and the new grid gets getListClickListener, which
     * reads booksParam. The two method names differ by one letter, so swapping them would break
     * the mapping from taps to lists.
     */
    private void initView(View view) {
        newmore_tv = (TextView) view.findViewById(R.id.newmore_tv);
        hotmore_tv = (TextView) view.findViewById(R.id.hotmore_tv);
        hotBook_gv = (SeGridView) view.findViewById(R.id.hotBook_gv);
        newBook_gv = (SeGridView) view.findViewById(R.id.newBook_gv);
        linear_gd1 = (LinearLayout) view.findViewById(R.id.linear_gd1);
        linear_gd2 = (LinearLayout) view.findViewById(R.id.linear_gd2);
        hotBook_gv.setFocusable(false);
        newBook_gv.setFocusable(false);

        // onResume runs after onViewCreated, so on first display this load is started both here
        // and in onResume.
        getNewbookResultCallBack();//初始化获取数据
        hotBook_gv.setOnItemClickListener(getListClickListeners());
        newBook_gv.setOnItemClickListener(getListClickListener());
        hotmore_tv.setOnClickListener(this);
        newmore_tv.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads both lists and reapplies the layout choice each time the fragment resumes.
        getNewbookResultCallBack();//初始化获取数据
        getIsLibYun();
    }

    /**
     * A flag of 1 shows linear_gd2 and hides linear_gd1, and 0 does the reverse. Any other value
     * leaves both blocks as they are.
     */
    private void getIsLibYun() {
        int flag = Reader.getInstance(mActivity).getIslibyunbook();
        if (flag == 1) {
            linear_gd1.setVisibility(View.GONE);
            linear_gd2.setVisibility(View.VISIBLE);
        } else if (flag == 0) {
            linear_gd1.setVisibility(View.VISIBLE);
            linear_gd2.setVisibility(View.GONE);
        }
    }

    /**
     * 获取图书数据后回调接口
     */
    public void getNewbookResultCallBack() {

        // With no network, a toast and a no-network tip with a retry button are shown, and neither
        // request is sent.
        if (!Tools.getNetState(mActivity)) {
            Tools.showNoNetToast(mActivity);
            TipUtil.ShowNoNet(mActivity, getView(), getTryAgainListener());
        } else {
            //获取热门列表
            final MyCallback<CollectBook> callback = new MyCallback<CollectBook>() {
                @Override
                public void onCallback(CallbackReturn<CollectBook> callbackReturn) {
                    // Maps result codes to overlays: 200 hides the tips, 401 shows the no-return
                    // tip, 402 the empty-book tip and 403 the exception tip. Other codes, such as
                    // the 300 the hot loader sets on success, change nothing here.
                    if (callbackReturn.getCode() == 200) {
                        //hide all tip layout
                        TipUtil.hideTipLayout(getView());
                    } else if (callbackReturn.getCode() == 401) {
                        TipUtil.ShowNoReturn(mActivity, getView(), getTryAgainListener());
                    } else if (callbackReturn.getCode() == 402) {
                        TipUtil.ShowEmptyBook(mActivity, getView(), "暂无新书！");
                    } else if (callbackReturn.getCode() == 403) {
                        TipUtil.ShowExceptionTip(mActivity, getView(), getTryAgainListener());
                    }
                }
            };
            // The callback named callback goes to the hot-book loader, and callbackhot goes to the
            // new-book loader.
            getHotbookResult(firstResult, maxResults, false, callback);
            MyCallback<CollectBook> callbackhot = new MyCallback<CollectBook>() {
                @Override
                public void onCallback(CallbackReturn<CollectBook> callbackReturn) {
                    if (callbackReturn.getCode() == 200) {
                        //hide all tip layout
                        TipUtil.hideTipLayout(getView());
                    } else if (callbackReturn.getCode() == 401) {
                        TipUtil.ShowNoReturn(mActivity, getView(), getTryAgainListener());
                    } else if (callbackReturn.getCode() == 402) {
                        TipUtil.ShowEmptyBook(mActivity, getView(), "暂无新书！");
                    } else if (callbackReturn.getCode() == 403) {
                        TipUtil.ShowExceptionTip(mActivity, getView(), getTryAgainListener());
                    }
                }
            };
            //获取新书列表
            getNewbookResult(firstResult, maxResults, false, callbackhot);
        }

    }

    /**
     * A retry reruns the network check and both loads.
     */
    private View.OnClickListener getTryAgainListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewbookResultCallBack();
            }
        };
    }

    /**
     * firstResult only controls the loading tip; the request itself sends the library id, upflag
     * 1, maxresult and three empty strings.
     */
    public void getNewbookResult(final int firstResult, final int maxresult, boolean loadOld, final MyCallback callback) {
        if (firstResult == 1) {
            TipUtil.ShowloadingTip(mActivity, getView());
        }
        // The reader's library id picks which library's list is requested.
        int lib = Reader.getInstance(mActivity).getLibraryid();
        int upflag = 1;
        userService.getYtgYunBookList(mActivity, lib, upflag, maxresult, "", "", "", new NetCallback() {
            @Override
            public void onCallback(String result) {
                final CallbackReturn<CollectBook> callbackReturn = new CallbackReturn<CollectBook>();
                if (firstResult == 1) {
                    TipUtil.hideTipLayout(getView());
                }
                // An empty response sets code 401 with an empty-data message.
                if (result.isEmpty()) {
                    callbackReturn.setCode(401);
                    callbackReturn.setMsg("返回数据为空！");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int totalnum = jsonObject.getInt("total");
                        // A total of 0 sets 401, but parsing still continues if "docs" is present.
                        if (totalnum == 0) {
                            callbackReturn.setCode(401);
                            callbackReturn.setMsg("返回数据为空！");
                        }
                        if (jsonObject.has("docs")) {
                            final String book = jsonObject.getString("docs");
                            JSONArray jsonArray = new JSONArray(book);
                            List<BookInfo> books = new ArrayList<>();

                            //判断 jsonArray 是否为空
                            if (jsonArray.length() != 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    BookInfo params = new BookInfo();
                                    JSONObject one = jsonArray.getJSONObject(i);
                                    int redid = one.getInt("id");
                                    params.setRecordid(redid);

                                    // In this response each doc's fields are nested under "list",
                                    // a JSON string that is parsed again; the hot-book response
                                    // keeps the same fields at the top level of each doc.
                                    String list = one.getString("list");
                                    JSONObject json = new JSONObject(list);

                                    // A blank AUTHOR is shown as "暂无". A missing AUTHOR,
                                    // BOOKTITLE, PICFILE or BOOKPRICE key throws a JSONException,
                                    // which sets code 403.
                                    if(json.getString("AUTHOR").equals("")){
                                        params.setAuthor("暂无");
                                    }else {
                                        params.setAuthor(json.getString("AUTHOR"));
                                    }

                                    params.setBookTitle(json.getString("BOOKTITLE"));
                                    params.setPicfile(json.getString("PICFILE"));
                                    params.setBookprice(json.getString("BOOKPRICE"));

                                    // PUBLISH is optional and defaults to an empty string.
                                    if (json.has("PUBLISH")) {
                                        params.setPublish(json.getString("PUBLISH"));
                                    } else {
                                        params.setPublish("");
                                    }
                                    books.add(params);
                                }
                                // booksParam is replaced together with the adapter, so the click
                                // handler indexes the same list the grid shows.
                                booksParam = books;
                                adapter = new BookListAdapter2(booksParam, mActivity);
                                newBook_gv.setAdapter(adapter);
                            }

                        }

                    } catch (JSONException e) {
                        // Because booksParam is assigned only after the loop finishes, a parse
                        // error part-way through discards the books already parsed.
                        callbackReturn.setCode(403);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Unlike the new-book loader, this one sends firstResult to the server as the start index and
     * reports its outcome to the callback.
     */
    public void getHotbookResult(final int firstResult, final int maxresult, boolean loadOld, final MyCallback callback) {
        if (firstResult == 1) {
            TipUtil.ShowloadingTip(mActivity, getView());
        }
        int lib = Reader.getInstance(mActivity).getLibraryid();
        userService.getYtgHotBookList(mActivity, lib, firstResult, maxresult, new NetCallback() {
            @Override
            public void onCallback(String result) {
                final CallbackReturn<CollectBook> callbackReturn = new CallbackReturn<CollectBook>();

                if (firstResult == 1) {
                    TipUtil.hideTipLayout(getView());
                }
                if (result.isEmpty()) {
                    callbackReturn.setCode(401);
                    callbackReturn.setMsg("返回数据为空！");

                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int totalnum = jsonObject.getInt("total");
                        // A total of 0 sets 402 with the "暂无新书！" message, and no docs are read.
                        if (totalnum == 0) {
                            callbackReturn.setCode(402);
                            callbackReturn.setMsg("暂无新书！");
                        }
                        // For example, a total of 12 with nine docs builds nine BookInfo entries
                        // in response order and then sets code 300.
                        if (totalnum > 0) {
                            if (jsonObject.has("docs")) {
                                final String book = jsonObject.getString("docs");
                                JSONArray jsonArray = new JSONArray(book);
                                List<BookInfo> books = new ArrayList<>();

                                //判断 jsonArray 是否为空
                                if (jsonArray.length() != 0) {
                                    // AUTHOR is taken as given here, with no blank-to-"暂无"
                                    // substitution. BOOKPRICE is not read.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        BookInfo params = new BookInfo();
                                        JSONObject one = jsonArray.getJSONObject(i);
                                        int redid = one.getInt("id");
                                        params.setRecordid(redid);
                                        params.setAuthor(one.getString("AUTHOR"));
                                        params.setBookTitle(one.getString("BOOKTITLE"));
                                        params.setPicfile(one.getString("PICFILE"));
                                        if (one.has("PUBLISH")) {
                                            params.setPublish(one.getString("PUBLISH"));
                                        } else {
                                            params.setPublish("");
                                        }
                                        books.add(params);
                                    }
                                }

                                // Param and the adapter are replaced even when the docs array is
                                // empty, which clears the hot grid.
                                Param = books;
                                adapter2 = new HotBookAdapter(Param, mActivity);
                                hotBook_gv.setAdapter(adapter2);
                            }

                            // Code 300 is set whenever total is above 0, even without "docs". The
                            // callback has no branch for 300, so the loader's own hideTipLayout
                            // call is what clears the loading tip.
                            callbackReturn.setCode(300);

                        }

                    } catch (JSONException e) {
                        callbackReturn.setCode(403);
                        e.printStackTrace();
                    }
                }
                // Reached after an empty response, after any total, and after a JSONException, so
                // the callback hears about each of these outcomes.
                callback.onCallback(callbackReturn);

            }
        });
    }

    /**
     * 新书列表点击事件
     */
    AdapterView.OnItemClickListener getListClickListener() {
        return new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Tools.checkNet(mActivity)) {
                    BookInfo bookInfo = booksParam.get((int) id);
                    Tools.gotoPaperbookInfo(mActivity, bookInfo.getRecordid());
                }
            }
        };
    }

    /**
     * 热门图书点击事件
     */
    AdapterView.OnItemClickListener getListClickListeners() {
        return new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Tools.checkNet(mActivity)) {
                    BookInfo bookInfo = Param.get((int) id);
                    Tools.gotoPaperbookInfo(mActivity, bookInfo.getRecordid());
                }
            }
        };
    }


    @Override
    public void onClick(View v) {
        // newmore_tv opens the screen reached through gotoHotActivity, and hotmore_tv opens
        // YunBookListActvity with an empty string argument.
        switch (v.getId()) {
            case R.id.newmore_tv:
                Tools.gotoHotActivity(mActivity, true);
                break;
            case R.id.hotmore_tv:
                Tools.PTgotoActivity(mActivity, YunBookListActvity.class, "", true);
                break;
            default:
                break;
        }
    }


}
