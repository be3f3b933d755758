/*
 * Wraps page content in a container that can be dragged down to add or remove the page's bookmark.
 * onInterceptTouchEvent decides whether a drag becomes a pull, onTouchEvent moves the inner layout
 * with it and, on a release past the threshold, calls the registered observer, and
 * scrollSmoothlyTop with computeScroll animates the layout back. The state field moves from DONE
 * to PULL_To_REFRESH when a pull is recognised, to RELEASE_To_REFRESH once it is deep enough, and
 * back to DONE on release or cancel. isBookMarkAdded chooses between the observer's add and delete
 * and controls whether the bookmark icon shows.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.obletec.bplusc.app.ResourceConfig;
import com.neusoft.reader.ui.pageflip.TouchHandleObserver;

public class PullAddBookMarkView extends RelativeLayout {
	
	public interface PullAddBookMarkViewObserver {

		/** <br>描述:在下拉的时候添加书签</br>*/
		boolean addBookMark();

		/** <br>描述:在下拉的时候删除书签</br>*/
		boolean deleteBookMark();
	
	}
	
	private ImageView mBookMarkView;
	private ImageView mHeadBookMarkView;
	
	private TextView mTipsTextview;//用于所展示的文字
	private RotateAnimation mAnimation;
	private RotateAnimation mEeverseAnimation;
	
	
	private final int RELEASE_To_REFRESH = 0;
	private final int PULL_To_REFRESH = 1;
	private final int REFRESHING = 2;
	private final int DONE = 3;
	
	public RelativeLayout mWholeContainer;
	
	private LinearLayout mInnerLayout;
	private int mHeadContentHeight;
	
	private int startY;
	private int state;// 0 releasing refreshing, 1 pulling refreshing, 2 refreshing, 3 done
	private boolean isScrollable;
	
	/**
	 * Drag-to-offset divisor: a 300 px drag moves the page 100 px.
	 */
	private final int RATIO = 3;
	
	private Context mContext;
	
	private TouchHandleObserver mTouchObserver;
	
	protected int mDownX;
	protected int mDownY;
	
	private Scroller mScroller;
	
	/**
	 * True while the return scroll runs; pulls are not intercepted during it.
	 */
	private boolean isOnScroll = false;
	
	/**
	 * Page offset when the return scroll started, so computeScroll can map the scroller's 0 to
	 * mScrollStartY onto -mScrollStartY to 0.
	 */
	private int mScrollStartY;
	
	public boolean isBookMarkAdded = false;
	
	/** <br>描述:记录上次添加书签的状态，用户在没翻页的情况下，
	 *         操作书签，状态的转换 </br>*/
	private boolean mBookMarkAddState = false;
	
	private PullAddBookMarkViewObserver mObserver;
	
	/**
	 * Set once the current gesture is recognised as a pull; from then on onTouchEvent handles it
	 * and isOccupyTouch reports true.
	 */
	private boolean mIsTouchChecked;
	
	/** <br>描述:此页下拉书签失效 </br>*/
	private boolean mIsPullForbidden = false;
	
	/**
	 * Replaced in init by 1.5 times the platform's scaled touch slop, so a slop of 16 px gives 24.
	 */
	protected int TOUCH_SLOP = 10;
	
	public PullAddBookMarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public PullAddBookMarkView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Pull depth beyond the icon height in pixels: negative while short of the threshold, zero or
	 * more once past it.
	 */
	private int mHeadPadding = 0;
	
	private void init(final Context context) {
		mContext = context;
		// The accelerate-decelerate interpolator eases the return scroll at both ends.
		mScroller = new Scroller(mContext, new AccelerateDecelerateInterpolator());
		// The layout is inflated into this view, so the lookups below find its children.
		LayoutInflater.from(context).inflate(
				ResourceConfig.getLayoutResource("elstic_view_layout"),
				this);
		
		mWholeContainer = (RelativeLayout) findViewById(ResourceConfig.getIdResource("whole_container"));
		
		mInnerLayout = (LinearLayout) findViewById(ResourceConfig.getIdResource("elastic_inner_container"));
		mInnerLayout.setOrientation(LinearLayout.VERTICAL);
		
		mBookMarkView = (ImageView) findViewById(ResourceConfig.getIdResource("elastic_bookmark_added"));
		// A pull past the bookmark icon's height adds or deletes the bookmark.
		measureView(mBookMarkView);
		mHeadContentHeight = mBookMarkView.getMeasuredHeight();
		
		// Starts idle with no bookmark shown.
		state = DONE;
		
		isScrollable = false;
		
		mBookMarkView.setPadding(0, -6, 0, 0);
		
		setBookMarkAdded(false);
		
		TOUCH_SLOP = (int) (ViewConfiguration.get(context).getScaledTouchSlop() * 1.5f);
	}
	
	public void setBookMarkVisible(final boolean visibility) {
		// Acts only while the page has a bookmark; without one the icon stays hidden whatever is
		// passed.
		if(isBookMarkAdded) {
			if(!visibility) {
				mBookMarkView.setVisibility(View.GONE);
				
			} else {
				mBookMarkView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 描述:测量View的长和高  <br>
	 * @param child
	 */
	private void measureView(final View child) {
		// Measures a view before layout so its height is known in init: width against a zero-size
		// parent, height exact when the params give a positive height, otherwise unspecified so
		// the view takes its natural height.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		
		// A view without params is measured as full width and wrap-content height.
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		
		int lpHeight = p.height;
		
		int childHeightSpec;
		
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
			
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			
		}
		
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	private void scrollSmoothlyTop(){
		
		isOnScroll = true;
		
		// Current downward offset of the page; head height 60 and padding 30 give 90.
		mScrollStartY =  mHeadPadding + mHeadContentHeight;
		
		// Scrolls from 0 to that offset over 200 ms; computeScroll subtracts the start, so the
		// page moves from -90 back to 0.
		mScroller.startScroll(0, 0, 0, mScrollStartY, 200);
		
		postInvalidate();
	}
	
	public void addChild(final View childView) {
		// addChild appends to the inner layout, while addBody below inserts its view first.
		mInnerLayout.addView(childView);
	}
	
	public void addChild(final View childView, int index) {
		mInnerLayout.addView(childView, index);
	}
	
	@Override
	public void addView(final View body) {
		// Overridden so outside callers place views in the outer container, not directly in this
		// layout.
		mWholeContainer.addView(body);
	}
	
	public void addBody(final View body) {
		mInnerLayout.addView(body, 0);
	}
	
	public void clear() {
		
		// After this the inner layout and icon are null, so the view must not be touched or drawn
		// again.
		if (mInnerLayout != null) {
			mInnerLayout.removeAllViews();
			mInnerLayout.setBackgroundDrawable(null);
			mInnerLayout = null;
		}
		mTipsTextview = null;

		if (mHeadBookMarkView != null) {
			mHeadBookMarkView.setBackgroundDrawable(null);
			mHeadBookMarkView.setImageDrawable(null);
			mHeadBookMarkView = null;
		}
		
		if(mBookMarkView != null) {
			mBookMarkView.setBackgroundDrawable(null);
			mBookMarkView.setImageDrawable(null);
			mBookMarkView = null;
		}

		if (mAnimation != null) {
			mAnimation.cancel();
			mAnimation = null;
		}
		if (mEeverseAnimation != null) {
			mEeverseAnimation.cancel();
			mEeverseAnimation = null;
		}
		if (mWholeContainer != null) {
			mWholeContainer.removeAllViews();
			mWholeContainer.setBackgroundDrawable(null);
			mWholeContainer = null;
		}
		mObserver = null;
		mContext = null;
		removeAllViews();
		setBackgroundDrawable(null);
	}
	
	/**
	 * A downward drag past TOUCH_SLOP that is more vertical than horizontal starts a pull, unless
	 * pulling is forbidden on this page or the touch observer keeps the touch for others.
	 */
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		if (mIsPullForbidden || isOnScroll
				|| (mTouchObserver != null && !mTouchObserver.notifyHandleTouch(this, event))) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = (int) event.getX();
			mDownY = (int) event.getY();
			// Each new touch starts unrecognised.
			mIsTouchChecked = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !mIsTouchChecked) {
			// A move from (100,200) to (110,240) gives moveY 40, above both a slop of 24 and the
			// horizontal 10, so the pull starts.
			int moveY = (int) event.getY() - mDownY;
			if (moveY > TOUCH_SLOP && moveY > Math.abs((int) event.getX() - mDownX)) {
				mIsTouchChecked = true;
				// Depth is measured from the down point, so movement made before recognition
				// counts toward the pull.
				startY = mDownY;
				state = PULL_To_REFRESH;
			}
		}
		return mIsTouchChecked;
	}
	
	/**
	 * The page follows a RATIO-th of the pull. Released once pulled past the bookmark icon's
	 * height, the pull adds the bookmark, or deletes it where the page has one; then the page
	 * scrolls back.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (!mIsTouchChecked) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// With head height 60, a 240 px drag gives 240/3 - 60 = 20 and RELEASE_To_REFRESH; a
			// 120 px drag gives 40 - 60 = -20 and PULL_To_REFRESH; dragging above the start clamps
			// to 0, giving -60.
			mHeadPadding = Math.max(0, ((int) event.getY() - startY) / RATIO) - mHeadContentHeight;
			state = mHeadPadding >= 0 ? RELEASE_To_REFRESH : PULL_To_REFRESH;
			// Scrolling to a negative y moves the content down by the pulled distance, 80 px in
			// the first example.
			mInnerLayout.scrollTo(0, -(mHeadPadding + mHeadContentHeight));
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Only a real release past the threshold toggles the bookmark; a cancel just scrolls
			// back. isBookMarkAdded is not changed here, only through setBookMarkAdded.
			if (event.getAction() == MotionEvent.ACTION_UP && state == RELEASE_To_REFRESH && mObserver != null) {
				if (isBookMarkAdded) {
					mObserver.deleteBookMark();
				} else {
					mObserver.addBookMark();
				}
			}
			state = DONE;
			mIsTouchChecked = false;
			// Scrolls back in every case, including a pull that stopped short of the threshold.
			scrollSmoothlyTop();
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
	
	@Override
	public void computeScroll() {
		// Moves the page back up while scrollSmoothlyTop's scroll runs, and ends it after.
		if (mScroller.computeScrollOffset()) {
			mInnerLayout.scrollTo(0, mScroller.getCurrY() - mScrollStartY);
			postInvalidate();
		} else {
			// Clearing the flag once the scroller finishes lets onInterceptTouchEvent accept pulls
			// again.
			isOnScroll = false;
		}
	}
	
	public boolean isOccupyTouch() {
		// True from recognition of a pull until its return scroll ends.
		return mIsTouchChecked || isOnScroll;
	}
	
	public boolean isOnScroll() {
		return isOnScroll;
	}

	public boolean isScrollable() {
		return isScrollable;
	}
	
	public void registPullAddBookMarkViewObserver (final PullAddBookMarkViewObserver observer) {
		mObserver = observer;
	}

	public void setBookMarkAdded(final boolean isBookMarkAdded) {
		// While pulling is forbidden, a request to add is turned into the no-bookmark state and
		// the icon hides.
		if(isBookMarkAdded && !mIsPullForbidden) {
			mBookMarkAddState = isBookMarkAdded;
			this.isBookMarkAdded = isBookMarkAdded;
			mBookMarkView.setVisibility(View.VISIBLE);
		} else {
			mBookMarkAddState = false;
			this.isBookMarkAdded =  false;
			mBookMarkView.setVisibility(View.GONE);
		}
	}
	
	/** <br>描述:设置书签的背景色</br>*/
	public void setNightTheme(final boolean isNightTheme) {
		if(isNightTheme) {
			mInnerLayout.setBackgroundColor(Color.BLACK);
		} else {
			mInnerLayout.setBackgroundColor(getResources().getColor(ResourceConfig.getColorResource("pullview_bg")));
		}
	}
	
	/** <br>描述: 设置此页的下拉书签效果失效  </br>*/
	public void setPullForbidden(final boolean isPullForbidden) {
		// Setting this alone does not hide an icon already shown; only a later setBookMarkAdded
		// does.
		mIsPullForbidden = isPullForbidden;
	}
	
	public void setScrollable(final boolean isScrollable) {
		this.isScrollable = isScrollable;
	}
	
	public void setTouchHandleObserver(final TouchHandleObserver touchObserver){
		mTouchObserver = touchObserver;
	}
	
}
