/*
 * Builds the paper-book shelf. For the current reader it loads the book classes of getBookType
 * from BookClassDao, then makes one text tab per class in a horizontal strip and one page fragment
 * per class, joined by FragmentViewPagerAdapter. Tapping a tab moves the pager. Selecting a page
 * marks its tab and then, in a posted task, calls showDatas on that page. Resumes after the first
 * one rebuild everything only when the session flag asks for it. Subclasses change the book type,
 * the page fragment and the flag that is read.
 */
package com.md.yunread.app.fragment.bookshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.adapter.FragmentViewPagerAdapter;
import com.md.yunread.app.database.BookClassDao;
import com.md.yunread.app.fragment.BaseFragment;
import com.md.yunread.app.model.AppSessionDate;
import com.md.yunread.app.model.BookClass;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;
import com.md.yunread.app.widget.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架的纸本书界面：顶部是本地数据库里的分类栏目，每个分类一页 ShowPaperFragment
 */
@SuppressLint({"ValidFragment","NewApi"})
public class BookshelfPaperbookFragment extends BaseFragment {

	private static final String TAG = "BookshelfPaperbookFragment";
	// Set in onAttach; used by the DAO, Reader and the tab views.
	protected Activity mActivity;
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private LinearLayout mRadioGroup_content;
	private RelativeLayout rl_column;
	private ViewPager mViewPager;
	private ImageView shade_left;
	private ImageView shade_right;
	/** 分类目录 */
	private List<BookClass> bookClassList = new ArrayList<BookClass>();
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/** 屏幕宽度 */
	private int mScreenWidth = 0;
	/** Item宽度 */
	private int mItemWidth = 0;
	// Counts refreshDate calls that pass the login check; 0 marks the first resume, right after
	// onViewCreated built the tabs.
	public int showDataCount = 0;

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_bookshelf_ebook, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Five tabs span the screen: a 1080-pixel-wide screen gives 216-pixel tabs before margins.
		mScreenWidth = Tools.getWindowsWidth(mActivity);
		mItemWidth = mScreenWidth / 5;
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) view.findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) view.findViewById(R.id.mRadioGroup_content);
		rl_column = (RelativeLayout) view.findViewById(R.id.rl_column);
		mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);
		shade_left = (ImageView) view.findViewById(R.id.shade_left);
		shade_right = (ImageView) view.findViewById(R.id.shade_right);
		initFragmentAll();
		// Without a valid token a login tip covers the shelf, but the tabs and pages have already
		// been built.
		if (!Reader.getInstance(mActivity).checkToken()) {
			TipUtil.ShowLoginTip(mActivity, getView());
		} else {
			TipUtil.hideTipLayout(getView());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshDate();
	}

	/** 首次不刷新；之后只在会话标记要求时重建栏目与页面 */
	public void refreshDate() {
		if (!Reader.getInstance(mActivity).checkToken()) {
			TipUtil.ShowLoginTip(mActivity, getView());
			return;
		}
		TipUtil.hideTipLayout(getView());
		// Because of the && short-circuit, the flag is neither read nor cleared on the first
		// resume; later resumes rebuild only when it was set.
		if (showDataCount != 0 && isNeedAgainLoadDate()) {
			initFragmentAll();
		}
		// Counted only after the login check passes, so resumes while logged out do not use up the
		// first-resume skip.
		showDataCount++;
	}

	/** 是否需要重新加载，并清除标记 */
	protected boolean isNeedAgainLoadDate() {
		// Reads and clears the flag in one step, so one request leads to one rebuild.
		AppSessionDate session = AppSessionDate.getInstance(mActivity);
		boolean need = session.isNeedPaperbookFragmentAgainLoadDate();
		session.closeNeedPaperbookFragmentAgainLoadDate();
		return need;
	}

	/** 分类的图书类型 */
	protected int getBookType() {
		// This shelf uses type 0; the collect-book subclass returns 2.
		return 0;
	}

	/** 一个分类的图书页 */
	protected Fragment newShowFragment() {
		return new ShowPaperFragment();
	}

	private void initFragmentAll() {
		String userid = String.valueOf(Reader.getInstance(mActivity).getReaderid());
		// The DAO is queried by the reader's ID and the book type.
		bookClassList = new BookClassDao(mActivity).getBookClass(userid, getBookType());
		initTabColumn();
		initFragment();
	}

	/** 栏目：每个分类一个文字标签，点击切换到对应页 */
	private void initTabColumn() {
		// Clearing first stops a rebuild from adding a second set of tabs.
		mRadioGroup_content.removeAllViews();
		mColumnHorizontalScrollView.setParam(mActivity, mScreenWidth, mRadioGroup_content, shade_left, shade_right, rl_column);
		for (int i = 0; i < bookClassList.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			TextView columnTextView = new TextView(mActivity);
			columnTextView.setTextAppearance(mActivity, R.style.top_category_scroll_view_item_text);
			columnTextView.setBackgroundResource(R.drawable.radio_buttong_bg);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setPadding(5, 5, 5, 5);
			columnTextView.setText(bookClassList.get(i).sortname);
			columnTextView.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
			// The first tab starts selected, to match the pager's first page.
			columnTextView.setSelected(i == 0);
			// index is a final copy of i, so each listener keeps its own position.
			final int index = i;
			columnTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			mRadioGroup_content.addView(columnTextView, i, params);
		}
	}

	private void initFragment() {
		// The list is reused, so the previous classes' pages are removed before new ones are made.
		fragments.clear();
		for (BookClass bookClass : bookClassList) {
			Bundle data = new Bundle();
			// Each page receives its class's name and ID as arguments.
			data.putString("sortname", bookClass.sortname);
			data.putInt("sortid", bookClass.sortid);
			Fragment fragment = newShowFragment();
			fragment.setArguments(data);
			fragments.add(fragment);
		}
		// The constructor sets itself as the pager's adapter and listener, so no setAdapter call
		// follows.
		FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getChildFragmentManager(), mViewPager, fragments);
		adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
			@Override
			public void onExtraPageSelected(final int position) {
				// Tabs and pages share indices because both come from bookClassList, so only the
				// tab at the new position is marked.
				for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
					mRadioGroup_content.getChildAt(i).setSelected(i == position);
				}
				// 刷新新的当前页：别的分类移过来的书要显示出来
				mViewPager.post(new Runnable() {
					@Override
					public void run() {
						// Posting delays the refresh until after the pager has handled the page
						// change.
						Fragment page = fragments.get(position);
						// Any page that is not a ShowPaperFragment is treated as a
						// ShowMyShelfCollectBookFrag, the kind the collect-book subclass creates.
						if (page instanceof ShowPaperFragment) {
							((ShowPaperFragment) page).showDatas();
						} else {
							((ShowMyShelfCollectBookFrag) page).showDatas();
						}
					}
				});
			}
		});
	}
}
