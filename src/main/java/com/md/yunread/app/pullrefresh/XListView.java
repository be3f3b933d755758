package com.md.yunread.app.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh list whose owner takes both callbacks through one IXListViewListener.
 * Pulling and loading work as in CustomListView; setPullLoadEnable also tells whether more pages
 * remain, and on the last page the footer says so and loads no more.
 */
public class XListView extends CustomListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces any listeners set through setOnRefreshListener or setOnLoadListener, and shows the
	 * footer.
	 */
	public void setXListViewListener(final IXListViewListener listener) {
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}
		});
		setOnLoadListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				listener.onLoadMore();
			}
		});
	}

	/**
	 * @param enable  whether the footer is shown at all
	 * @param hasMore false on the last page: the footer then tells there is no more
	 */
	public void setPullLoadEnable(boolean enable, boolean hasMore) {
		// mHasMore is set before setFooterShown, so the footer text it refreshes already reflects
		// the last page.
		mHasMore = hasMore;
		setFooterShown(enable);
	}

	/**
	 * Same as onRefreshComplete: the header folds and shows the current time.
	 */
	public void stopRefresh() {
		onRefreshComplete();
	}

	public void stopLoadMore() {
		onLoadMoreComplete();
	}
}
