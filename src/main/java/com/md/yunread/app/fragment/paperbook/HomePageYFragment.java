/*
 * Shows the paper-book home screen: it inflates the layout, makes this fragment the click listener
 * for the tiles and header buttons, and hosts a PaperbookStartFragment in a child frame. Each time
 * the fragment resumes it refreshes three things. The cart total is fetched only when the reader
 * has both a token and a bound account. The category list is posted to the book-type endpoint. The
 * cloud book-list entries are shown or hidden by a reader flag. Category taps read CategoryList,
 * which each network reply replaces, and the refresh methods write into views that initViews looks
 * up in onViewCreated, before any onResume.
 */
package com.md.yunread.app.fragment.paperbook;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.activity.CyAccountnum;
import com.md.yunread.app.activity.LoginActivity;
import com.md.yunread.app.activity.ShopcarActivity;
import com.md.yunread.app.activity.TitleToSubjectActivity;
import com.md.yunread.app.activity.YunBookListActvity;
import com.md.yunread.app.activity.YydSearchActivity;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.fragment.BaseFragment;
import com.md.yunread.app.model.OrderTYpenNme;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.UserService;
import com.md.yunread.app.util.Tools;
import com.md.yunread.app.widget.CusViewPager;
import com.md.yunread.app.widget.PaperbookTopTabWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageYFragment extends BaseFragment implements
		PaperbookTopTabWidget.OnPaperbookTabListener, View.OnClickListener {
	private static final String TAG = "HomePageYFragment";
	private FragmentManager mFragmentManager;
	/**
	 * Position of the child fragment to show. initFragment resets it to 0, and showFragment
	 * handles only 0; any other value just shows an error toast.
	 */
	private int nowIndex = 0;
	private PaperbookTopTabWidget topTabWidget;
	private PaperbookStartFragment startFragment;
	private CusViewPager mViewPager;
	/**
	 * Set in onAttach and used as the context for Reader, the network services and every
	 * navigation call, so it is null before the fragment is attached.
	 */
	private Activity mActivity;
	private ImageView searchImgView;
	private LinearLayout hotTagTextView;// 热门推荐
	private LinearLayout xkflfTextView;// 特色推荐
	private LinearLayout ztflfTextView;// 主题推荐
	private LinearLayout ytgTetxtView;// 名家推荐
	private LinearLayout ShaoTV;// 美文推荐
	private LinearLayout DaTV;// 大家推荐
	private LinearLayout zxfTV;// 乐考推荐
	private LinearLayout asdTV;// 胸怀天下
	private ViewPager viewPager;
	private LinearLayout ll_layout_ver;
	private LinearLayout category_types;
	private LinearLayout ly_vp_info;
    /**
     * One instance per fragment, used only by initPrice to request the cart list.
     */
    private UserService userService = new UserService();

	/** 书库 */
	private LinearLayout sk_layout;
	/** 外国文学 */
	private LinearLayout wh_layout;
	/** 文学 */
	private LinearLayout wx_layout;
	/** 科学 */
	private LinearLayout kx_layout;
	/** 大众读物 */
	private LinearLayout dzz_layout;
	/** 其它 */
	private LinearLayout other_layout;
	/** 云端推荐书单 */
	private LinearLayout yun_sd_layout;
	// 云书单
	private RelativeLayout yunshu_dan;
	private RelativeLayout shopcar;
	/**
	 * Shows the cart total as "￥" followed by the integer sum, or "￥0" when the reader is not
	 * logged in and bound, or the cart list is empty.
	 */
	private TextView price_all;

	@Override
	public String getFragmentName() {
		return TAG;
	}

	public static HomePageYFragment newInstance() {
		HomePageYFragment f = new HomePageYFragment();
		return f;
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

	/** 在此初始化布局 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.homepage_layout, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The child manager keeps the start fragment inside this fragment's own view hierarchy,
		// and it must be set before initFragment uses it.
		mFragmentManager = getChildFragmentManager();
		initViews(view);
		initFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The cart is read only for a reader with both a token and a bound account. Otherwise the
		// label is reset to ￥0 rather than keeping an earlier total.
		if(Reader.getInstance(mActivity).checkToken()&&Reader.getInstance(mActivity).checkBind()){
            initPrice();
        }else{
            price_all.setText("￥0");
        }
		// Runs on every resume, so the category list is requested again and the cloud-list
		// visibility is re-read each time the fragment returns to the front.
		initDisplay();
	}
	private void initDisplay(){
		getSortID();
		setYunBookList();
	}
	/** 初始化布局控件 */
	private void initViews(View view) {
		// Each cast assumes the layout holds these ids with these view types. A missing id yields
		// null, and the setOnClickListener call that follows then throws a NullPointerException.
		searchImgView = (ImageView) view
				.findViewById(R.id.paperbook_search_right_img);
		shopcar = (RelativeLayout)view.findViewById(R.id.shopcar);
		price_all = (TextView) view.findViewById(R.id.price_all);
		yunshu_dan = (RelativeLayout) view.findViewById(R.id.yunshu_dan);
		yunshu_dan.setOnClickListener(this);
		searchImgView.setOnClickListener(this);
		shopcar.setOnClickListener(this);
		ll_layout_ver = (LinearLayout) view.findViewById(R.id.ll_layout_ver);
		category_types = (LinearLayout) view.findViewById(R.id.category_types);
		ly_vp_info = (LinearLayout) view.findViewById(R.id.ly_vp_info);
		hotTagTextView = (LinearLayout) view.findViewById(R.id.hottagTV);
		xkflfTextView = (LinearLayout) view.findViewById(R.id.xkflfTV);
		ztflfTextView = (LinearLayout) view.findViewById(R.id.ztflgTV);
		ytgTetxtView = (LinearLayout) view.findViewById(R.id.ytgTV);
		ShaoTV = (LinearLayout) view.findViewById(R.id.ShaoTV);
		DaTV = (LinearLayout) view.findViewById(R.id.DaTV);
		zxfTV = (LinearLayout) view.findViewById(R.id.zxfTV);
		asdTV = (LinearLayout) view.findViewById(R.id.asdTV);
		yun_sd_layout = (LinearLayout) view.findViewById(R.id.yun_sd_layout);
		hotTagTextView.setOnClickListener(this);
		xkflfTextView.setOnClickListener(this);
		ztflfTextView.setOnClickListener(this);
		ytgTetxtView.setOnClickListener(this);
		ShaoTV.setOnClickListener(this);
		DaTV.setOnClickListener(this);
		zxfTV.setOnClickListener(this);
		asdTV.setOnClickListener(this);
		sk_layout = (LinearLayout) view.findViewById(R.id.sk_layout);
		wh_layout = (LinearLayout) view.findViewById(R.id.wh_layout);
		wx_layout = (LinearLayout) view.findViewById(R.id.wx_layout);
		kx_layout = (LinearLayout) view.findViewById(R.id.kx_layout);
		dzz_layout = (LinearLayout) view.findViewById(R.id.dzz_layout);
		other_layout = (LinearLayout) view.findViewById(R.id.other_layout);
		sk_layout.setOnClickListener(this);
		wh_layout.setOnClickListener(this);
		wx_layout.setOnClickListener(this);
		kx_layout.setOnClickListener(this);
		dzz_layout.setOnClickListener(this);
		other_layout.setOnClickListener(this);
	}

	// TODO 判断是呈现云图还是展示云书单;
	private void setYunBookList() {
		// A flag of 1 shows both cloud book-list entries and 0 hides both. Any other value leaves
		// their visibility as it was.
		int flag = Reader.getInstance(mActivity).getIslibyunbook();
		if (flag == 1) {
			yun_sd_layout.setVisibility(View.VISIBLE);
			yunshu_dan.setVisibility(View.VISIBLE);
		} else if (flag == 0) {
			yun_sd_layout.setVisibility(View.GONE);
			yunshu_dan.setVisibility(View.GONE);
		}
		// 点击进去云端推荐书单
		yun_sd_layout.setOnClickListener(this);
	}

	// TODO 设置ViewPage
	private void setViewpage() {
		LayoutInflater mLi = LayoutInflater.from(mActivity);
		View view0 = mLi.inflate(R.layout.vp_menupage1, null);
		View view1 = mLi.inflate(R.layout.vp_menupage2, null);
		final ArrayList<View> views = new ArrayList<View>();
		views.add(view0);
		views.add(view1);
		// The adapter uses each page view itself as its key object, so isViewFromObject is an
		// identity check. instantiateItem adds the view at that position to the pager, and
		// destroyItem removes it.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));

			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
	}

	/**
	 * Null until the first book-type reply arrives, then replaced by a new list on each reply, in
	 * the order the server sends typelist.
	 */
	private  List<OrderTYpenNme> CategoryList;

	private void getSortID() {
		int libid = Reader.getInstance(mActivity).getLibraryid();
		String booktype = URLConstants.getUrl(mActivity)
				+ URLConstants.BOOKTYPE;
		Map<String, String> map = new HashMap<String, String>();
		// The library filter is left out when the id is -1 or 10; for example, an id of 3 sends
		// libraryid="3".
		if (libid != -1 && libid != 10) {
			map.put("libraryid", libid + "");
		}
		NetBaseService service = new NetBaseService(booktype, map,
				new NetCallback() {
					@Override
					public void onCallback(String result) {
						JSONObject mJsonObject = null;
						try {
							mJsonObject = new JSONObject(result);
							String typelist = mJsonObject.getString("typelist");
							JSONArray jsonArray = new JSONArray(typelist);
							 CategoryList = new ArrayList<>();
							for (int i = 0; i < jsonArray.length(); i++) {
								OrderTYpenNme type = new OrderTYpenNme();
								JSONObject json = jsonArray.getJSONObject(i);
								type.setTypename(json.getString("typename"));
								type.setTypedm(json.getString("typedm"));
								CategoryList.add(type);
							}
							// The entry count picks the layout. More than 6 shows both the
							// vertical strip and the category tiles. Fewer than 6 shows the strip
							// but hides the tiles. Exactly 6 hides the strip and shows ly_vp_info.
							// With 8 entries, every tile position from 0 to 7 resolves.
							if (CategoryList.size() > 6) {
								ll_layout_ver.setVisibility(View.VISIBLE);
								category_types.setVisibility(View.VISIBLE);
							} else if (CategoryList.size() < 6) {
								ll_layout_ver.setVisibility(View.VISIBLE);
								category_types.setVisibility(View.GONE);
							} else if (CategoryList.size() == 6) {
								ll_layout_ver.setVisibility(View.GONE);
								ly_vp_info.setVisibility(View.VISIBLE);
							} else if(!Reader.getInstance(mActivity).checkBind()){
								ll_layout_ver.setVisibility(View.VISIBLE);
								category_types.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
		// Sends the request; the parsing above runs later, when the reply reaches the callback.
		service.post();
	}
    //初始化价格
	private void  initPrice(){
		String userid = String.valueOf(Reader.getInstance(mActivity).getReaderid());
		userService.getShopcarlist(mActivity, userid, new NetCallback() {
			@Override
			public void onCallback(String result) {
				// An empty reply is only logged and the label keeps whatever it showed before.
				if(result.isEmpty()){
					Log.e(TAG,"购物车为空");
				}else{
					JSONObject mJsonObject = null;
					try {
						mJsonObject = new JSONObject(result);
						String json = mJsonObject.getString("borrowcartlist");
						JSONArray jsonArray = new JSONArray(json);
						if(jsonArray.length()!=0){
							// Prices are summed as whole numbers, so entries of 25 and 30 display
							// "￥55". A non-numeric bookprice throws JSONException, which leaves
							// the label unchanged.
							int price = 0;
							for (int i= 0;i<jsonArray.length();i++){
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								int p = Integer.valueOf(jsonObject.getInt("bookprice"));
								price +=p;
							}
							price_all.setText("￥"+price);
						}else{
							price_all.setText("￥0");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});


	}

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the tapped view, matching the ids registered in initViews and
		// setYunBookList.
		switch (v.getId()) {
		case R.id.paperbook_search_right_img:
			Tools.gotoActivity(mActivity, YydSearchActivity.class, true);
			break;
		case R.id.yunshu_dan:// 云书单
			Tools.PTgotoActivity(mActivity, YunBookListActvity.class, "", true);
			break;
			case R.id.shopcar:
				// Uses the same two checks as onResume. Without a token the reader is sent to
				// login; with a token but no bound account, to CyAccountnum; only with both, to
				// the cart.
				if(!Reader.getInstance(mActivity).checkToken()){
					Tools.gotoActivity(mActivity,LoginActivity.class,true);
				}else {
					if (!Reader.getInstance(mActivity).checkBind()) {
						Tools.gotoActivity(mActivity, CyAccountnum.class, true);
					} else {
						Tools.gotoActivity(mActivity, ShopcarActivity.class, true);
					}
				}
				break;
		// Each category tile opens the subject screen with the code at a fixed position in
		// CategoryList, from 0 for this tile up to 7 for asdTV. A tap does nothing while the
		// list is not loaded or holds no entry at that position.
		case R.id.hottagTV:
			gotoCategory(0);
			break;
		case R.id.xkflfTV:
			gotoCategory(1);
			break;
		case R.id.ztflgTV:
			gotoCategory(2);
			break;
		case R.id.ytgTV:
			gotoCategory(3);
			break;
		case R.id.ShaoTV:
			gotoCategory(4);
			break;
		case R.id.DaTV:
			gotoCategory(5);
			break;
		case R.id.zxfTV:
			gotoCategory(6);
			break;
		case R.id.asdTV:
			gotoCategory(7);
			break;
		case R.id.yun_sd_layout:// 云端书单
			// Opens the same cloud book-list screen as the yunshu_dan button, with an empty extra.
			Tools.PTgotoActivity(mActivity, YunBookListActvity.class, "", true);
			break;
		case R.id.sk_layout:// 书库
			// The library-area tiles reuse list positions 0 to 3, so they open the same categories
			// as the first four recommendation tiles.
			gotoCategory(0);
			break;
		case R.id.wh_layout:// 外国文学
			gotoCategory(1);
			break;
		case R.id.wx_layout:
			gotoCategory(2);
			break;
		case R.id.kx_layout:// 科学
			gotoCategory(3);
			break;

		case R.id.dzz_layout:// 大众读物
			// This tile and the next pass fixed codes rather than list entries, so they work
			// before the category reply has arrived.
			Tools.PTgotoActivity(mActivity, TitleToSubjectActivity.class, "F",true);
			break;

		case R.id.other_layout:// 其它
			Tools.PTgotoActivity(mActivity, TitleToSubjectActivity.class, "I",
					true);
			break;
		default:
			break;
		}
	}

	/**
	 * Callers pass only 0 to 7. The guard drops the tap when the list is not yet loaded or is
	 * shorter than index + 1; for example, index 6 with a 5-entry list does nothing.
	 */
	private void gotoCategory(int index) {
		if (CategoryList == null || index >= CategoryList.size()) {
			return;
		}
		Tools.PTgotoActivity(mActivity, TitleToSubjectActivity.class,
				CategoryList.get(index).getTypedm(), true);
	}

	@Override
	public void onTabSelected(int index) {

	}

	// 初始化Fragment
	private void initFragment() {
		// findFragmentById picks up a start fragment already attached to the frame, such as one
		// restored with saved state, so showFragment shows that one instead of adding a second.
		nowIndex = 0;
		if (startFragment == null) {
			startFragment = (PaperbookStartFragment) mFragmentManager
					.findFragmentById(R.id.paperbook_category_tab_framelayout);
		}
		showSelectFragment();
	}

	/** 根据当前选中菜单显示不同的视图 */
	private void showFragment(int index, FragmentTransaction transaction) {
		switch (index) {
		case 0:
			// A start fragment is created and added on first use; after that the same instance is
			// only shown again.
			if (startFragment == null) {
				startFragment = new PaperbookStartFragment();
				transaction.add(R.id.paperbook_category_tab_framelayout,
						startFragment);
			} else {
				transaction.show(startFragment);
			}
			break;
		default:
			Tools.showToast(mActivity, "显示菜单对应视图错误index='" + index + "'");
			break;
		}
	}

	/** 显示当前选中Fragment */
	private void showSelectFragment() {
		// Hiding everything and then showing the selected fragment happens in one transaction, so
		// only the selected fragment stays visible. commitAllowingStateLoss lets the commit run
		// even after state is saved, at the cost of losing this change if the state is later
		// restored.
		setTabIndex();
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		hideFragments(transaction);
		showFragment(nowIndex, transaction);
		transaction.commitAllowingStateLoss();
	}

	private void setTabIndex() {
		hideAllTag();
		switch (nowIndex) {
		case 0:

			break;
		case 1:

			break;
		case 2:

			break;

		default:
			break;
		}
	}

	/**
	 * 隐藏所有Fragment
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Only an existing start fragment can be hidden; on the first pass it is null and
		// showFragment adds it instead.
		if (startFragment != null) {
			transaction.hide(startFragment);
		}
	}

	private void hideAllTag() {

	}

}
