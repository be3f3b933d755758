/*
 * Drives PageFlipWidget on native graphics under Robolectric. The first test runs every
 * AnimationType in turn on a 200 by 100 screen, with the current page painted red and the next
 * page blue. Mid-flip frames must show both pages, and each flip must end reporting NEXT_PAGE to
 * the observer. The second test feeds a translate flip a touch sequence that drags, backs off and
 * releases, then touches again. It checks that the flip is reported once, as dropped.
 */
package com.neusoft.reader.ui.pageflip;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.neusoft.reader.ui.pageflip.PageBitmapManager.PageIndex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PageFlipWidgetTest {
	/**
	 * Collects the page index from each flipFinished call across the loop, so its size counts
	 * finished flips.
	 */
	private final List<PageIndex> mFinished = new ArrayList<PageIndex>();

	/**
	 * Samples every fourth column of row 50, the middle row of a 100 pixel high frame, and returns
	 * true as soon as one pixel exactly equals the colour.
	 */
	private static boolean has(Bitmap bitmap, int color) {
		for (int x = 0; x < bitmap.getWidth(); x += 4)
			if (bitmap.getPixel(x, 50) == color) return true;
		return false;
	}

	@Test
	public void eachAnimationFlipsToNextPage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The red and blue fills let a drawn frame show which page's bitmap reached it.
		PageBitmapManager manager = new PageBitmapManager(200, 100);
		manager.getPageBitmap(PageIndex.CUR_PAGE).getBitmap().eraseColor(Color.RED);
		manager.getPageBitmap(PageIndex.NEXT_PAGE).getBitmap().eraseColor(Color.BLUE);
		PageFlipWidget widget = new PageFlipWidget(activity);
		widget.setScreen(200, 100);
		widget.setPageFlipObserver(new PageFlipWidget.PageFlipObserver() {
			public boolean flipPage(PageIndex pageIndex, AnimationType type) {
				return true;
			}

			public void flipFinished(PageIndex pageIndex, boolean dropped, AnimationType type) {
				mFinished.add(pageIndex);
			}
		});
		Bitmap frame = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		// ANIM_NONE is expected to finish inside startPageFlip with no frame drawn; the other
		// types need the draws in the if block.
		for (AnimationType type : AnimationType.values()) {
			widget.setAnimationType(type);
			widget.startPageFlip(PageIndex.NEXT_PAGE);
			if (type != AnimationType.ANIM_NONE) {
				// The short sleep lets the animation move off its start, so both pages are partly
				// on screen.
				SystemClock.sleep(50);
				// a frame draws the provider's state, then moves its scroller on
				widget.draw(new Canvas(frame));
				// Blacking out the frame before the second draw means any red or blue found came
				// from that draw alone.
				frame.eraseColor(Color.BLACK);
				widget.draw(new Canvas(frame));
				assertTrue(type + " shows the leaving page", has(frame, Color.RED));
				assertTrue(type + " shows the coming page", has(frame, Color.BLUE));
				// After a second of sleep the animation should be over, and up to three more draws
				// give the widget the frames it needs to notice the end.
				SystemClock.sleep(1000);
				for (int i = 0; i < 3 && !widget.isTurnedFinished(); i++) widget.draw(new Canvas(frame));
			}
			assertTrue(type.name(), widget.isTurnedFinished());
			// One flipFinished per type, so after the type with ordinal k the list holds k + 1
			// entries, the newest being NEXT_PAGE.
			assertEquals(type.name(), mFinished.size(), type.ordinal() + 1);
			assertEquals(PageIndex.NEXT_PAGE, mFinished.get(type.ordinal()));
		}
	}

	@Test
	public void droppedTranslateFlipTouchedAgainStaysDropped() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The manager is created but not kept; the widget is never handed it.
		new PageBitmapManager(200, 100);
		PageFlipWidget widget = new PageFlipWidget(activity);
		widget.setScreen(200, 100);
		final List<Boolean> dropped = new ArrayList<Boolean>();
		widget.setPageFlipObserver(new PageFlipWidget.PageFlipObserver() {
			public boolean flipPage(PageIndex pageIndex, AnimationType type) {
				return true;
			}

			public void flipFinished(PageIndex pageIndex, boolean isDropped, AnimationType type) {
				dropped.add(isDropped);
			}
		});
		widget.setAnimationType(AnimationType.ANIM_TRANSLAT);
		// Each event uses the array's x, a fixed y of 50 and the same time t. The finger goes down
		// at 150, moves to 50, returns to 120, lifts there, then goes down again.
		long t = SystemClock.uptimeMillis();
		// drag toward the next page, back off, release, and touch again while it slides back
		int[][] touches = { { MotionEvent.ACTION_DOWN, 150 }, { MotionEvent.ACTION_MOVE, 50 },
				{ MotionEvent.ACTION_MOVE, 120 }, { MotionEvent.ACTION_UP, 120 }, { MotionEvent.ACTION_DOWN, 120 } };
		for (int[] touch : touches)
			widget.onTouchEvent(MotionEvent.obtain(t, t, touch[0], touch[1], 50, 0));
		// The second touch must not start a new flip or finish this one again: exactly one report,
		// and it says dropped.
		assertEquals(1, dropped.size());
		assertTrue(dropped.get(0));
	}
}
