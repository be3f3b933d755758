/*
 * Wraps a header view and a content view so that a downward drag starting at the top of the
 * content pulls the whole group down and reveals the header. onInterceptTouchEvent decides once
 * per gesture whether the drag belongs to this group or to the inner scrollable view, caching the
 * answer in mScrollState. onTouchEvent then moves the group through scrollTo and switches the
 * header between its states. On release, the Scroller, advanced frame by frame in computeScroll,
 * settles the group either at -HEADER_VIEW_HEIGHT in the loading state or back at 0. clear() nulls
 * the Scroller and the header, which the touch and scroll methods use, so it belongs at the end of
 * the view's use.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.controls.BlockListView;
import com.obletec.bplusc.reader.book.chapter.ChapterListLayoutCommon;
import com.obletec.bplusc.reader.book.chapter.ChapterListPageInterface;
import com.obletec.bplusc.reader.recentlyread.BlockExpandableListView;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshHeaderView.State;

/**
 * 主界面下拉布局
 */
public class PullRefreshView extends ViewGroup
{
    /**滚动到“正在加载”状态的滚动效果时间*/
    private final int SCROLL_DURATION_NORMAL = 200;
    /**滚动到“待更新”状态（隐藏HeaderView）的滚动效果时间*/
    private final int SCROLL_DURATION_SHORT = 150;
    /**可运动的静止状态*/
    private final int ACTION_MOVE_IDLE = 0;
    /**下拉更新的运动状态*/
    private final int ACTION_MOVE_VIEWGROUP = 1;
    /**列表自身滚动的运动状态，不处理*/
    private final int ACTION_MOVE_CHILDVIEW = 2;
    /**headView的高度*/
    private int HEADER_VIEW_HEIGHT;
    /**平滑滚动效果的辅助类*/
    private Scroller mScroller;
    /**headView*/
    private PullRefreshHeaderView mHeaderView;
    /**作为event消息映射的view*/
    private View mInnerScrollView;
    /**PullRefreshView依赖的内容布局*/
    private View mContentView;
    /**主Activity的Context对象*/
    private Context mContext;
    /**拖动时本布局的纵向滚动位置，触发下拉刷新的临界点判断，判
     * 断mScrollToY值是否小于-HEADER_VIEW_HEIGHT*/
    private int mScrollToY;
    /**根据当前MotionEvent决定的运动状态，运动状态有三种：可以运动、列表自身滚动、下拉更新*/
    private int mScrollState = ACTION_MOVE_IDLE;
    /**拦截MotionEvent事件的临界值*/
    private int mTouchSlopDistance;
    /**配置文件，只用到滑动临界值配置*/
    private ViewConfiguration mViewConfiguration;
    /**MotionEvent的横坐标*/
    private float mLastMotionX;
    /**MotionEvent的纵坐标*/
    private float mLastMotionY;

    /**
     * 构造方法
     * @param context Context，主Activity的Context对象
     * @param rootView View，PullRefreshView的内容对象
     * @param body View，应用手势事件的对象，如ScrollView，ListView
     * @param listener PullRefreshListener，当手指离开屏幕事件时的监听者
     */
    public PullRefreshView(Context context, View rootView, View body,
            PullRefreshListener listener)
    {
        super(context);
        this.mContext = context;

        this.mHeaderView = new PullRefreshHeaderView(context, listener);

        this.mContentView = rootView;
        this.mInnerScrollView = body;
        initData();
        // initView adds the header first and the content second, and onMeasure and onLayout treat
        // child index 0 as the header and index 1 as the content, so this order matters.
        initView();
    }

    public PullRefreshView(Context context, View rootView,
            PullRefreshListener listener)
    {
        // The content view also serves as the view whose scroll position decides whether a drag is
        // intercepted.
        this(context, rootView, rootView, listener);
    }

    /**
     * 初始化参数，包括滑动临界值，headerView的高度，平滑滚动效果的辅助类
     */
    private void initData()
    {
        //创建平滑滚动效果的辅助类
        mScroller = new Scroller(this.mContext, new LinearInterpolator());
        //创建配置
        mViewConfiguration = ViewConfiguration.get(this.mContext);
        //坐标系滑动临界值的配置
        mTouchSlopDistance = mViewConfiguration.getScaledTouchSlop();

        // getDimension returns pixels as a float and the cast truncates; the same height is both
        // the layout offset of the header and the pull distance that triggers loading.
        HEADER_VIEW_HEIGHT = (int) mContext.getResources().getDimension(
                ResourceConfig.getDimenResource("pull_refresh_view_header_height"));
    }

    /**
     * 初始化控件，为PullRefreshView依次层叠headerView和内容View（Body）
     */
    private void initView()
    {
        // Clearing first guarantees exactly the two children that measuring and layout expect by
        // index.
        removeAllViews();
        addView(mHeaderView);
        addView(mContentView);
    }

