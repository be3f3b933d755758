/*
 * Builds the personal home screen: it inflates a layout, sends every clickable row to one click
 * handler, and on each resume fills the header from the Reader singleton and a remote user-info
 * call. onAttach stores the Activity first, because view setup, data loading and navigation all
 * use it. onViewCreated then finds the views and wires their listeners. onResume fills those
 * views, and Android calls it after onViewCreated, so views exist before they are filled. A
 * version check started during view setup shows an update hint, and a hidden row toggles the base
 * URL between two network types.
 */
package com.md.yunread.app.fragment.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.activity.CaiyunMyborgou;
import com.md.yunread.app.activity.CyAccountnum;
import com.md.yunread.app.activity.LoginActivity;
import com.md.yunread.app.activity.MyAccountActivity;
import com.md.yunread.app.activity.MyBorrowedActivity;
import com.md.yunread.app.activity.MyRecommendActivity;
import com.md.yunread.app.activity.SettingActivity;
import com.md.yunread.app.activity.ShopcarActivity;
import com.md.yunread.app.activity.YydMyBookShelfActivity;
import com.md.yunread.app.constant.Constants;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.fragment.BaseFragment;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.model.UserInfo;
import com.md.yunread.app.service.BookService;
import com.md.yunread.app.service.ConfirmDialogCallback;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.UserCall;
import com.md.yunread.app.service.UserService;
import com.md.yunread.app.util.ImageUtil;
import com.md.yunread.app.util.MyLog;
import com.md.yunread.app.util.Tools;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
@SuppressLint("NewApi")
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "HomeFragment";

    private ImageView heckUpdateVersionCodeHintImageView;


    /**
     * Set in onAttach to the same Activity as mActivity; both stay null until the fragment is
     * attached.
     */
    private Context context;
    /**
     * Holds the last non-null UserInfo returned by getRuleJson; initDateToView reads its rank and
     * borrow counts, so it must be filled before that method runs.
     */
    private UserInfo Info = new UserInfo();
    private LinearLayout login_pd;

    private RelativeLayout my_listred;
    private RelativeLayout  myAccountLayout;
    private RelativeLayout myBorrowedLayout;
    private RelativeLayout settingLayout;
    private RelativeLayout my_bookstore;
    private RelativeLayout myOrdersLayout;
    private RelativeLayout my_shop_car;
    private RelativeLayout my_recommend_layout;
    private TextView test;
    private ImageView settingImageView;
    private TextView updatenewtake;
    private Activity mActivity;
    private RelativeLayout test_viewLayout;

    private TextView level_user;
    private TextView school_namess;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    private ImageView homeSchoolBgImg;

    private ImageView imageView;
    private TextView schoolNameTv;
    private TextView mNicknameTv;
    /**
     * The server's version number from the last successful update check, compared against the
     * installed version code.
     */
    private int versionCode;
    private View view_shus;

    static String what;

    private BookService bookService;

    /**
     * Creates the BookService on first use and reuses that instance on every later resume.
     */
    private BookService getBookService() {
        if (bookService == null) {
            bookService = new BookService();
        }
        return bookService;
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Captured here because initViews, initDate and onClick all use mActivity or context; any
        // of them running before attach would hit null.
        mActivity = activity;
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before initEvents, because initEvents sets listeners on the fields
        // that initViews assigns.
        initViews(view);
        initEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.yyd_fragment_home, container,
                false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initViews(View view) {
        login_pd = (LinearLayout) view.findViewById(R.id.login_pd);
        schoolNameTv = (TextView) view.findViewById(R.id.school_name);
        imageView = (ImageView) view.findViewById(R.id.headImg);
        mNicknameTv = (TextView) view.findViewById(R.id.nickname);
        // 我的购物车
        my_shop_car = (RelativeLayout) view.findViewById(R.id.my_shop_car);
        // 预约借阅-运单
        myBorrowedLayout = (RelativeLayout) view.findViewById(R.id.my_borrowed_layout);
        // 我的帐户
        myAccountLayout = (RelativeLayout) view.findViewById(R.id.my_account_layout);
        settingLayout = (RelativeLayout) view.findViewById(R.id.setting_layout);
        my_bookstore = (RelativeLayout) view.findViewById(R.id.my_bookstore);
        myOrdersLayout = (RelativeLayout) view.findViewById(R.id.my_borrowed_orders);
        my_recommend_layout = (RelativeLayout) view.findViewById(R.id.my_recommend_layout);
        view_shus = view.findViewById(R.id.view_shu);
        heckUpdateVersionCodeHintImageView = (ImageView) view.findViewById(R.id.heckUpdateVersionCodeHintImageView);

        updatenewtake = (TextView) view.findViewById(R.id.updatenewtake);
        //云阅・注册等级
        level_user = (TextView) view.findViewById(R.id.level_user);
        //可借购数量
        school_namess = (TextView) view.findViewById(R.id.school_namess);
        //星星
        star1 = (ImageView) view.findViewById(R.id.star1);
        star2 = (ImageView) view.findViewById(R.id.star2);
        star3 = (ImageView) view.findViewById(R.id.star3);
        star4 = (ImageView) view.findViewById(R.id.star4);
        star5 = (ImageView) view.findViewById(R.id.star5);
        test_viewLayout = (RelativeLayout) view.findViewById(R.id.test_);
        test = (TextView) view.findViewById(R.id.txt_test);

        // Runs each time the view is created. For example, installed version 12 and server
        // versionNO 13 shows the update hint, while an installed version of 13 or higher hides it.
        // A non-zero returnflag or malformed JSON is only logged, so the hint keeps its layout
        // visibility.
        new UserService().versionUpdate(mActivity, new NetCallback() {
            @Override
            public void onCallback(String msg) {
                // An empty response is only logged and no JSON parse is attempted.
                if (msg.isEmpty()) {
                    MyLog.e("SettingActivity", "检测更新接口返回为空");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        int flag = jsonObject.getInt("returnflag");
                        if (flag == 0) {
                            versionCode = jsonObject.getInt("versionNO");
                            int nowVersionCode = Tools.getVersionCode(mActivity);
                            if (nowVersionCode < versionCode) {
                                updatenewtake.setVisibility(View.VISIBLE);
                            } else {
                                updatenewtake.setVisibility(View.GONE);
                            }
                        } else {
                            MyLog.e("SettingActivity", "检测更新失败！");
                        }
                    } catch (JSONException e) {
                        MyLog.e("SettingActivity", "检测更新异常");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Every view registered here is routed to onClick, which dispatches on the view id. The avatar
     * has no case there, so its clicks reach default and do nothing.
     */
    private void initEvents() {
        imageView.setOnClickListener(this);
        // 我的帐户
        myAccountLayout.setOnClickListener(this);
        my_shop_car.setOnClickListener(this);
        // 预约借阅-运单
        myBorrowedLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        //我的书架
        my_bookstore.setOnClickListener(this);
        //预约借阅-订单
        myOrdersLayout.setOnClickListener(this);
        login_pd.setOnClickListener(this);
        test_viewLayout.setOnClickListener(this);
        my_recommend_layout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume lets the header reflect a login, a binding or a settings
        // change made in another screen. initTest then relabels the network row to match the base
        // URL in use.
        initDate();
        initTest();
    }

    private void initTest() {
        // Only one fixed URL counts as external, and any other base URL is labelled internal.
        if (URLConstants.getUrl(context).equals("http://www.portal.example")) {
            test.setText("外网");
        } else {
            test.setText("内网");
        }
    }

    /**
     * Picks the avatar source and the header texts from the login and binding state. With a token,
     * it uses the saved head image file or the default head drawable; without one, the homeimg
     * drawable stays. Either choice is rounded before display.
     */
    private void initDate() {
        Reader reader = Reader.getInstance(getActivity());
        BitmapFactory.decodeResource(getResources(), R.drawable.def_school);
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.homeimg);
        // 已登录时读取本地头像，没有则用默认
        if (reader.checkToken()) {
            // 读取成员馆图片
            String localLibraryImg = reader.getLocalLibraryImg();
            if (localLibraryImg != null && !localLibraryImg.isEmpty()) {
                // The full path is the app's image save directory joined directly to the stored
                // file name.
                String fileDirurl = Tools.getImageSavePhonePath(getActivity()) + localLibraryImg;
                ImageUtil.getBitmapBySdCard(getActivity(), fileDirurl);
            }
            // 设置头像
            String localheadimg = reader.getLocalheadimg();
            if (!localheadimg.isEmpty()) {
                    String fileDirurl = Tools.getImageSavePhonePath(getActivity()) + localheadimg;
                    bitmap1 = ImageUtil.getBitmapBySdCard(getActivity(), fileDirurl);
            } else {
                bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.def_headimg);
            }

            if (!reader.getNickname().isEmpty()) {
                reader.getNickname();
            }

            String libraryname = reader.getLibraryname();
            // The bind prompt needs three things: a stored library name, the static bindSchool
            // flag still false, and an unbound reader.
            if (!libraryname.isEmpty() && !Constants.AppConfig.bindSchool) {
                if (!Reader.getInstance(mActivity).checkBind()) {
                    Tools.showConfirmDialog(getActivity(),
                            "绑定成员馆后可享受更多服务,是否立即绑定?", getString(R.string.dialogCancelBotton),
                            getString(R.string.dialogOKBotton), new ConfirmDialogCallback() {
                                @Override
                                public void onLeftCallback() {
                                    // Cancel sets the flag, so later resumes in this process skip
                                    // the prompt.
                                    Constants.AppConfig.bindSchool = true;
                                }

                                @Override
                                public void onRightCallback() {
                                    // Confirm opens the binding screen but leaves the flag false,
                                    // so the prompt comes back on the next resume if the reader is
                                    // still unbound.
                                    Tools.gotoActivity(getActivity(), CyAccountnum.class);
                                }
                            });
                }
            }
        }
        // The round crop is applied to whichever bitmap the branches above chose, including the
        // drawable used when nobody is logged in.
        Bitmap b = ImageUtil.toRoundBitmap(bitmap1);
        imageView.setImageBitmap(b);

        // 设置昵称
        mNicknameTv.setText(Reader.getInstance(mActivity).getNickname());

        // 设置学校名称
        if (Reader.getInstance(mActivity).getLibraryid() != 0 && Reader.getInstance(mActivity).getLibraryid() != 10) {
            schoolNameTv.setText(Reader.getInstance(mActivity).getLibraryname());
        }
        if (reader.checkToken()) {

            // getRuleJson answers asynchronously. The unbound branch below therefore sets the
            // views at once, and the callback can later set them again.
            getRuleJson();
            if (!reader.checkBind()) {
                level_user.setVisibility(View.GONE);
                initUserscore(0);
                schoolNameTv.setText("未绑定成员馆");
                school_namess.setVisibility(View.GONE);
            }
        } else {
            // Logged out, the rank line becomes a black login prompt, and rank 0 hides all five
            // stars.
            level_user.setVisibility(View.VISIBLE);
            level_user.setTextColor(Color.parseColor("#000000"));
            level_user.setText("点击登录/注册");
            initUserscore(0);
            schoolNameTv.setText("1秒登录，专享个性服务");
        }

        MyLog.e("asdasdasdas", Reader.getInstance(context).getIsrecommend() + "");
        // The recommend row is visible only when isrecommend equals 1 exactly; any other value
        // hides it.
        if (Reader.getInstance(context).getIsrecommend() == 1) {
            //推荐成员馆显示
            my_recommend_layout.setVisibility(View.VISIBLE);
        } else {
            my_recommend_layout.setVisibility(View.GONE);
        }

        // 仅指定测试帐号显示内外网切换
        if (Reader.getInstance(context).getUsername().equals("13800000001") || Reader.getInstance(context).getUsername().equals("13800000002")) {
            test_viewLayout.setVisibility(View.VISIBLE);
        } else {
            test_viewLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 取得用户诚信等级和可借购数
     */
    private void getRuleJson() {
        // Fills Info from the server and shows the rank and remaining count only when isyunread is
        // non-zero and the reader is bound. Otherwise both lines are hidden and the stars cleared.
        // A null result leaves every view unchanged.
        getBookService().getCYUserInfo(context, new UserCall() {
            @Override
            public void onCallback(UserInfo userInfo) {
                if (userInfo != null) {
                    Info = userInfo;
                    if (Reader.getInstance(context).getIsyunread() != 0 && Reader.getInstance(context).checkBind()) {
                        initDateToView();
                    } else {
                        level_user.setVisibility(View.GONE);
                        initUserscore(0);
                        school_namess.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Shows the rank stars and the remaining quota. For example, maxborrow 10 and borrow 3 give
     * "还可借购数:7"; a negative difference would be shown as is.
     */
    private void initDateToView() {
        level_user.setVisibility(View.VISIBLE);
        level_user.setTextColor(Color.parseColor("#999999"));
        level_user.setText("诚信等级:");
        initUserscore(Info.getRank());
        school_namess.setVisibility(View.VISIBLE);
        int bor = Info.getMaxborrow() - Info.getBorrow();
        school_namess.setText("还可借购数:" + bor);
    }


    /**
     * Ranks 1 to 5 make that many leading stars visible, counting from star1. Each such branch
     * only sets stars to VISIBLE, so for rank 3, stars 4 and 5 keep their earlier visibility. Any
     * other value, including 0 or a negative number, hides all five.
     */
    private void initUserscore(int rank) {
        if (rank == 1) {
            star1.setVisibility(View.VISIBLE);
        } else if (rank == 2) {
            star1.setVisibility(View.VISIBLE);
            star2.setVisibility(View.VISIBLE);
        } else if (rank == 3) {
            star1.setVisibility(View.VISIBLE);
            star2.setVisibility(View.VISIBLE);
            star3.setVisibility(View.VISIBLE);
        } else if (rank == 4) {
            star1.setVisibility(View.VISIBLE);
            star2.setVisibility(View.VISIBLE);
            star3.setVisibility(View.VISIBLE);
            star4.setVisibility(View.VISIBLE);
        } else if (rank == 5) {
            star1.setVisibility(View.VISIBLE);
            star2.setVisibility(View.VISIBLE);
            star3.setVisibility(View.VISIBLE);
            star4.setVisibility(View.VISIBLE);
            star5.setVisibility(View.VISIBLE);
        } else {
            star1.setVisibility(View.GONE);
            star2.setVisibility(View.GONE);
            star3.setVisibility(View.GONE);
            star4.setVisibility(View.GONE);
            star5.setVisibility(View.GONE);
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
    public String getFragmentName() {
        return "HomeFragment";
    }

    @Override
    public void onClick(View v) {
        // Each case opens the Activity for the clicked row's id. Unmatched ids fall to default and
        // do nothing.
        switch (v.getId()) {
            case R.id.my_account_layout:
                Tools.gotoActivity(mActivity, MyAccountActivity.class, true, true);
                break;
            case R.id.my_recommend_layout:
                Tools.gotoActivity(mActivity, MyRecommendActivity.class, true, true);
                break;
            case R.id.my_borrowed_layout:
                Tools.gotoActivity(mActivity, MyBorrowedActivity.class, true, true);
                break;
            case R.id.my_borrowed_orders:
                Tools.gotoActivity(mActivity, CaiyunMyborgou.class, true, true);

                break;
            case R.id.setting_layout:
                Tools.gotoActivity(mActivity, SettingActivity.class, true);
                break;
            case R.id.login_pd:
                Tools.gotoActivity(mActivity, MyAccountActivity.class, true, true);
                break;
            case R.id.my_shop_car:
                // The cart is gated in order: no token opens login, a token without a binding
                // opens the binding screen, and only a logged-in, bound reader reaches the cart.
                if (!Reader.getInstance(mActivity).checkToken()) {
                    Tools.gotoActivity(mActivity, LoginActivity.class, true);
                } else if(!Reader.getInstance(mActivity).checkBind()) {
                    Tools.gotoActivity(mActivity, CyAccountnum.class, true);
                } else {
                    Tools.gotoActivity(mActivity, ShopcarActivity.class, true);
                }
                break;
            case R.id.my_bookstore:
                Tools.gotoActivity(mActivity, YydMyBookShelfActivity.class, true, true);
                break;
            case R.id.test_:
                // The network toggle is reachable only through the row that initDate shows for the
                // two fixed accounts.
                switchs();
                break;
            default:
                break;
        }
    }

    /**
     * Flips the network type based on the current base URL. If the external URL is active, it
     * stores type 1 and labels the row internal; otherwise it stores type 0 and labels it
     * external. The text set here holds until initTest relabels the row on the next resume.
     */
    private void switchs() {
        if (URLConstants.getUrl(context).equals("http://www.portal.example")) {
            test.setText("内网");
            Tools.showToast(context, "现在是内网");
            URLConstants.setType(context, 1);
        } else {
            test.setText("外网网");
            Tools.showToast(context, "现在是外网");
            URLConstants.setType(context, 0);
        }
    }

    /**
     * Posts the library id to the flag endpoint under the current base URL. A "result" key in the
     * reply shows the orders row and its divider, and its absence hides both. An empty reply or
     * malformed JSON leaves their visibility unchanged.
     */
    public void isYUN(int libid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("libid", String.valueOf(libid));

        String url = URLConstants.getUrl(mActivity) + URLConstants.CY_flagYydAction;

        new NetBaseService(url, params, new NetCallback() {
            @Override
            public void onCallback(String msg) {
                // An empty reply skips parsing, so the orders row and divider keep their current
                // visibility.
                if (!msg.isEmpty()) {
                    try {
                        JSONObject json = new JSONObject(msg);
                        if (json.has("result")) {
                            myOrdersLayout.setVisibility(View.VISIBLE);
                            view_shus.setVisibility(View.VISIBLE);
                        } else {
                            myOrdersLayout.setVisibility(View.GONE);
                            view_shus.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).post();
    }
}
