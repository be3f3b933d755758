/*
 * Shows e-book categories in a grid. The category list is requested once the view exists, parsed
 * from the server's JSON into EbookSortInfo entries and handed to a new EbookSortAdapter. Each
 * request first checks connectivity and swaps the tip layout over the fragment's view (loading, no
 * network, no data, error), with retry listeners that rerun the same request. Tapping a cell reads
 * its category back from the cell's view tag and opens SortBookListActivity with it.
 */
package com.md.yunread.app.fragment.ebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.md.yunread.app.R;
import com.md.yunread.app.activity.SortBookListActivity;
import com.md.yunread.app.adapter.EbookSortAdapter;
import com.md.yunread.app.fragment.BaseFragment;
import com.md.yunread.app.model.EbookSortInfo;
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
public class EbookCategoryTabFragment extends BaseFragment {

    private static final String TAG = "EbookTabHotBookFragment";

    private UserService userService = new UserService();

    /**
     * Backing list for the grid; a parse that finds entries refills it in place, and every
     * callback passes it to a new adapter.
     */
    private List<EbookSortInfo> eBookSortParams = new ArrayList<EbookSortInfo>();

    private GridView ebookSortGV;

    private EbookSortAdapter ebookSortAdapter;

    /**
     * Set in onAttach; every tip, network check and toast here uses it, so requests must run after
     * attachment.
     */
    private Activity mActivity;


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
        View view = inflater.inflate(R.layout.fragment_ebook_tab_category, container, false);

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


    /**
     * Retry handler for the no-network, no-return and error tips: a click calls
     * Tools.showNoNetToast and then reruns the category request, which checks connectivity again
     * itself.
     */
    private View.OnClickListener getTryAgainListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.showNoNetToast(mActivity);
                // 实现重新加载代码
                getEbookSortResult();
            }

        };

    }


    /**
     * Runs from onViewCreated, so getView() already returns the inflated layout that the tips draw
     * into when the first request starts.
     */
    private void initViews(View view) {
        ebookSortGV = (GridView) view.findViewById(R.id.ebook_SortGV);
        getEbookSortResult();

        ebookSortGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                // Taps do nothing while Tools.checkNet reports no network.
                if (Tools.checkNet(mActivity)) {
                    try {
                        // The category comes from the tapped cell's holder, not from
                        // eBookSortParams by position; a missing or foreign tag throws into the
                        // catch below, so the tap only prints a trace.
                        EbookSortAdapter.EBookSortHolder holder = (EbookSortAdapter.EBookSortHolder) arg1.getTag();
                        EbookSortInfo booksinfo = holder.data;
                        // Marks the pick as a top-level category with sort type 1 before it is
                        // serialized under "BookSort" for SortBookListActivity.
                        booksinfo.setIsChildSort(false);
                        booksinfo.setsortType(1);
                        Bundle data = new Bundle();
                        data.putSerializable("BookSort", booksinfo);
                        Intent intent = new Intent(getActivity(), SortBookListActivity.class);
                        intent.putExtras(data);
                        startActivity(intent);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }
        });

    }


    private void initDisplay() {

    }


    @Override
    public String getFragmentName() {
        return TAG;
    }


    /**
     * Without network this shows the no-network tip with a retry and returns before any request;
     * otherwise the loading tip stays up until the callback hides it.
     */
    public void getEbookSortResult() {


        if (!Tools.getNetState(mActivity)) {
            TipUtil.ShowNoNet(mActivity, getView(), getTryAgainListener());
            return;
        }
        TipUtil.ShowloadingTip(mActivity, getView());
        userService.getEbookSort(new NetCallback() {

            @Override
            public void onCallback(String result) {
                TipUtil.hideTipLayout(getView());

                // An empty body shows the no-return tip with a retry; the grid is still rebuilt
                // below from whatever the list holds.
                if (result.isEmpty()) {
                    TipUtil.ShowNoReturn(mActivity, getView(), getTryAgainListener());
                } else {

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only returnflag 0 is parsed; any other value shows the error tip with a
                        // retry.
                        int flag = jsonObject.getInt("returnflag");
                        if (flag == 0) {
                            TipUtil.hideTipLayout(getView());
                            String json1 = jsonObject.getString("tagtb");
                            JSONArray jsonArray1 = new JSONArray(json1);
                            // The list is cleared only when tagtb has entries; an empty array
                            // shows the no-categories tip and leaves the earlier contents in
                            // place.
                            if (jsonArray1.length() != 0) {// 不为空执行解析操作
                                eBookSortParams.clear();
                                for (int i = 0; i < jsonArray1.length(); i++) {

                                    EbookSortInfo param = new EbookSortInfo();
                                    JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                                    // parent holds a JSON object encoded as a string, so it is
                                    // parsed again; an empty string still adds an EbookSortInfo
                                    // with no tag id or names set.
                                    String json2 = jsonObject1.getString("parent");
                                    if (json2.length() != 0) {
                                        JSONObject jsonObject2 = new JSONObject(json2);
                                        int tagID = jsonObject2.getInt("tagid");
                                        String parentName = jsonObject2.getString("keyword");// 父节点名称
                                        param.setTagID(tagID);
                                        param.setParentSortName(parentName.replace(",", ""));
                                        // 解析子节点json
                                        String json3 = jsonObject2.getString("children");
                                        JSONArray jsonArray3 = new JSONArray(json3);
                                        // 子节点不为空
                                        if (jsonArray3.length() != 0) {
                                            String childrenName = "";
                                            for (int j = 0; j < jsonArray3.length(); j++) {
                                                JSONObject jsonObject3 = jsonArray3.getJSONObject(j);
                                                // Child keywords lose their commas and each is
                                                // followed by a slash: children "A" and "B,C" give
                                                // "A/BC/". With no children the child-name field
                                                // stays unset.
                                                childrenName += jsonObject3.getString("keyword").toString().replace(",", "") + "/";

                                            }
                                            param.setChildrenSortName(childrenName);

                                        }

                                    }
                                    // Entries are appended to the list, which is cleared before
                                    // each parse, so earlier calls leave no categories behind.
                                    eBookSortParams.add(param);
                                }
                            } else {
                                TipUtil.ShowTipMsg(mActivity, getView(), "暂无分类！");
                            }

                        } else {
                            TipUtil.ShowExceptionTip(mActivity, getView(), getTryAgainListener());
                        }


                    } catch (JSONException e) {
                        // Entries added before the failure are not removed and are still shown by
                        // the adapter below.
                        e.printStackTrace();
                        TipUtil.ShowExceptionTip(mActivity, getView(), getTryAgainListener());
                    }

                }
                // Runs after every outcome, so the grid always shows eBookSortParams as it stands.
                ebookSortAdapter = new EbookSortAdapter(eBookSortParams, getActivity());
                ebookSortGV.setAdapter(ebookSortAdapter);
            }
        });

    }


}
