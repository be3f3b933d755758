/*
 * Runs the bookshelf screen as a tab host. It inflates the shelf layout, wires the title button,
 * the two tab labels and a popup menu, and swaps child fragments for e-books, paper books and
 * collected books inside one container. onViewCreated calls initViews, then initEvents, then
 * initFragment, and the later steps depend on the views and the popup that initViews looks up. The
 * shared nowIndex field decides which child is shown, how the tabs are styled and which child
 * refreshDate reaches.
 */
package com.md.yunread.app.fragment.bookshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.activity.AddCollectPaperBookActivity;
import com.md.yunread.app.activity.BookSortManager;
import com.md.yunread.app.activity.LoginActivity;
import com.md.yunread.app.activity.MipcaActivityCapture;
import com.md.yunread.app.adapter.RecentlyBookAdapter;
import com.md.yunread.app.database.BookClassDao;
import com.md.yunread.app.database.BookInforDao;
import com.md.yunread.app.database.CollectBookDao;
import com.md.yunread.app.fragment.BaseFragment;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.util.MyLog;
import com.md.yunread.app.util.Tools;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@SuppressLint({ "NewApi", "ValidFragment", "ResourceAsColor" })
public class BookshelfFragment extends BaseFragment implements OnClickListener{

	private static final String TAG = "BookshelfFragment";
	
	// Set in onAttach and used as the Context for DAOs, adapters, resources and navigation, so the
	// setup methods must run after attachment.
	private Activity mActivity;
	private FragmentManager mFragmentManager;
	private BookshelfCollectbookFragment mBookshelfCollectbookFragment;
	private BookshelfEbookFragment mBookshelfEbookFragment;
	private BookshelfPaperbookFragment mBookshelfPaperbookFragment;
	public RelativeLayout titleBarLayout;
	private ImageView titleLeftImg;
	private ImageView titleRightImg;
	
	private ImageView iv_book;
	private ImageView iv_ebook;
	// 书架标签
	private TextView ebookTextView;
	private TextView paperTextView;
	private TextView collectTextView;
	
	// 数据库
	private BookInforDao dao;
	private BookClassDao bookClassDao;
	private CollectBookDao collectBookDao;
	
	// 线程池
	private Executor poor = Executors.newFixedThreadPool(5);
	private RecentlyBookAdapter recentlyBookAdapter, showEbookAdapter;
	// 获得用户id
	private String userid = null;
	
	// 当前显示的标签页: 0 电子书 1 纸本书 2 藏书
	private int nowIndex = 0;
	// 弹出式pop菜单
	private PopupWindow mPopupWindow;
	// 弹出式pop菜单布局
	private View mPopView;
	
	// 书架菜单中的书籍排序
	private RelativeLayout mBookSortManagerLayout;
	// 书架菜单中的新增藏书
	private RelativeLayout mAddCollectBookLayout;
	// 书架菜单中的用户推荐
	private RelativeLayout mRecommendBookLayout;
	
