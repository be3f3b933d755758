/*
 * Shows the bookshelf's e-book section as a scrolling row of category tabs above a ViewPager with
 * one ShowEbookFragment page per category. userCategoryList drives both sides: loadCategoryList
 * fills it from the local database, initTabColumn makes one tab per entry, and initFragment makes
 * one page per entry, so tab i, page i and entry i always match. Tab clicks move the pager, and
 * page changes reselect and centre the tab, then refresh the newly current page. onResume
 * re-checks login and rebuilds tabs and pages only when a session flag asks for it.
 */
package com.md.yunread.app.fragment.bookshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.activity.MainActivity;
import com.md.yunread.app.adapter.BShelfEbookAdapter;
import com.md.yunread.app.adapter.BookSortAdapter;
import com.md.yunread.app.adapter.FragmentViewPagerAdapter;
import com.md.yunread.app.adapter.RecentlyBookAdapter;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.database.BookClassDao;
import com.md.yunread.app.fragment.BaseFragment;
import com.md.yunread.app.model.AppSessionDate;
import com.md.yunread.app.model.BookClass;
import com.md.yunread.app.model.BookSortInfo;
import com.md.yunread.app.model.CallbackReturn;
import com.md.yunread.app.model.Category;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.service.MyCallback;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.util.MyLog;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;
import com.md.yunread.app.widget.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架的电子书界面
 */
@SuppressLint({"ValidFragment","NewApi"})
public class BookshelfEbookFragment extends BaseFragment implements View.OnClickListener{

	// Also returned by getFragmentName and used as the log tag.
	private static final String TAG = "BookshelfEbookFragment";
	// Set in onAttach and used as the Context for every view, DAO and session lookup, so it is
	// null before attach.
	private Activity mActivity;
	
	// Static field: the last MainActivity passed to setContext is shared by all instances.
	static MainActivity context;
	/**
	 * 水平滚动
	 */
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private LinearLayout mRadioGroup_content;
	private RelativeLayout rl_column;
	private ViewPager mViewPager;
    public  ImageView shade_left;
    public  ImageView shade_right;
	private String clsName;
	// Passed to BookClassDao.getBookClass as the book type when loading categories.
	private final int booktype = 1;
	private int userid;
	private BShelfEbookAdapter bookAdapter;
	private RecentlyBookAdapter recentlyBookAdapter;
	private BookSortAdapter typeAdapter;
	private List<BookClass> bookClassList; // 分类目录
	// Cleared and refilled by loadCategoryList and ParseJsonData; its order fixes the order of
	// tabs and pages.
	private List<Category> userCategoryList = new ArrayList<Category>();
	// Reset to 0 by initTabColumn and updated by selectTab.
	int  categorySelectIndex=0;
	private LinearLayout noDateLayout;
	private GridView  recentlyGridView;
	/** 网格显示图书 */
	private GridView bookGridView;
	private GridView  typeGridView;
	/** 屏幕宽度 */
	private int mScreenWidth = 0;
	/** Item宽度 */
	private int mItemWidth = 0;
	// Rebuilt by initFragment; the page at index i belongs to the tab whose view id is i.
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private List<Integer> downEnqueue = new ArrayList<Integer>();
	private Executor poor = Executors.newFixedThreadPool(5);
	private Fragment lastFragment;
	private ShowEbookFragment Fragment;
	/**
	 * 传参
	 * @param context
	 */
	public void setContext(MainActivity context) {
		BookshelfEbookFragment.context = context;
	}
	public static BookshelfEbookFragment newInstance() {
		BookshelfEbookFragment fragment = new BookshelfEbookFragment();
		return fragment;
	}

	public BookshelfEbookFragment() {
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
		View view = inflater.inflate(R.layout.fragment_bookshelf_ebook,container, false);
		return view; 
	}
	
