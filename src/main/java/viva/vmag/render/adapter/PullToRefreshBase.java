package viva.vmag.render.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame that holds a magazine gallery at full size. A magazine has nothing to refresh, so the
 * pull itself stays off.
 */
public class PullToRefreshBase extends FrameLayout {
	// 向前翻页
	public static final int PRE_PAGE = 1;
	// 向后翻页
	public static final int NEXT_PAGE = 2;

	/**
	 * The view passed to the constructor; subclasses reach the wrapped gallery through it.
	 */
	protected View mRefreshableView;

	/**
	 * The view becomes the only child. A view that already has a parent makes addView throw.
	 */
	public PullToRefreshBase(Context context, View refreshableView) {
		super(context);
		mRefreshableView = refreshableView;
		// MATCH_PARENT on both axes, so the child fills the frame and the frame draws nothing of
		// its own.
		addView(refreshableView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Magazines are always shown with the pull off; the call is taken and changes nothing.
	 */
	public void setPullToRefreshEnabled(boolean enabled) {
	}
}
