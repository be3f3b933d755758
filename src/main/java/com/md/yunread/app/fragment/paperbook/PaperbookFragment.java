/*
 * Shows the paper-book section: a search icon, a shopping-cart button with a running price total,
 * and a pager holding one category page. onAttach stores the host activity, which every later
 * Reader lookup, service call and navigation uses. onViewCreated looks up the views, sets the
 * click handlers and builds the pager. onResume refreshes the total whenever the fragment returns
 * to the foreground. The total comes from summing the bookprice of each entry in the cart list
 * that UserService returns.
 */
package com.md.yunread.app.fragment.paperbook;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.activity.CyAccountnum;
import com.md.yunread.app.activity.LoginActivity;
import com.md.yunread.app.activity.ShopcarActivity;
import com.md.yunread.app.activity.YydSearchActivity;
import com.md.yunread.app.adapter.FragmentViewPagerAdapter;
import com.md.yunread.app.fragment.BaseFragment;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.UserService;
import com.md.yunread.app.util.Tools;
import com.md.yunread.app.widget.PaperbookTopTabWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaperbookFragment extends BaseFragment implements PaperbookTopTabWidget.OnPaperbookTabListener, View.OnClickListener {

    private static final String TAG = "PaperbookFragment";

    private PaperbookTopTabWidget topTabWidget;
    private ViewPager viewPager;
    private ImageView searchImgView;
    private RelativeLayout shopcar;
    private TextView price_all;

    /**
     * Set in onAttach and used as the context for all Reader, Tools and UserService calls, so
     * those calls must happen after attach.
     */
    private Activity mActivity;
    private UserService userService = new UserService();//用户有关接口服务类

    public static PaperbookFragment newInstance() {
        PaperbookFragment fragment = new PaperbookFragment();
        return fragment;
    }

    @Override
    public String getFragmentName() {
        return "PaperbookFragment";//TAG
    }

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
        View view = inflater.inflate(R.layout.fragment_paperbook, container, false);
        return view;
    }

    @Override//fragment生命周期：在onCreateView()之后回调
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Runs from onViewCreated, so the inflated layout already exists and each findViewById here
     * finds its view in it. The pager gets a single page, PaperbookCategoryTabFragment2. The
     * adapter is built with the fragment manager that hosts this fragment.
     */
    private void initViews(View view) {
        searchImgView = (ImageView) view.findViewById(R.id.paperbook_search_right_img);
        shopcar = (RelativeLayout) view.findViewById(R.id.shopcar);
        price_all = (TextView) view.findViewById(R.id.price_all);


        searchImgView.setOnClickListener(this);
        shopcar.setOnClickListener(this);

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new PaperbookCategoryTabFragment2());
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter (getFragmentManager(), viewPager, fragments);
        // Page changes drive the tab widget's indicator, the reverse of onTabSelected, which
        // drives the pager from a tab tap.
        adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
            @Override
            public void onExtraPageSelected(int i) {
                // 当页面切换时,改变topTabWidget滚动条的位置
                topTabWidget.setTabsDisplay(mActivity, i);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both the token and the binding check must pass before the cart is fetched. Otherwise the
        // label is reset to ￥0 so a total from an earlier session is not shown. Running this in
        // onResume picks up changes made in the cart screen when the user returns.
        if (Reader.getInstance(mActivity).checkToken() && Reader.getInstance(mActivity).checkBind()) {
            initPrice();
        } else {
            price_all.setText("￥0");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTabSelected(int index) {
        viewPager.setCurrentItem(index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shopcar:
                // Checks run in order: no token sends the user to login; a token without a binding
                // sends them to CyAccountnum; only when both pass does the cart screen open.
                if (!Reader.getInstance(mActivity).checkToken()) {
                    Tools.gotoActivity(mActivity, LoginActivity.class, true);
                } else {
                    if (!Reader.getInstance(mActivity).checkBind()) {
                        Tools.gotoActivity(mActivity, CyAccountnum.class, true);
                    } else {
                        Tools.gotoActivity(mActivity, ShopcarActivity.class, true);
                    }
                }
                break;
            case R.id.paperbook_search_right_img:
                Tools.gotoActivity(mActivity, YydSearchActivity.class, true);
                break;
            default:
                break;
        }
    }

    /**
     * The reader id is sent as a string. The label is updated inside the network callback, not
     * here.
     */
    private void initPrice() {
        String userid = String.valueOf(Reader.getInstance(mActivity).getReaderid());
        userService.getShopcarlist(mActivity, userid, new NetCallback() {
            @Override
            public void onCallback(String result) {
                // An empty response is only logged, so the label keeps whatever text it already
                // had.
                if (result.isEmpty()) {
                    Log.e(TAG, "购物车为空");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The cart entries sit under "borrowcartlist" as a JSON array, which is
                        // parsed from its string form.
                        final String shopcartList = jsonObject.getString("borrowcartlist");
                        JSONArray jsonArray = new JSONArray(shopcartList);
                        if(jsonArray.length()!=0){
                            // Prices are summed as ints. For example, entries with bookprice 25
                            // and 38 give price 63, and the label reads "￥63". An empty array
                            // shows ￥0.
                            int price=0;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject shopcart = jsonArray.getJSONObject(i);
                                int p=Integer.valueOf(shopcart.getInt("bookprice"));
                                price=price+p;
                            }
                            price_all.setText("￥"+price);
                        }else{
                            price_all.setText("￥0");
                        }


                    } catch (JSONException e) {
                        // On malformed JSON the label is left unchanged and the stack trace is
                        // printed.
                        e.printStackTrace();
                    }
                }
             }
        });
    }
}