	// The page that refreshCurrentFragment reloads; null when there are no categories.
	private ShowEbookFragment  currentFragment;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// initViews must run before initFragmentAll, which uses the tab container, pager and shade
		// views it looks up.
		super.onViewCreated(view, savedInstanceState);
		mScreenWidth = Tools.getWindowsWidth(mActivity);
		// Five tabs span the screen width, e.g. 720 px gives tabs 144 px wide before margins.
		mItemWidth = mScreenWidth / 5;
		initViews(view);
		// 加載分類與數據
		initFragmentAll();
		if (!Reader.getInstance(mActivity).checkToken()) {

			TipUtil.ShowLoginTip(mActivity, getView());
		}else{
			TipUtil.hideTipLayout(getView());
		}
	}
	
	

	private void initFragmentAll() {
		// The list must be filled first because tabs and pages both read its size.
		loadCategoryList();
		initTabColumn();
		initFragment();
	}

	
	@Override
	public void onResume() {
		super.onResume();
		refreshDate();
	}
	
	// Counts logged-in resumes. The first is skipped because onViewCreated has just built tabs and
	// pages, so only later resumes may rebuild.
	public int showDataCount=0;
	public void refreshDate(){
		if (!Reader.getInstance(mActivity).checkToken()) {

			TipUtil.ShowLoginTip(mActivity, getView());
		}else{
			TipUtil.hideTipLayout(getView());
			
			//首次不刷新
			if(showDataCount!=0){
				// Rebuilds everything only when the session flag is set, then clears the flag so
				// the next resume does not rebuild again unless it is set anew.
				if(AppSessionDate.getInstance(mActivity).isNeedEbookFragmentAgainLoadDate()){
					MyLog.e(TAG, "需要重新刷新书架 "+AppSessionDate.getInstance(mActivity).isNeedEbookFragmentAgainLoadDate());
					initFragmentAll();
					AppSessionDate.getInstance(mActivity).closeNeedEbookFragmentAgainLoadDate();
				}else{
					// This branch only logs; the current page is not reloaded here.
					MyLog.e(TAG, "只需要刷新当前图书列表"+AppSessionDate.getInstance(mActivity).isNeedEbookFragmentAgainLoadDate());
				}
				
			}
			showDataCount ++;
		}
	}
	
	public  void refreshCurrentFragment(){
		if(currentFragment!=null){
			currentFragment.showDatas();
		}
	}
	
	/**
	 * 从数据库加载栏目数据
	 */
	private void loadCategoryList(){
		// Cleared first so that reloading does not duplicate categories. An empty database result
		// leaves no tabs and no pages.
		userCategoryList.clear();
		userid = (int) Reader.getInstance(mActivity).getReaderid();
		BookClassDao sortdao = new BookClassDao(mActivity);
		List<BookClass> sortLists = sortdao.getBookClass(String.valueOf(userid),booktype);
		if (!sortLists.isEmpty()) {
			for(BookClass booksort:sortLists){
    			
    			userCategoryList.add(new Category(booksort.sortid,booksort.sortname));
			}
		}
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * 获取系统分类
	 * 
	 * @param userid
	 */
	public void getBookSortResults(int userid,final MyCallback callback) {
		
		// Posts the user id to the sort-name service. The callback always reports to the caller.
		// An empty body shows the no-data layout with code 401. A parsable body with totalnum of
		// at least 0 rebuilds the list with code 200. A JSON error gives code 403, and a negative
		// totalnum leaves the code and message unset. Only userCategoryList changes; tabs and
		// pages show it only after initTabColumn and initFragment run again.
		String url = URLConstants.getUrl(mActivity) + URLConstants.SORT_NAME_URL;

		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", userid + "");

		TipUtil.ShowloadingTip(mActivity, getView());
		new NetBaseService(url, params, new NetCallback() {

			@Override
			public void onCallback(String result) {
				CallbackReturn callbackReturn = new CallbackReturn();
				TipUtil.hideTipLayout(getView());
				if (result.isEmpty()) {
					noDateLayout.setVisibility(View.VISIBLE);
					callbackReturn.setCode(401);
					callbackReturn.setMsg("该用户分类为空！");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int num = jsonObject.getInt("totalnum");
						if (num>=0) {
							noDateLayout.setVisibility(View.GONE);
							ParseJsonData(result);
							callbackReturn.setCode(200);
							callbackReturn.setMsg("获取分类成功！");
						}
					} catch (JSONException e) {
						noDateLayout.setVisibility(View.GONE);
						callbackReturn.setCode(403);
						callbackReturn.setMsg("获取分类返回异常！");
						e.printStackTrace();
					}
				}
				callback.onCallback(callbackReturn);
			}
		}).post();

	}
	
	// Builds the list as recent reading (id 0), all (id 1), then each server category in order,
	// and finally the unsorted entry (id 2). Two server categories A and B give five entries:
	// recent, all, A, B, unsorted. A JSON error partway keeps the entries already added and still
	// appends unsorted.
	public void ParseJsonData(String result) {
		userCategoryList.clear();
		
		 BookSortInfo bookSortInfo2=new BookSortInfo();
		 bookSortInfo2.setSortId(0);
		 bookSortInfo2.setSortName("最近阅读");
		 
		 BookSortInfo bookSortInfo3=new BookSortInfo();
		 bookSortInfo3.setSortId(1);
		 bookSortInfo3.setSortName("全部");
		 
		 userCategoryList.add(new Category(bookSortInfo2.getSortId(),bookSortInfo2
					.getSortName()));
		 userCategoryList.add(new Category(bookSortInfo3.getSortId(),bookSortInfo3
					.getSortName()));
		try {
			JSONObject jsonObject = new JSONObject(result);
			int num = jsonObject.getInt("totalnum");
			// 有分类
			if (num > 0) {
				String json = jsonObject.getString("bookSortList");

				JSONArray jsonArray = new JSONArray(json);

				if (jsonArray.length() != 0) {
					// 有分类
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject1 = jsonArray.getJSONObject(i);
						BookSortInfo bookSortInfo = new BookSortInfo();
						bookSortInfo.setSortId(jsonObject1.getInt("sortid"));
						bookSortInfo.setSortName(jsonObject1
								.getString("sortname"));
						
						 userCategoryList.add(new Category(jsonObject1.getInt("sortid"),bookSortInfo
									.getSortName()));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 将其它分类目录命名为"未分类"
		BookSortInfo bookSortInfo1 = new BookSortInfo();
		bookSortInfo1.setSortId(2);
		// Fragment.getString needs the fragment attached to an activity, so this must not run
		// after detach.
		bookSortInfo1.setSortName(getString(R.string.notSort));
		
		 userCategoryList.add(new Category(bookSortInfo1.getSortId(),bookSortInfo1
					.getSortName()));
	}
	
	/**
	 * 当栏目项发生变化时候调用
	 */
	private void initTabColumn() {
		// Selection returns to the first tab on every rebuild, matching the pager's first page.
		categorySelectIndex=0;
		// Old tabs are removed so a rebuild does not append a second set.
		mRadioGroup_content.removeAllViews();
		int count = userCategoryList.size();
		mColumnHorizontalScrollView.setParam(mActivity, mScreenWidth,
				mRadioGroup_content, shade_left, shade_right, rl_column);
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			TextView columnTextView = new TextView(mActivity);
			columnTextView.setTextAppearance(mActivity,
					R.style.top_category_scroll_view_item_text);
			columnTextView
					.setBackgroundResource(R.drawable.radio_buttong_bg);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setPadding(5, 5, 5, 5);
			// The view id equals the tab index, so the tab at index i maps to page i.
			columnTextView.setId(i);
			columnTextView.setText(userCategoryList.get(i).getName());
			columnTextView.setTextColor(getResources().getColorStateList(
					R.color.top_category_scroll_text_color_day));
			if (categorySelectIndex == i) {
				columnTextView.setSelected(true);
			}
			columnTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Scans all tabs, marks only the clicked one as selected and moves the pager
					// to its index; onPageSelected then runs selectTab for it as well.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View localView = mRadioGroup_content.getChildAt(i);
						if (localView != v)
							localView.setSelected(false);
						else {
							localView.setSelected(true);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			mRadioGroup_content.addView(columnTextView, i, params);
		}
	}
	
	// Creates fresh pages on every call, each receiving its category name and id as arguments.
	public void initFragment() {
		fragments.clear();
		int count = userCategoryList.size();
		for (int i = 0; i < count; i++) {
			Bundle data = new Bundle();
			data.putString("sortname", userCategoryList.get(i).getName());
			data.putInt("sortid", userCategoryList.get(i).getId());
			ShowEbookFragment newfragment = new ShowEbookFragment();
			newfragment.setArguments(data);
			fragments.add(newfragment);
		}
		
		FragmentViewPagerAdapter pagerAdapter = new FragmentViewPagerAdapter(getChildFragmentManager(), mViewPager, fragments);
		
		mViewPager.setOnPageChangeListener(pageListener);
		//初始页图书列表
		currentFragment = fragments.isEmpty() ? null : (ShowEbookFragment) fragments.get(0);
	}
	
	  /** 当ViewPager改变时候调用*/
    
    public  ViewPager.OnPageChangeListener pageListener=new ViewPager.OnPageChangeListener() {
    	
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(final int position) {
			
			// Posted to a Handler on the thread running the callback, so tab selection and the
			// page refresh run after the pager finishes handling the change.
			Runnable r=new Runnable(){

				@Override
				public void run() {
					mViewPager.setCurrentItem(position);
					selectTab(position);
					
					// Switches the refresh target to the newly shown page before reloading it.
					currentFragment = (ShowEbookFragment) fragments.get(position);
					refreshCurrentFragment();
				}};
			new Handler().post(r);
		
		}
	};

	  /** 选择栏目 */
    private void selectTab(int tabPosition) {
    	// Scrolls so the chosen tab's centre sits at the screen centre. For example, a tab at left
    	// 400 and width 144 on a 720 px screen gives 400 + 72 − 360 = 112.
    	categorySelectIndex = tabPosition;
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View checkView = mRadioGroup_content.getChildAt(tabPosition);
            int tabWidth = checkView.getMeasuredWidth();
            int tabLeft = checkView.getLeft();
            int scrollX = tabLeft + tabWidth / 2 - mScreenWidth / 2;
            mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
        }
        //判断是否选中
        for (int j = 0; j <  mRadioGroup_content.getChildCount(); j++) {
            View checkView = mRadioGroup_content.getChildAt(j);
            boolean ischeck;
            if (j == tabPosition) {
                ischeck = true;
            } else {
                ischeck = false;
            }
            checkView.setSelected(ischeck);
        }
    }
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	// Every id looked up here must exist in fragment_bookshelf_ebook, or later calls on these
	// fields fail.
	private void initViews(View view) {
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView)view.findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout)view.findViewById(R.id.mRadioGroup_content);
		rl_column =(RelativeLayout)view.findViewById(R.id.rl_column);
		mViewPager = (ViewPager)view.findViewById(R.id.mViewPager);

		shade_left = (ImageView) view.findViewById(R.id.shade_left);
		shade_right = (ImageView) view.findViewById(R.id.shade_right);
		
		noDateLayout=(LinearLayout) view.findViewById(R.id.noDateLayout);
		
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
		return TAG;
	}


	
}