    /**
     * 将PullRefreshView平滑滚动到指定位置，拖动释放时用于滚回原位置
     * 或将其顶部y位置滚到-HEADER_VIEW_HEIGHT处
     * @param desX int 去往X位置
     * @param desY int 去往Y位置
     * @param duration int 滚动效果时间
     */
    private void scrollSmoothlyTo(int desX, int desY, int duration)
    {

        int startX = getScrollX();
        int startY = getScrollY();
        // startScroll takes distances, not targets, so the current position is subtracted: from
        // scrollY -150 to 0 gives dy = 150. The invalidate makes computeScroll run on the next
        // frame.
        this.mScroller.startScroll(startX, startY, desX - startX, desY
                - startY, duration);
        invalidate();
    }

    /**
     * PullRefreshHeaderView，清除引用、消除滚动事件
     */
    public void clear()
    {
        if (this.mHeaderView != null)
        {
            this.mHeaderView.clear();
            this.mHeaderView = null;
        }
        this.mViewConfiguration = null;
        this.mContentView = null;
        this.mInnerScrollView = null;
        this.mScroller = null;
        this.mContext = null;
        removeAllViews();
    }

    @Override
    public void computeScroll()
    {
        // computeScrollOffset stays true while the animation runs; each frame applies the position
        // and invalidates again, and the loop ends once the Scroller finishes.
        if (this.mScroller.computeScrollOffset())
        {
            scrollTo(this.mScroller.getCurrX(), this.mScroller.getCurrY());

            invalidate();
        }
    }

    /**
     * 获取内部headerView
     * @return PullRefreshHeaderView，内部的HeaderView
     */
    public PullRefreshHeaderView getHeaderView()
    {
        return mHeaderView;
    }

