/*
 * Extends ListView with a footer text row and a load-more trigger. The view listens to its own
 * scrolling; when a scroll settles with the last row in view, it shows a loading text and calls
 * onLoadMore once. The page then calls stopLoadMore, which reopens the trigger and sets the
 * footer's final text. Scroll listeners set from outside are kept and forwarded, so they do not
 * replace this view.
 */
package com.obletec.bplusc.reader.book.chapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.app.ResourceConfig;

/**
 * A ListView that asks its listener for more rows when a scroll stops at the last row, and shows
 * the loading state in a footer text.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Implemented by the page that fills the list.
     */
    public interface IXListViewListener {
        public void onRefresh();

        public void onLoadMore();
    }

    private IXListViewListener mListViewListener;
    private AbsListView.OnScrollListener mScrollListener;
    private TextView mFooterView;
    private boolean mEnablePullLoad;
    private boolean mEnablePullRefresh;
    /**
     * True from a triggered load until stopLoadMore or setPullLoadEnable runs; while it is set,
     * idle scrolls call nothing.
     */
    private boolean mPullLoading;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        super.setOnScrollListener(this);
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        // 12 dp in pixels, truncated; a density of 2.0 gives 24.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mFooterView.setPadding(0, padding, 0, padding);
        mFooterView.setVisibility(GONE);
        // The footer is not selectable and stays GONE until load-more is enabled.
        addFooterView(mFooterView, null, false);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Clearing the flag here also lets a load that never got stopLoadMore be triggered again.
        mPullLoading = false;
        mFooterView.setVisibility(enable ? VISIBLE : GONE);
    }

    public boolean isEnablePullLoad() {
        return mEnablePullLoad;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    /**
     * Ends a load; a non-null text stays in the footer, e.g. "no more chapters".
     */
    public void stopLoadMore(String footerText) {
        mPullLoading = false;
        mFooterView.setText(footerText);
        // A null text empties the footer but leaves its visibility as it was; hideFooter removes
        // it.
        if (footerText != null) {
            mFooterView.setVisibility(VISIBLE);
        }
    }

    public void setFooterTextColor(int color) {
        mFooterView.setTextColor(color);
    }

    public void hideFooter() {
        mFooterView.setVisibility(GONE);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // The ListView's own listener stays this view, as set in initWithContext, because
        // replacing it would stop load-more. The caller's listener is only stored, and each
        // callback calls it first.
        mScrollListener = listener;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
        // getCount includes the footer row: with 20 chapters and no header the count is 21, and a
        // load starts once position 20, the footer, is visible.
        if (scrollState == SCROLL_STATE_IDLE && mEnablePullLoad && !mPullLoading
                && mListViewListener != null && getCount() > 0
                && getLastVisiblePosition() >= getCount() - 1) {
            mPullLoading = true;
            mFooterView.setText(ResourceConfig.getStringResource("loading_data"));
            mFooterView.setVisibility(VISIBLE);
            mListViewListener.onLoadMore();
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