	// 蒙版
	private RelativeLayout mCanversLayout;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bookshelf, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Uses the child manager so the tab fragments are nested in this fragment and follow its
		// lifecycle; initFragment and showSelectFragment both need it set first.
		mFragmentManager = getChildFragmentManager();
		initViews(view);
		initEvents();
		initFragment();
	}
	
	private void initFragment() {
		// Looks children up by the same tags showFragment adds them with, so instances the manager
		// already holds after recreation are reused instead of a second copy being added to the
		// container.
		mBookshelfEbookFragment = (BookshelfEbookFragment) mFragmentManager.findFragmentByTag("BookshelfEbookFragment");
		mBookshelfPaperbookFragment = (BookshelfPaperbookFragment) mFragmentManager.findFragmentByTag("BookshelfPaperbookFragment");
		mBookshelfCollectbookFragment = (BookshelfCollectbookFragment) mFragmentManager.findFragmentByTag("BookshelfCollectbookFragment");
		// Always starts on the e-book tab, even when a different tab was showing before
		// recreation.
		nowIndex = 0;
		showSelectFragment();
	}

	private void initViews(View view) {
		dao = new BookInforDao(mActivity);
		bookClassDao = new BookClassDao(mActivity);
		collectBookDao = new CollectBookDao(mActivity);
		recentlyBookAdapter = new RecentlyBookAdapter(mActivity, null);
		showEbookAdapter = new RecentlyBookAdapter(mActivity, null);
		userid = String.valueOf(Reader.getInstance(mActivity).getReaderid());
		titleBarLayout=(RelativeLayout)view.findViewById(R.id.title_bar_layout);
		titleRightImg=(ImageView)view.findViewById(R.id.bookshelf_title_right_img);
		ebookTextView=(TextView)view.findViewById(R.id.ebookTV);
		paperTextView=(TextView)view.findViewById(R.id.paperTV);
		collectTextView=(TextView)view.findViewById(R.id.collectTV);
		
		// Inflated with no parent, so the popup's size comes from the match-parent width and
		// wrap-content height passed to the PopupWindow below.
		mPopView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_news_pop, null);
		mCanversLayout = (RelativeLayout)view.findViewById(R.id.rl_canvers);
		mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mBookSortManagerLayout = (RelativeLayout)mPopView.findViewById(R.id.bookSortManagerLayout);
		mAddCollectBookLayout = (RelativeLayout)mPopView.findViewById(R.id.add_collectBook_layout);
		mRecommendBookLayout = (RelativeLayout)mPopView.findViewById(R.id.recommendBookLayout);
		
		// With the collect tab and its add entry gone, no click shown here sets nowIndex to 2.
		collectTextView.setVisibility(View.GONE);	// 藏书标签及新增藏书入口隐藏
		mAddCollectBookLayout.setVisibility(View.GONE);
	}

	private void initEvents() {
		titleRightImg.setOnClickListener(this);
		ebookTextView.setOnClickListener(this);
		paperTextView.setOnClickListener(this);

		// Clears the mask on every dismissal, including the dismiss calls each menu item makes
		// before it navigates.
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mCanversLayout.setVisibility(View.GONE);
			}
		});
		
		mBookSortManagerLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses first, so the menu and the mask are gone whether or not navigation
				// follows.
				mPopupWindow.dismiss();
				// When Tools.checkNet fails, the tap only closes the menu; a missing token sends
				// the user to login instead of the sort screen.
				if (Tools.checkNet(mActivity)) {
					if (Reader.getInstance(mActivity).checkToken()) {
						Tools.gotoActivity(mActivity, BookSortManager.class, true);
					} else {
						// 如果用户没有登录
						Tools.gotoActivity(mActivity, LoginActivity.class, true);
					}
				}	
			}
		});
		
		mAddCollectBookLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the other two items, this one has no network check and goes by the token
				// alone.
				mPopupWindow.dismiss();
				if (Reader.getInstance(mActivity).checkToken()) {
					Tools.gotoActivity(mActivity, AddCollectPaperBookActivity.class, true);
				} else {
					Tools.gotoActivity(mActivity, LoginActivity.class, true);
				}
			}
		});
		
		mRecommendBookLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				if (Tools.checkNet(mActivity)) {
					if (Reader.getInstance(mActivity).checkToken()) {
						// The capture activity gets an "action" int of 3 in its bundle through
						// Tools.gotoActivityAtParams instead of a plain gotoActivity call.
						Bundle bundle = new Bundle();
						bundle.putInt("action", 3);
						Tools.gotoActivityAtParams(mActivity, MipcaActivityCapture.class, bundle);
					} else {
						Tools.gotoActivity(mActivity, LoginActivity.class, true);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the title image and the two tab labels are registered with this listener, so only
		// those three ids reach the switch.
		switch (v.getId()) {
		case R.id.ebookTV:
			nowIndex = 0;	// 当前显示页面是电子书
			showSelectFragment();
			break;
		case R.id.paperTV:
			//点击纸本书 
			nowIndex = 1; // 当前页面是纸本书
			showSelectFragment();
			break;
		case R.id.bookshelf_title_right_img:
			// Follows the same network-then-token rule as the sort item in the popup menu.
			if (Tools.checkNet(mActivity)) {
					if (Reader.getInstance(mActivity).checkToken()) {
						Tools.gotoActivity(mActivity, BookSortManager.class, true);
					} else {
						// 如果用户没有登录
						Tools.gotoActivity(mActivity, LoginActivity.class, true);
					}
				}	
			break;
		default:
			break;
		}
	}

	@Override
	public String getFragmentName() {
		return "BookshelfFragment";
	}

	/**点击标签事件 用来切换fragment**/
	private void showSelectFragment() {
		// Tabs are restyled before the transaction. Hiding every existing child and then showing
		// the selected one in a single transaction leaves one child visible.
		// commitAllowingStateLoss avoids an exception if this runs after state is saved, at the
		// cost of the change possibly not being restored.
		setTabIndex();
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		hideFragments(transaction);
		showFragment(nowIndex, transaction);
		transaction.commitAllowingStateLoss();
	}
	
	/**刷新当前显示的书架**/
	public void refreshDate(){
		// Refreshes only the tab in nowIndex. A tab whose fragment has not been created yet is
		// skipped, because showFragment loads it when it is first added.
		if (nowIndex == 0) {
			if (mBookshelfEbookFragment != null) {
				MyLog.e(TAG, "点击我的书架菜单 刷新了電子書书架");
				mBookshelfEbookFragment.refreshDate();
			}
		} else if(nowIndex == 1) {
			if (mBookshelfPaperbookFragment != null) {
				MyLog.e(TAG, "点击我的书架菜单 刷新了電子書纸本书书架");
				mBookshelfPaperbookFragment.refreshDate();
			}
		} else if (nowIndex == 2) {
			if (mBookshelfCollectbookFragment != null) {
				MyLog.e(TAG, "点击我的书架菜单 刷新了電子書藏书书架");
				mBookshelfCollectbookFragment.refreshDate();
			}
		}
	}
	
	/**用过fragment的排序显示切换到对应的fragmentUI界面上**/
	private void showFragment(int index, FragmentTransaction transaction) {
		switch (index) {
		case 0:		// 电子书
			// On the first visit the fragment is created and added under its tag, and add makes it
			// visible without a show call. On later visits it is refreshed and then shown. For
			// example, tapping the paper tab for the first time hides the e-book child and adds a
			// new paper child.
			if (mBookshelfEbookFragment == null) {
				mBookshelfEbookFragment = new BookshelfEbookFragment();
				transaction.add(R.id.bookkshelf_book_type_layout, mBookshelfEbookFragment, "BookshelfEbookFragment");
			}else {
				MyLog.e(TAG, "点击我的电子书按钮 刷新了電子書书架");
				mBookshelfEbookFragment.refreshDate();
				transaction.show(mBookshelfEbookFragment);
			}
			break;
		case 1:		// 纸本书列表
			if (mBookshelfPaperbookFragment == null) {
				mBookshelfPaperbookFragment = new BookshelfPaperbookFragment();
				transaction.add(R.id.bookkshelf_book_type_layout, mBookshelfPaperbookFragment, "BookshelfPaperbookFragment");
			} else {
				MyLog.e(TAG, "点击我的纸本书按钮 刷新了纸本书书架");
				mBookshelfPaperbookFragment.refreshDate();
				transaction.show(mBookshelfPaperbookFragment);
			}
			break;
		case 2:		// 藏书列表
			if (mBookshelfCollectbookFragment == null) {
				mBookshelfCollectbookFragment = new BookshelfCollectbookFragment();
				transaction.add(R.id.bookkshelf_book_type_layout, mBookshelfCollectbookFragment, "BookshelfCollectbookFragment");
			} else {
				MyLog.e(TAG, "点击我的藏书按钮 刷新了藏书书架");
				mBookshelfCollectbookFragment.refreshDate();
				transaction.show(mBookshelfCollectbookFragment);
			}
			break;
		default:
			// An index outside 0 to 2 only shows a toast, and since hideFragments already ran, no
			// child stays visible.
			Tools.showToast(mActivity, "显示菜单对应视图错误index='" + index + "'");
			break;
		}
	}

	// Hides every child that exists, whichever tab is coming next; a null field means that tab was
	// never opened, so there is nothing to hide.
	private void hideFragments(FragmentTransaction transaction) {
		if (mBookshelfPaperbookFragment != null) {
			transaction.hide(mBookshelfPaperbookFragment);
		}
		if (mBookshelfEbookFragment != null) {
			transaction.hide(mBookshelfEbookFragment);
		}
		if (mBookshelfCollectbookFragment != null) {
			transaction.hide(mBookshelfCollectbookFragment);
		}
	}
	
	/** 设置标签背景图及文字颜色 */
	private void setTabIndex() {
		// Only indexes 0 and 1 restyle the labels, so nowIndex 2 leaves the tab backgrounds and
		// colours as they were.
		if (nowIndex == 0) {
			// 显示的是电子书
			ebookTextView.setBackgroundResource(R.drawable.tab_bg2);
			ebookTextView.setTextColor(this.mActivity.getResources().getColor(R.color.bookHeadcolor1));
			paperTextView.setBackgroundResource(R.drawable.tab_bg5);
			paperTextView.setTextColor(this.mActivity.getResources().getColor(R.color.bookHeadcolor2));
		}else if(nowIndex == 1) {
			// 显示的是纸本书
			paperTextView.setBackgroundResource(R.drawable.tab_bg6);
			paperTextView.setTextColor(this.mActivity.getResources().getColor(R.color.bookHeadcolor1));
			ebookTextView.setBackgroundResource(R.drawable.tab_bg1);
			ebookTextView.setTextColor(this.mActivity.getResources().getColor(R.color.bookHeadcolor2));
		}
	}
}
