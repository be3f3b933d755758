/*
 * Joins the ebook tab widget to a ViewPager through FragmentViewPagerAdapter. A tab tap calls
 * onTabSelected, which moves the pager, and a page change tells the widget which tab to mark. The
 * pages are the new-book list, the hot-book list and, when the reader's library ID is not -1, the
 * library's own ebooks.
 */
package com.md.yunread.app.fragment.ebook;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.md.yunread.app.R;
import com.md.yunread.app.adapter.FragmentViewPagerAdapter;
import com.md.yunread.app.fragment.BaseFragment;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.widget.EbookTopTabWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子书界面：顶部标签（新书榜、热读榜，绑定了图书馆时还有本馆电子书），每个标签一页
 */
public class EbookFragment extends BaseFragment implements EbookTopTabWidget.OnEbookTabListener {

	private static final String TAG = "EbookFragment";
	private Activity mActivity;
	private EbookTopTabWidget topTabWidget;
	private ViewPager viewPager;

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
		return inflater.inflate(R.layout.fragment_ebook, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		topTabWidget = (EbookTopTabWidget) view.findViewById(R.id.ebook_top_tab);
		topTabWidget.setOnTopIndicatorListener(this);
		viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		// 页面与标签一一对应：标签栏在绑定了图书馆时才有第三个标签
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new EbookNewBookTabFragment2());
		fragments.add(new EbookHotBookTabFragment2());
		// A library ID of -1 leaves the pager with two pages; tab indices must match these page
		// positions.
		if (Reader.getInstance(mActivity).getLibraryid() != -1) {
			fragments.add(new EbookLibFragment());
		}
		// The adapter attaches itself to the pager; the child fragment manager keeps the pages
		// tied to this fragment.
		FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getChildFragmentManager(), viewPager, fragments);
		adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
			@Override
			public void onExtraPageSelected(int i) {
				// The new page position is passed on so the widget marks the matching tab.
				topTabWidget.setTabsDisplay(mActivity, i);
			}
		});
	}

	@Override
	public void onTabSelected(int index) {
		// The tab index is used directly as the page position.
		viewPager.setCurrentItem(index);
	}
}
