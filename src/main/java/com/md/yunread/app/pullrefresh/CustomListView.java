/*
 * Extends ListView with a header that slides in as its top padding changes, and a footer whose
 * text and spinner follow two flags. Touch events move the header through a four-step state held
 * in mState: done, pull, release and refreshing. Scroll callbacks record whether the last row is
 * visible, and start a load when scrolling stops there. The header is hidden by a top padding of
 * minus its measured height, so init measures that height before the first state change.
 */
package com.md.yunread.app.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.md.yunread.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的ListView.
 * Pulling the header down past its own height and letting go calls OnRefreshListener.onRefresh();
 * coming to rest on the last row, or a tap on the footer, calls OnLoadMoreListener.onLoadMore().
 * Each stays in its loading state, and calls its listener no second time, until the owner calls
 * onRefreshComplete() or onLoadMoreComplete(). Header and footer are not selectable, so item ids
 * in click callbacks stay the adapter's own.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Header states kept in mState: DONE hides the header, REFRESHING shows it at full height, and
	 * the two pull states follow the finger.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部下拉距离之比 */
	private static final int RATIO = 2;

	/**
	 * Header parts, found once in init and updated by setHeadState.
	 */
	private View mHeadView;
	private ImageView mArrowImageView;
	private ProgressBar mHeadProgressBar;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	/**
	 * Measured header height; it is both the pull distance that arms a refresh and, negated, the
	 * padding that hides the header.
	 */
	private int mHeadHeight;
	private int mState = DONE;
	/**
	 * mRecording is true while a drag that began at, or reached, the top of the list is being
	 * tracked; mStartY is the finger Y where tracking began.
	 */
	private boolean mRecording;
	private float mStartY;

	private View mFootView;
	private ProgressBar mFootProgressBar;
	private TextView mFootTextView;
	/**
	 * Records whether mFootView is in the list, so setFooterShown adds or removes it only when the
	 * state really changes.
	 */
	private boolean mFooterAdded;
	/**
	 * True from startLoadMore until onLoadMoreComplete; while set, no second load can start.
	 */
	private boolean mLoadingMore;
	/** false once the owner says the last page is shown: the footer then no longer loads. */
	boolean mHasMore = true;
	/**
	 * Set by onScroll when the last item, header and footer included, is on screen.
	 */
	private boolean mAtEnd;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Inflation constructor used by layouts; both constructors run the same init.
	 */
	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Inflates header and footer, hides the header, wires the footer tap, and makes the view its
	 * own scroll listener, so pull and load work without any setup by the caller.
	 */
	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeadView = inflater.inflate(R.layout.pull_to_refresh_head, null);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mHeadProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured with unspecified specs because the view has no parent yet; the height found
		// here is what hides and arms the header.
		mHeadView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		mHeadHeight = mHeadView.getMeasuredHeight();
		// Added with isSelectable false so it is never a clickable item; on older Android versions
		// header views must be added before setAdapter, which doing it in init ensures.
		addHeaderView(mHeadView, null, false);
		// Applying DONE sets the negative top padding, so the header starts hidden.
		setHeadState(DONE);

		// The footer is only inflated here; setFooterShown adds it once a load listener is set.
		mFootView = inflater.inflate(R.layout.pull_listview_footer, null);
		mFootProgressBar = (ProgressBar) mFootView.findViewById(R.id.pull_listview_footer_progressbar);
		mFootTextView = (TextView) mFootView.findViewById(R.id.pull_listview_footer_hint_textview);
		mFootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// ListView keeps a single OnScrollListener, so a caller that sets another one replaces
		// this view and turns off loading at the end of the list.
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}

	/**
	 * The footer is shown from the first load listener on.
	 */
	public void setOnLoadListener(OnLoadMoreListener loadMoreListener) {
		mLoadMoreListener = loadMoreListener;
		// Passing null removes the footer again.
		setFooterShown(loadMoreListener != null);
	}

	/**
	 * Adding or removing happens only on a change of state, guarded by mFooterAdded; the footer
	 * text is refreshed either way. Package-private so XListView can call it.
	 */
	void setFooterShown(boolean shown) {
		if (shown && !mFooterAdded) {
			addFooterView(mFootView, null, false);
		} else if (!shown && mFooterAdded) {
			removeFooterView(mFootView);
		}
		mFooterAdded = shown;
		setFootState();
	}

	/** 刷新完成: the header folds away and shows the time of this refresh. */
	public void onRefreshComplete() {
		setHeadState(DONE);
		// The time shown is when loading finished, formatted with the pattern from the string
		// resources.
		setRefreshTime(new SimpleDateFormat(getContext().getString(R.string.pull_to_refresh_dateformat))
				.format(new Date()));
	}

	/** 加载更多完成: the footer may load again. */
	public void onLoadMoreComplete() {
		// Only clears the flag; the listener is not called again until the next scroll to the end
		// or footer tap.
		mLoadingMore = false;
		setFootState();
	}

	public void setRefreshTime(String time) {
		mLastUpdatedTextView.setText(getContext().getString(R.string.pull_to_refresh_update) + time);
	}

	/**
	 * Single entry for loading more, whether from a footer tap or from coming to rest at the end.
	 * It does nothing while a load runs, after the last page, during a header refresh, or with no
	 * listener. Otherwise it marks loading and updates the footer before calling the listener, so
	 * a listener that calls onLoadMoreComplete at once still leaves a consistent state.
	 */
	void startLoadMore() {
		if (mLoadingMore || !mHasMore || mState == REFRESHING || mLoadMoreListener == null) {
			return;
		}
		mLoadingMore = true;
		setFootState();
		mLoadMoreListener.onLoadMore();
	}

	/**
	 * While loading, the footer shows the spinner and the loading text; otherwise it shows the
	 * normal hint if more remain, or the no-more text.
	 */
	void setFootState() {
		mFootProgressBar.setVisibility(mLoadingMore ? View.VISIBLE : View.GONE);
		mFootTextView.setText(mLoadingMore ? R.string.pull_to_refresh_refreshing_label
				: mHasMore ? R.string.pull_footer_hint_normal : R.string.pull_to_refresh_notmore);
	}

	/**
	 * Sets mState and makes the header views match it. Padding changes only for DONE (hidden) and
	 * REFRESHING (fully shown); for the two pull states onTouchEvent sets it right after this
	 * call.
	 */
	private void setHeadState(int state) {
		mState = state;
		// The arrow is visible only during the two pull states.
		mArrowImageView.setVisibility(state == REFRESHING || state == DONE ? View.GONE : View.VISIBLE);
		// The arrow points down while pulling and turns over once a release would refresh.
		mArrowImageView.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		mHeadProgressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		mTipsTextView.setText(state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label
				: state == REFRESHING ? R.string.pull_to_refresh_refreshing_label : R.string.pull_to_refresh_pull_label);
		if (state == DONE) {
			setHeadPadding(-mHeadHeight);
		} else if (state == REFRESHING) {
			setHeadPadding(0);
		}
	}

	/**
	 * Only the top padding changes; a negative value pushes the header above the top of the list.
	 */
	private void setHeadPadding(int top) {
		mHeadView.setPadding(mHeadView.getPaddingLeft(), top, mHeadView.getPaddingRight(),
				mHeadView.getPaddingBottom());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshListener != null && mState != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only a touch that starts with the header row visible is tracked.
				mRecording = getFirstVisiblePosition() == 0;
				mStartY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that scrolls the list up to its top starts tracking here, measuring from
				// this point so the header does not jump into view.
				if (!mRecording && getFirstVisiblePosition() == 0) {
					mRecording = true;
					mStartY = ev.getY();
				}
				if (mRecording) {
					// The cast applies to the difference before dividing. Example with a 60 px
					// header: a finger 150.8 px below the start gives 150 / 2 = 75, which is >=
					// 60, so the state is RELEASE_TO_REFRESH with top padding 15. At 100 px the
					// pull is 50, giving PULL_TO_REFRESH with padding -10.
					int pull = (int) (ev.getY() - mStartY) / RATIO;
					if (pull > 0) {
						setHeadState(pull >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						setHeadPadding(pull - mHeadHeight);
					} else if (mState != DONE) {
						setHeadState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mRecording = false;
				// A release past the header height starts the refresh; REFRESHING also shuts off
				// touch handling until onRefreshComplete.
				if (mState == RELEASE_TO_REFRESH) {
					setHeadState(REFRESHING);
					mRefreshListener.onRefresh();
				} else if (mState == PULL_TO_REFRESH) {
					setHeadState(DONE);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Zero items never counts as the end, so an empty list does not trigger a load.
		mAtEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading starts only once scrolling comes to rest at the end, not on every scroll frame.
		if (scrollState == SCROLL_STATE_IDLE && mAtEnd) {
			startLoadMore();
		}
	}
}
