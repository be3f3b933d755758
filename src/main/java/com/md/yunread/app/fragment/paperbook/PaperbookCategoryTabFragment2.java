/*
 * Shows the book category entry screen: eight category buttons in the main layout, eight more
 * spread over a two-page ViewPager, and a cloud-library entry whose visibility comes from the
 * Reader setting. onViewCreated looks up the views, attaches click listeners and adds
 * PaperbookStartFragment through the child fragment manager. Each onResume posts a request for the
 * book type list; the reply refills CategoryList, and its size decides whether category_types is
 * shown. Clicks on the main-layout buttons open TitleToSubjectActivity with the typedm stored at a
 * fixed position in CategoryList, so those positions depend on the server's order.
 */
package com.md.yunread.app.fragment.paperbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.activity.TitleToSubjectActivity;
import com.md.yunread.app.activity.YunBookListActvity;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.fragment.BaseFragment;
import com.md.yunread.app.model.OrderTYpenNme;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍大小分类(主界面二级切换界面)
 * 
 */
@SuppressLint("NewApi")
public class PaperbookCategoryTabFragment2
		extends BaseFragment
		implements View.OnClickListener
{

	private static final String TAG = "PaperbookCategoryTabFragment2";
	
	
	
	/**
	 * Child fragment manager, set in onViewCreated before initFragment runs, because
	 * showSelectFragment begins its transaction on it.
	 */
	private FragmentManager mFragmentManager;
	
	
	
	private LinearLayout category_types;
	
	private LinearLayout ly_vp_info;
	private  ViewPager mViewPager;

	
	private LinearLayout ll_layout_ver;
	private LinearLayout hotTagTextView;
	
	
	
	private LinearLayout xkflfTextView;
	
	
	
	private LinearLayout ztflfTextView;
	
	private LinearLayout ytgTetxtView;
	
	private LinearLayout  ShaoTV;
	private LinearLayout  DaTV;
	private LinearLayout  zxfTV;
	
	//mViewPager内的布局
	private LinearLayout SKTV;
	/**
	 * The eight page buttons are found in setViewpage, four in each page: SKTV to KXTV in the
	 * first page and SRTV to ORTV in the second.
	 */
	private LinearLayout 
	WHTV,
	WXTV,
	KXTV,
	
	SRTV,
	DZTV,
	ZXXTV,
	ORTV
	;
	
	
	/**
	 * Created lazily by showFragment the first time index 0 is shown; later calls show the
	 * existing instance instead of adding a second one.
	 */
	private PaperbookStartFragment startFragment;
	
	
	private Activity mActivity;
	
	/**
	 * Replaced with a new list by each getSortID reply, in server order; onClick reads positions 0
	 * to 7 from it, one per button.
	 */
	private List<OrderTYpenNme> CategoryList;

	private TextView mMsgTv;

	private int[] mDrawableIds = {R.drawable.aaa, R.drawable.bbb, R.drawable.ccc, R.drawable.ddd, R.drawable.eee,
			R.drawable.fff, R.drawable.ggg, R.drawable.iii};

	/**
	 * Selects which child fragment showSelectFragment displays; only index 0 has a case in
	 * showFragment.
	 */
	private int nowIndex = 0;

	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_paperbook_tab_2,
				container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		mFragmentManager = getChildFragmentManager();
		// initViews must come before initEvents, because initEvents attaches listeners to views
		// that initViews looks up.
		initViews(view);
		initEvents();
		initFragment();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews(View view)
	{

		
//		ll_layout_ver  用于判断mViewPager的显示
		ll_layout_ver = (LinearLayout)view.findViewById(R.id.ll_layout_ver);
		category_types = (LinearLayout) view.findViewById(R.id.category_types);
		ly_vp_info = (LinearLayout) view.findViewById(R.id.ly_vp_info);
		//viewpage内的类型
		mViewPager = (ViewPager)view.findViewById(R.id.whatsnew_viewpager);

		hotTagTextView = (LinearLayout) view.findViewById(R.id.hottagTV);
		
		xkflfTextView = (LinearLayout) view.findViewById(R.id.xkflfTV);
		ztflfTextView = (LinearLayout) view.findViewById(R.id.ztflgTV);
		ytgTetxtView = (LinearLayout) view.findViewById(R.id.ytgTV);
		 ShaoTV = (LinearLayout) view.findViewById(R.id.ShaoTV);
		 DaTV = (LinearLayout) view.findViewById(R.id.DaTV);
		 zxfTV = (LinearLayout) view.findViewById(R.id.zxfTV);
		// asdTV and yun_sd_layout are declared below this method but are assigned here, before
		// initEvents and setYunBookList use them.
		asdTV = (LinearLayout) view.findViewById(R.id.asdTV);
		//云图馆按钮
		yun_sd_layout = (LinearLayout) view.findViewById(R.id.yun_sd_layout);
		setViewpage();
		setYunBookList();

	}
	
	
	private LinearLayout asdTV;
	
	//用于判断云搜索的显示
	private LinearLayout yun_sd_layout;
	
	
	/**
	 * A Reader flag of 1 shows the cloud-library entry and 0 hides it; any other value leaves the
	 * visibility set by the layout. The click listener is attached in every case.
	 */
	private void setYunBookList(){
		int flag = Reader.getInstance(mActivity).getIslibyunbook();
		if(flag == 1 ){//1 显示  0 隐藏
			yun_sd_layout.setVisibility(View.VISIBLE);
		} else if(flag == 0) {
			yun_sd_layout.setVisibility(View.GONE);
		}
		yun_sd_layout.setOnClickListener(this);
	}
	
	 /**
	  * Both pages are inflated with no parent, and the eight page buttons are found inside them
	  * before the pages are handed to the pager.
	  */
	 private void setViewpage(){
		 
		LayoutInflater mLi = LayoutInflater.from(mActivity);  
		View view0 = mLi.inflate(R.layout.vp_menupage1, null);//嵌套进mViewPage里面的第一个布局
		View view1 = mLi.inflate(R.layout.vp_menupage2, null);//嵌套进mViewPage里面的第二个布局
		SKTV = (LinearLayout) view0.findViewById(R.id.SKTV);

		WHTV = (LinearLayout) view0.findViewById(R.id.WHTV);

		WXTV = (LinearLayout)view0.findViewById(R.id.WXTV);

		KXTV = (LinearLayout)view0.findViewById(R.id.KXTV);

		SRTV = (LinearLayout)view1.findViewById(R.id.SRTV);

		DZTV = (LinearLayout)view1.findViewById(R.id.DZTV);

		ZXXTV = (LinearLayout)  view1.findViewById(R.id.ZXXTV);

		ORTV = (LinearLayout) view1.findViewById(R.id.ORTV);
		
		//设置需要嵌套的View
        final ArrayList<View> views = new ArrayList<View>();
        views.add(view0);
        views.add(view1); 
        
         // The pages are the View objects themselves: instantiateItem adds the view at that
         // position to the pager and returns it as the key, so isViewFromObject compares by
         // identity. destroyItem removes that same view, and the count stays at two.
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
         mViewPager.setAdapter(mPagerAdapter);
		 SKTV.setOnClickListener(this);
		 WHTV.setOnClickListener(this);
		 WXTV.setOnClickListener(this);
		 KXTV.setOnClickListener(this);

		 
		 SRTV.setOnClickListener(this);
		 DZTV.setOnClickListener(this);
		 ZXXTV.setOnClickListener(this);
		 ORTV.setOnClickListener(this);
	 }
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The type list is requested again on every resume, so CategoryList and the visibility
		// reflect the latest reply.
		initDisplay();
	}
	

	
	/**
	 * 初始化事件
	 */
	private void initEvents()
	{
		hotTagTextView.setOnClickListener(this);
		xkflfTextView.setOnClickListener(this);
		ztflfTextView.setOnClickListener(this);
		ytgTetxtView.setOnClickListener(this);
		ShaoTV.setOnClickListener(this);
		DaTV.setOnClickListener(this);
		zxfTV.setOnClickListener(this);
		asdTV.setOnClickListener(this);
		
	}
	
	/**
	 * 初始化Fragment
	 */
	private void initFragment()
	{
		
		/**
		 * 设置分类
		 */
		
		nowIndex = 0;
		showSelectFragment();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
	}

	private void initDisplay()
	{
		getSortID();
	}

	private void getSortID()
	{
		final   int libid = Reader.getInstance(mActivity).getLibraryid();
		String url = URLConstants.getUrl(mActivity)+URLConstants.BOOKTYPE;
		 Map<String, String> map = new HashMap<String,String>();
		
		// The library id is sent only when it is neither -1 nor 10. For example, libid 5 adds
		// libraryid=5, while libid 10 posts an empty map.
		if (libid !=-1&& libid!=10) {
			
			map.put("libraryid",libid+"" );
			
		}
		NetBaseService netBaseService = new NetBaseService(url, map,
				new NetCallback() {
					
					@Override
					public void onCallback(String result) {
						try {
							// The reply must be a JSON object whose "typelist" string holds an
							// array of objects with typename and typedm. A parse error is caught
							// below; if it happens before the list is replaced, the earlier
							// CategoryList stays.
							JSONObject ob = new JSONObject(result);
							
							String typelist = ob.getString("typelist");
							
							JSONArray jsonArray = new JSONArray(typelist);
							CategoryList = new ArrayList<OrderTYpenNme>();
						for (int i = 0; i < jsonArray.length(); i++) {
							OrderTYpenNme CategoryBook = new OrderTYpenNme();
							JSONObject json = jsonArray.getJSONObject(i);
							
							CategoryBook.setTypename(json.getString("typename"));
							
							CategoryBook.setTypedm(json.getString("typedm"));
							
							CategoryList.add(CategoryBook);
						}
						
						// More than six types shows both layouts, and fewer than six hides
						// category_types. Exactly six falls through to the last branch, which
						// shows both only when checkBind() returns false and otherwise changes
						// nothing. For example, 8 types show both layouts, while 4 types leave
						// category_types gone.
						if(CategoryList.size()>6){
							ll_layout_ver.setVisibility(View.VISIBLE);
							category_types.setVisibility(View.VISIBLE);

						}else if(CategoryList.size()<6){
							ll_layout_ver.setVisibility(View.VISIBLE);
							category_types.setVisibility(View.GONE);
						}else if(!Reader.getInstance(mActivity).checkBind()){
							
							ll_layout_ver.setVisibility(View.VISIBLE);
							category_types.setVisibility(View.VISIBLE);
						}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
		netBaseService.post();
	}
	
	
	
	@Override
	public String getFragmentName()
	{
		return TAG;
	}
	
	
	@Override
	public void onClick(View v)
	{
		// The first six buttons read positions 0 to 5 directly. zxfTV and asdTV first check that
		// the size exceeds 6 or 7 before reading positions 6 and 7.
		switch (v.getId()) {
		

		case R.id.hottagTV:
			
			Tools.PTgotoActivity(mActivity, TitleToSubjectActivity.class,
					CategoryList.get(0).getTypedm(), true);
			
			break;

			
		case R.id.xkflfTV:
			
			Tools.PTgotoActivity(mActivity, TitleToSubjectActivity.class,
					CategoryList.get(1).getTypedm(), true);
			
			break;

		case R.id.ztflgTV:
			
			Tools.PTgotoActivity(mActivity, TitleToSubjectActivity.class,
					CategoryList.get(2).getTypedm(), true);
			break;
			
			
		case R.id.ytgTV:
			
			Tools.PTgotoActivity(mActivity, TitleToSubjectActivity.class,
					CategoryList.get(3).getTypedm(), true);
			break;

		case R.id.ShaoTV:
			
			Tools.PTgotoActivity(mActivity, TitleToSubjectActivity.class,
					CategoryList.get(4).getTypedm(), true);
			break;
		case R.id.DaTV:
			
			Tools.PTgotoActivity(mActivity, TitleToSubjectActivity.class,
					CategoryList.get(5).getTypedm(), true);

			break;
		case R.id.zxfTV:
			
			if (CategoryList.size() > 6) {
				Tools.PTgotoActivity(mActivity, TitleToSubjectActivity.class,
						CategoryList.get(6).getTypedm(), true);
			}
			break;
		case R.id.asdTV:
			
			if (CategoryList.size() > 7) {
				Tools.PTgotoActivity(mActivity, TitleToSubjectActivity.class,
						CategoryList.get(7).getTypedm(), true);
			}
			break;
			
		case R.id.yun_sd_layout:
			// The cloud-library entry passes an empty string where the category buttons pass a
			// typedm.
			Tools.PTgotoActivity(mActivity, YunBookListActvity.class,
					"", true);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 根据nowIndex显示Fragment
	 */
	private void showSelectFragment()
	{
		// The tab state is set, then every fragment is hidden and the chosen one shown, all in one
		// transaction. commitAllowingStateLoss commits even if the activity state has already been
		// saved.
		setTabIndex();
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		hideFragments(transaction);
		showFragment(nowIndex, transaction);
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * 根据下标显示Fragment
	 * @param index
	 * @param transaction
	 */
	private void showFragment(int index, FragmentTransaction transaction)
	{
		// Index 0 adds or shows the start fragment; any other index only shows a toast with the
		// index value.
		switch (index)
		{
			case 0:
				if (null == startFragment)
				{
					startFragment = new PaperbookStartFragment();
					transaction.add(R.id.paperbook_category_tab_framelayout, startFragment);
				}
				else
				{
					transaction.show(startFragment);
				}
				break;
			default:
				Tools.showToast(mActivity, "显示菜单对应视图错误" + "index='" + index + "'");
				break;
		}
	}
	
	/**
	 * 隐藏所有Fragment
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction)
	{
		// startFragment is the only fragment tracked, and it stays null until the first add, so
		// there is nothing to hide before then.
		if(null != startFragment)
		{
			transaction.hide(startFragment);
		}
	}
	
	
	private void hideAllTag()
	{
	};
	
	/**
	 * hideAllTag has an empty body, and no case of the switch does anything, so calling this
	 * changes no state.
	 */
	private void setTabIndex()
	{
		hideAllTag();
		switch (nowIndex)
		{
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
	
	
}
