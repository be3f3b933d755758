package com.neusoft.reader.ui.pageflip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

import com.neusoft.reader.ui.pageflip.PageBitmapManager.PageIndex;

/**
 * Page curl: the leaving page folds back along a vertical line that follows the finger; the fold's
 * back side is the mirrored page, lightened, and the page under it shows beyond the fold. Touch
 * handling and scrolling are the slide provider's.
 */
public class SimulateAnimProvider extends SlideAnimProvider {

	private final GradientDrawable mFoldShadow = new GradientDrawable(
			GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0x55111111, 0x00111111 });

	public SimulateAnimProvider(Context context, PageAnimObserver observer) {
		super(context, observer);
	}

	@Override
	public void drawInternal(Canvas canvas) {
		// Positive offset is a drag to the right. The edge is clamped to [-mWidth, mWidth], so the
		// fold stays within [0, mWidth].
		final float offset = mTouch.x - mDownX;
		// The page edge moves twice as fast as the finger, so a full drag curls the page away
		// completely: for the next page the front page leaves, for the previous one it comes back.
		float edge = mPageIndex == PageIndex.PRE_PAGE ? 2 * offset - mWidth : mWidth + 2 * offset;
		edge = Math.max(-mWidth, Math.min(mWidth, edge));
		// The fold sits halfway between the edge and the right side. For example, with mWidth 1000
		// and a next-page drag of -200, the edge is 600 and the fold is 800.
		final float fold = (edge + mWidth) / 2;

		canvas.drawBitmap(mNextPageBitmap, 0, 0, mPaint);
		// A fold at 0 means the page is fully curled away, so only the page underneath is drawn.
		if (fold <= 0) {
			return;
		}
		canvas.save();
		// The front of the leaving page shows only left of the edge. A negative edge leaves
		// nothing to draw.
		canvas.clipRect(0, 0, Math.max(edge, 0), mHeight);
		canvas.drawBitmap(mCurPageBitmap, 0, 0, mPaint);
		canvas.restore();

		// back side: the part of the page beyond the fold, mirrored about the fold line
		canvas.save();
		canvas.clipRect(edge, 0, fold, mHeight);
		// Mirroring about the fold maps x to 2*fold - x. The strip from fold to mWidth lands
		// exactly on edge..fold, because 2*fold - mWidth = edge.
		canvas.scale(-1, 1, fold, 0);
		canvas.drawBitmap(mCurPageBitmap, 0, 0, mPaint);
		canvas.restore();
		canvas.save();
		canvas.clipRect(edge, 0, fold, mHeight);
		canvas.drawColor(0x88ffffff);
		canvas.restore();

		// The shadow is mWidth/20 wide, plus 1 so it never has zero width. For example, mWidth
		// 1080 gives 55 px.
		mFoldShadow.setBounds((int) fold, 0, (int) fold + mWidth / 20 + 1, mHeight);
		mFoldShadow.draw(canvas);
	}

	@Override
	public AnimationType getAnimationType() {
		return AnimationType.ANIM_SIMULATE;
	}
}