    /**
     * 处理Touch事件拦截<br/>
     * 以本布局的运动状态属性mScrollState为决策判断，本布局只在内部（body）处于顶部时处理向下拉动，
     * 横向滚动及其他事件交给内部处理；状态确定后，同一次拖动不再重新判断
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        final int action = ev.getAction();


        // While a snap animation runs, every event is taken here so the child gets none; the
        // ACTION_DOWN in onTouchEvent then aborts the animation and the finger takes over.
        if (!this.mScroller.isFinished())
        {
            return true;
        }

        if (action == MotionEvent.ACTION_MOVE)
        {
            // Once a gesture is classified, later MOVE events reuse the cached decision without
            // re-checking.
            if (mScrollState == ACTION_MOVE_VIEWGROUP)
            {
                return true;
            }
            else if (mScrollState == ACTION_MOVE_CHILDVIEW)
            {
                return false;
            }
        }

        float x = ev.getX();
        float y = ev.getY();
        switch (action)
        {
		case MotionEvent.ACTION_DOWN: {
			// Each gesture starts unclassified, and returning false here lets the child receive
			// the DOWN.
			mScrollState = ACTION_MOVE_IDLE;
			this.mLastMotionX = x;
			this.mLastMotionY = y;
			break;
		}
        case MotionEvent.ACTION_UP:
        {
            mScrollState = ACTION_MOVE_IDLE;
            break;
        }
        case MotionEvent.ACTION_MOVE:
        {
            // The last positions are set only on DOWN in this method, so these offsets measure
            // from the gesture start. A negative yOffset means the finger moved down: down at
            // y=100 and move to y=130 gives yOffset = -30.
            final float xOffset = this.mLastMotionX - x;
            final float yOffset = this.mLastMotionY - y;

            // If the header is already partly revealed, the group keeps handling the drag whatever
            // the child's position.
            if (getScrollY() < 0)
            {
                mScrollState = ACTION_MOVE_VIEWGROUP;
                break;
            }

            // A list scrolled away from its top scrolls itself, so pulling the group is not
            // allowed.
            if((mInnerScrollView instanceof BlockListView && ((BlockListView)mInnerScrollView).getAcurateScrollY() > 0) ||
            	(mInnerScrollView instanceof BlockExpandableListView && ((BlockExpandableListView)mInnerScrollView).getAcurateScrollY() > 0))
            {
				mScrollState = ACTION_MOVE_CHILDVIEW;
				break;
			}

			if(mInnerScrollView.getScrollY() > 0)
			{
				mScrollState = ACTION_MOVE_CHILDVIEW;
				break;
			}

			if (mInnerScrollView instanceof ChapterListLayoutCommon) {
				if (!((ChapterListLayoutCommon) mInnerScrollView).isChildViewTop()) {
					mScrollState = ACTION_MOVE_CHILDVIEW;
					break;
				}
			}
			
			if(mInnerScrollView instanceof ChapterListPageInterface)
			{
				if (!((ChapterListPageInterface)mInnerScrollView).isChildViewTop()) {
					mScrollState = ACTION_MOVE_CHILDVIEW;
					break;
				}
			}

            // Only a downward drag past the touch slop that is more vertical than horizontal is
            // claimed. With slop 8, yOffset -30 and xOffset 5 select the group. An upward drag is
            // never claimed here; it stays idle unless horizontal movement passes the slop.
            if (yOffset < -this.mTouchSlopDistance
                    && Math.abs(yOffset) > Math.abs(xOffset))
            {
                mScrollState = ACTION_MOVE_VIEWGROUP;
                break;
            }
            else if(Math.abs(xOffset) > this.mTouchSlopDistance)
            {
                mScrollState = ACTION_MOVE_CHILDVIEW;
                break;
            }
            break;
        }
        default:
            break;
        }

        return mScrollState == ACTION_MOVE_VIEWGROUP;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int childCount = getChildCount();
        // Layout starts above the top edge, so the header is hidden at scrollY 0. With a 60px
        // header it spans -60..0 and the content starts at 0; scrolling to negative y reveals it.
        int top = -(HEADER_VIEW_HEIGHT);
        for (int i = 0; i < childCount; i++)
        {
            View childView = getChildAt(i);
            childView.layout(0, top, 0 + childView.getMeasuredWidth(), top
                    + childView.getMeasuredHeight());
            top += childView.getMeasuredHeight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The spec sizes are taken as given, whatever the measure mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));

        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                MeasureSpec.EXACTLY);
        int height = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View childView = getChildAt(i);
            // The header gets its fixed height and the content the full height of this view; any
            // child beyond index 1 would reuse the content's height spec, since height keeps its
            // last value.
            if (i == 0)
            {
                height = MeasureSpec.makeMeasureSpec(HEADER_VIEW_HEIGHT,
                        MeasureSpec.EXACTLY);
            }
            else if (i == 1)
            {
                height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
                        MeasureSpec.EXACTLY);
            }
            childView.measure(width, height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float y = event.getY();
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
        {
            if (!mScroller.isFinished())
            {
                mScroller.abortAnimation();
            }
            this.mLastMotionY = y;
            break;
        }
        case MotionEvent.ACTION_UP:
        {
            // mScrollToY holds the position from the last MOVE and must be strictly below the
            // threshold. With a 60px header, release at -75 starts loading and settles at -60;
            // release at -50 springs back to 0.
            if (mScrollToY < -HEADER_VIEW_HEIGHT)
            {
                mHeaderView.updateHeaderView(State.STATE_LOADING);
                scrollSmoothlyTo(0, -HEADER_VIEW_HEIGHT, SCROLL_DURATION_NORMAL);
            }
            else
            {
                mHeaderView.updateHeaderView(State.STATE_IDLE);
                scrollSmoothlyTo(0, 0, SCROLL_DURATION_SHORT);
            }
            break;
        }
        case MotionEvent.ACTION_CANCEL:
        {
            // A cancelled gesture never starts a refresh; the view springs back and the header hides.
            mHeaderView.updateHeaderView(State.STATE_IDLE);
            scrollSmoothlyTo(0, 0, SCROLL_DURATION_SHORT);
            break;
        }
        case MotionEvent.ACTION_MOVE:
        {
            // Unlike interception, the last Y is updated on every MOVE here, so yOffset is the
            // per-event delta.
            final float yOffset = mLastMotionY - y;

            this.mLastMotionY = y;

            // 向下拉动时位移减半，产生阻尼效果
            float toY;
            // Moving up (positive offset) applies in full, while pulling down applies half, giving
            // resistance. At scrollY -40, a finger moving down 20px gives yOffset -20 and toY -50.
            if (yOffset > 0)
            {
                toY = getScrollY() + yOffset;
            }
            else
            {
                toY = getScrollY() + yOffset / 2;
            }
            // The clamp keeps the group from scrolling above its rest position: toY 3.2 becomes 0.
            // Math.round rounds half up, so -50.5 becomes -50.
            mScrollToY = toY > 0 ? 0 : Math.round(toY);
            scrollTo(0, mScrollToY);
            // The header state is refreshed on every move, so it flips back to DOWN if the finger
            // returns above the threshold before release.
            if (mScrollToY < -HEADER_VIEW_HEIGHT)
            {
                mHeaderView.updateHeaderView(State.STATE_UP);
            }
            else
            {
                mHeaderView.updateHeaderView(State.STATE_DOWN);
            }
            break;
        }
        default:
            break;
        }
        // Every event is consumed, so this view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * 停止刷新状态，收起header保持header隐藏
     */
    public void stopLoadingState(boolean success)
    {
        // Only a header in the loading state is collapsed; in any other state this does nothing.
        if (mHeaderView.getHeaderViewState() == State.STATE_LOADING)
        {
            scrollSmoothlyTo(0, 0, SCROLL_DURATION_SHORT);
            mHeaderView.updateHeaderView(State.STATE_IDLE);
        }
    }
}
