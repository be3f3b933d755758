package viva.vmag.render.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.solnorix.mag.VmagGallery;

import viva.vmag.enter.Vmag2;

/**
 * Holds the Vmag2 gallery. A tap on the left or right fifth turns back or on (Vmag2.turnPage
 * scrolls a long page first); every touch still goes on to the gallery.
 */
public class PullToRefreshWebView extends PullToRefreshBase {
	private final Vmag2 mVmag2;
	private final int mTouchSlop;
	private float mDownX, mDownY;

	public PullToRefreshWebView(Context context, VmagGallery vmag2) {
		super(context, vmag2);
		// The cast fails for any VmagGallery that is not a Vmag2.
		mVmag2 = (Vmag2) vmag2;
		// Touch slop in pixels for this screen. Movement below it on both axes counts as a tap.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The down position is kept so the up event can tell a tap from a drag.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP
				&& Math.abs(ev.getX() - mDownX) < mTouchSlop
				&& Math.abs(ev.getY() - mDownY) < mTouchSlop) {
			int page = mVmag2.getCurPostion();
			// With a width of 1000, x < 200 turns back, x > 800 turns on, and the middle turns
			// nothing.
			if (ev.getX() < getWidth() / 5) {
				mVmag2.turnPage(page - 1, PRE_PAGE);
			} else if (ev.getX() > getWidth() * 4 / 5) {
				mVmag2.turnPage(page + 1, NEXT_PAGE);
			}
		}
		// Always forwarded, so the gallery still gets the tap and any drag.
		return super.dispatchTouchEvent(ev);
	}
}
