/*
 * Shows the first-run guide as a ViewPager with one centred text page per entry of PAGES, and a
 * start button. A page-change listener shows the button on the last page and hides it on the
 * others. Pressing the button calls finishGuide, which records in AppInfo that the guide was seen,
 * opens MainActivity and closes this screen. Subclasses override finishGuide to end the guide in
 * another way.
 */
package com.md.yunread.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.model.AppInfo;
import com.md.yunread.app.util.Tools;

/**
 * 首次启动的引导页：几页介绍，最后一页的按钮进入首页，以后不再显示
 */
public class GuideActivity extends Activity {

	/**
	 * Each string is one page, and both the page count and the last index come from this array;
	 * with three entries the last index is 2.
	 */
	private static final String[] PAGES = { "纸本书借阅：在线选书，快递到家", "扫一扫：扫描图书条码，查看馆藏与借购", "我的：借阅、荐购、订单一目了然" };

	private ViewPager mViewPager;
	private Button startButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		startButton = (Button) findViewById(R.id.guide_start);
		// Pages are plain TextViews and instantiateItem returns the view itself, so
		// isViewFromObject can compare by identity.
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(GuideActivity.this);
				page.setGravity(Gravity.CENTER);
				page.setTextSize(20);
				page.setText(PAGES[position]);
				// The page must be added to the container here; destroyItem removes the same view
				// when the pager drops it.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// 只有最后一页显示进入按钮
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three pages only position 2 shows the button; INVISIBLE, unlike GONE, keeps
				// the button's space in the layout.
				startButton.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.INVISIBLE);
			}
		});
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishGuide();
			}
		});
	}

	/** 引导结束：记住已看过引导，进入首页 */
	protected void finishGuide() {
		AppInfo.getInstance(this).setNotStartGuide();
		Tools.gotoActivity(this, MainActivity.class);
		// finish removes the guide from the back stack, so pressing Back in MainActivity does not
		// return to it.
		finish();
	}
}
