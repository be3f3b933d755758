/*
 * Shows a bitmap full-screen through a Matrix, over a black backdrop whose alpha follows the
 * gesture. Touch input switches among NONE, DRAG and ZOOM modes. One finger drags the picture, and
 * two fingers scale and rotate it around their midpoint. On release, Runnables posted to a Handler
 * rebuild the matrix on every frame for 300 ms, snapping the picture back into bounds, to the
 * fit-to-screen scale, or to its starting placement. While an animation runs, animationFinish is
 * false and touches are dropped. The closing animation fades the backdrop and then calls the
 * registered observer's dismiss.
 */
package com.neusoft.html.view.gestrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PicWatchView extends ImageView {

	private String TAG = "PicWatchView";

	private Context mContext;
	private Bitmap mBitmap;
	private float initLocationX;
	private float initLocationY;
	/**
	 * Together with initLocationX/Y, this is the picture's starting scale and translation, and it
	 * is also where the closing animation ends.
	 */
	private float mInitScale;

	private int startX;
	private int startY;
	private PointF startP = new PointF();

	private PointF midP = new PointF();
	private PointF newMidP = new PointF();
	private boolean lr;
	private float oldDist, newDist;
	/**
	 * mScale is the current finger distance divided by the distance at pointer-down; mScaled is
	 * the committed scale, which is multiplied by mScale only when a finger lifts.
	 */
	private float mScale;
	private float mScaled;
	Matrix currentMatrix;

	private enum MODE {
		NONE, DRAG, ZOOM
	}

	private MODE mode = MODE.NONE;
	private float screenW;
	private float screenH;
	private float bitmapW;
	private float bitmapH;
	private float mScaleX;
	private float mScaleY;
	/**
	 * Smaller of the two screen-to-bitmap ratios, so the whole bitmap fits; maxScale is three
	 * times it and minScale is half of it.
	 */
	private float fitScreen;
	Matrix matrix;
	private float minScale;
	private float maxScale;
	/**
	 * Scratch array filled by getValues; index 2 is the X translation and index 5 is the Y
	 * translation.
	 */
	private float[] matrixValues = new float[9];
	float curRot, oldRot;

	private boolean zooming;
	/**
	 * Backdrop alpha from 0 to 255, painted before the bitmap in onDraw.
	 */
	int mAlpha = 0;

	Handler mHandler;

	boolean animationFinish = true;
	
	GestrueViewObserver mObserver;

	public PicWatchView(Context context) {
		super(context);
		mContext = context;
	}

	public PicWatchView(Context context, Bitmap bitmap, float x, float y,
			float scale) {
		super(context);
		mContext = context;
		mBitmap = bitmap;
		initLocationX = x;
		initLocationY = y;
		mInitScale = scale;
		initData();
	}

	/**
	 * The context must be an Activity because of the cast below. Example: a 1080x1920 screen and a
	 * 540x1200 bitmap give mScaleX 2 and mScaleY 1.6, so fitScreen is 1.6, maxScale 4.8 and
	 * minScale 0.8.
	 */
	private void initData() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
		bitmapW = mBitmap.getWidth();
		bitmapH = mBitmap.getHeight();
		mScaleX = screenW / bitmapW;
		mScaleY = screenH / bitmapH;
		if (mScaleX < mScaleY) {
			fitScreen = mScaleX;
		} else {
			fitScreen = mScaleY;
		}
		// The scale fields start at fitScreen even though the matrix starts at mInitScale, so a
		// gesture treats the picture as fitted.
		mScaled = mScale = fitScreen;
		maxScale = 3 * fitScreen;
		minScale = fitScreen / 2;
		currentMatrix = new Matrix();
		matrix = new Matrix();
		matrix.postScale(mInitScale, mInitScale);
		matrix.postTranslate(initLocationX, initLocationY);
		mHandler = new Handler();
	}

	public void setPicture(Bitmap bitmap, float x, float y, float scale) {
		mBitmap = bitmap;
		initLocationX = x;
		initLocationY = y;
		mInitScale = scale;
		initData();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (animationFinish) {
			// Masking strips the pointer index, so pointer down and up match for any finger.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// 手指压下屏幕
			case MotionEvent.ACTION_DOWN:
				onDownEvent(event);
				break;
			// 触摸消失
			case MotionEvent.ACTION_CANCEL:
				onCancelEvent(event);
				break;
			// 手指离开屏幕
			case MotionEvent.ACTION_UP:
				onUpEvent(event);
				break;
			// 当触点在屏幕上移动时
			case MotionEvent.ACTION_MOVE:
				onMoveEvent(event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				onPointerDownEvent(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				onPointerUpEvent(event);
				break;
			}
		}
		// Returns true even while animating, so the view keeps receiving the rest of the gesture.
		return true;
	}

	/**
	 * At fit scale this closes the picture; otherwise it animates back to fitScreen, with zero
	 * offset on the filled axis and half the leftover space on the other.
	 */
	private void onCancelEvent(MotionEvent event) {
		if (mode != MODE.NONE) {
			if (Float.compare(fitScreen, mScaled) == 0) {
				closePic(mScaled, getValues(matrix, 2), getValues(matrix, 5));
			} else {
				if (mScaleX < mScaleY) {
					this.center(mScaled, fitScreen, getValues(matrix, 2),
							getValues(matrix, 5), 0,
							(screenH - fitScreen * bitmapH) / 2, true);
				} else {
					this.center(mScaled, fitScreen, getValues(matrix, 2),
							getValues(matrix, 5),
							(screenW - fitScreen * bitmapW) / 2, 0, true);
				}
				mScaled = fitScreen;
				mScale = fitScreen;
			}
		}
	}

	private void onDownEvent(MotionEvent event) {
		mode = MODE.DRAG;
		startX = (int) event.getX();
		startY = (int) event.getY();
		startP.set(startX, startY);
		// Each move rebuilds from this snapshot, so translations do not accumulate.
		currentMatrix.set(matrix);
	}

	private void onUpEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		float curX = getValues(matrix, 2);
		float curY = getValues(matrix, 5);
		// The screen size minus the scaled bitmap size; when negative, the valid translation range
		// on that axis is costW..0 (or costH..0).
		float costW = screenW - mScaled * bitmapW;
		float costH = screenH - mScaled * bitmapH;
		if (mode == MODE.DRAG) {

			// At fit scale any drag release closes the picture. When zoomed, a release within 20
			// px of the start resets to fit; a longer drag snaps any edge that overshot.
			if (Float.compare(fitScreen, mScaled) == 0) {
				closePic(mScaled, curX, curY);
			} else if (Math.abs(x - startX) > 20 || Math.abs(y - startY) > 20) {
				// Example: a bitmap drawn 2000 px wide on a 1080 screen gives costW -920, so curX
				// -1000 has overshot and snaps to -920. The later branches keep the other axis
				// where it is; if no branch matches, nothing animates.
				if (0 - curX >= Math.abs(costW) && 0 - curY >= Math.abs(costH)) {
					rebound(curX, curY, costW, costH);
				} else if (curX > 0 && curY > 0 && costH < 0 && costW < 0) {
					rebound(curX, curY, 0, 0);
				} else if (curX > 0 && 0 - curY >= Math.abs(costH) && costW < 0) {
					rebound(curX, curY, 0, costH);
				} else if (0 - curX >= Math.abs(costW) && curY > 0 && costH < 0) {
					rebound(curX, curY, costW, 0);
				} else if (0 - curX >= Math.abs(costW)) {
					rebound(curX, curY, costW, curY);
				} else if (curX >= 0 && costW < 0) {
					rebound(curX, curY, 0, curY);
				} else if (0 - curY >= Math.abs(costH)) {
					rebound(curX, curY, curX, costH);
				} else if (curY >= 0 && costH < 0) {
					rebound(curX, curY, curX, 0);
				}

			} else {
				if (mScaleX < mScaleY) {
					this.center(mScaled, fitScreen, curX, curY, 0,
							(screenH - fitScreen * bitmapH) / 2, true);
				} else {
					this.center(mScaled, fitScreen, curX, curY,
							(screenW - fitScreen * bitmapW) / 2, 0, true);
				}
				mScaled = fitScreen;
				mScale = fitScreen;
			}
		}

		mode = MODE.NONE;
	}

	/**
	 * Moves the picture while keeping its scale.
	 */
	private void rebound(float cur, float cur2, float finalX, float finalY) {
		this.center(mScaled, mScaled, cur, cur2, finalX, finalY, true);
	}

	private void closePic(float startS, float x, float y) {
		this.zoomOut(startS, mInitScale, x, y, initLocationX, initLocationY,
				mAlpha, false);
	}

	/**
	 * Turns each distance into a per-millisecond step over 300 ms and stamps the start time now.
	 */
	private void center(float start, float to, float x, float y, float x2,
			float y2, boolean needScale) {

		float rStep = (0 - (curRot - oldRot)) / 300;
		long time = System.currentTimeMillis();
		mHandler.post(new MyHandler(time, (to - start) / 300, start, rStep,
				(x2 - x) / 300, x, (y2 - y) / 300, y, needScale));
	}

	private void onPointerUpEvent(MotionEvent event) {
		float x = getValues(matrix, 2);
		float y = getValues(matrix, 5);

		// A pinch is committed only when a move actually scaled; otherwise the rotation delta is
		// cleared.
		if (zooming) {
			mScaled = mScaled * mScale;
			zooming = false;
		} else {
			curRot = oldRot;
		}
		// Any rotation from the gesture is lost here, because every animation resets the matrix to
		// scale plus translation.
		if (Float.compare(mScaled, maxScale) > 0) {
			this.center(mScaled, maxScale, x, y, (screenW - maxScale * bitmapW)
					/ 2, (screenH - bitmapH * maxScale) / 2, true);
			mScaled = maxScale;
		} else if (Float.compare(mScaled, fitScreen) < 0) {
			closePic(mScaled, x, y);
		} else {
			this.center(mScaled, mScaled, x, y,
					(screenW - mScaled * bitmapW) / 2,
					(screenH - mScaled * bitmapH) / 2, true);
		}
		mode = MODE.NONE;
	}

	private void onPointerDownEvent(MotionEvent event) {
		// Only the transition to exactly two pointers starts a zoom.
		if (event.getPointerCount() == 2) {
			mode = MODE.ZOOM;
			// Records which finger is on the left, so rotation measures the angle in a fixed
			// finger order.
			if (event.getX(0) < event.getX(1)) {
				lr = true;
			} else {
				lr = false;
			}
			oldDist = getDist(event);
			oldRot = rotation(event);
			midPoint(midP, event);

			float x = getValues(matrix, 2);
			float y = getValues(matrix, 5);
			// Moves the image centre, estimated as position plus half the scaled size, onto the
			// fingers' midpoint before taking the snapshot.
			matrix.postTranslate(midP.x - (x + mScaled * bitmapW / 2),
					midP.y - (y + mScaled * bitmapH / 2));
			currentMatrix.set(matrix);
			invalidate();
		}
	}

	private void onMoveEvent(MotionEvent event) {
		if (mode == MODE.ZOOM) {
			if (event.getPointerCount() == 2) {
				matrix.set(currentMatrix);
				newDist = getDist(event);
				// Pinches of 10 px or less leave the matrix at the snapshot.
				if (Float.compare(newDist, 10f) > 0) {
					zooming = true;
					mScale = newDist / oldDist;
					midPoint(newMidP, event);
					curRot = rotation(event);
					float mx = newMidP.x - midP.x;
					float my = newMidP.y - midP.y;
					matrix.postTranslate(mx, my);
					// Follows the midpoint first, then scales and rotates about the new midpoint.
					matrix.postScale(mScale, mScale, newMidP.x, newMidP.y);
					matrix.postRotate(curRot - oldRot, newMidP.x, newMidP.y);

					// Example with mScaled at fitScreen: a pinch ratio of 0.75 gives alpha
					// 510*0.75-255 = 127; a ratio of 0.5 reaches minScale and gives 0.
					if (Float.compare(mScaled * mScale, minScale) <= 0) {
						mAlpha = 0;
					} else if (Float.compare(mScaled * mScale, fitScreen) >= 0) {
						mAlpha = 255;
					} else if (Float.compare(mScaled * mScale, fitScreen) < 0) {
						mAlpha = (int) (510 * mScale - 255);
					}

				}
			}
		}
		// move
		else if (mode == MODE.DRAG) {
			matrix.set(currentMatrix);

			float moveX = event.getX() - startP.x;
			float moveY = event.getY() - startP.y;

			// At fit scale only the axis with spare room moves, and alpha drops one step per
			// pixel: a 100 px drag gives 155.
			if (Float.compare(mScaled, fitScreen) == 0) {
				if (mScaleX < mScaleY) {
					matrix.postTranslate(0, moveY);

					if (Math.abs(moveY) >= 255) {
						mAlpha = 0;
					} else {
						mAlpha = (int) (255 - Math.abs(moveY));
					}
				} else {
					matrix.postTranslate(moveX, 0);
					if (Math.abs(moveX) >= 255) {
						mAlpha = 0;
					} else {
						mAlpha = (int) (255 - Math.abs(moveX));
					}
				}

			} // 图片放大后顶点距离四周边界长度小于屏幕长度

			else if (mScaled * bitmapH < screenH) {
				matrix.postTranslate(moveX, 0);
			} else if (mScaled * bitmapW < screenW) {
				matrix.postTranslate(0, moveY);
			} else {
				matrix.postTranslate(moveX, moveY);
			}
		}
		invalidate();
	}

	/**
	 * Each run takes the elapsed milliseconds, capped at 300, and interpolates linearly. Example:
	 * x going from 0 to -920 is at -460 after 150 ms. It reposts itself until 300 ms have passed.
	 */
	private class MyHandler implements Runnable {
		long startTime;
		float disScale;
		float oriScale;
		float disX, oriX;
		float disY, oriY;
		float disR;
		boolean isScale;

		public MyHandler(long time, float s, float start, float r, float x,
				float x2, float y, float y2, boolean needScale) {
			startTime = time;
			disScale = s;
			oriScale = start;
			disR = r;
			disX = x;
			oriX = x2;
			disY = y;
			oriY = y2;
			isScale = needScale;
		}

		public void run() {

			long currentTime = System.currentTimeMillis();
			float xs = Math.min(300, (float) (currentTime - startTime));
			float cur = disScale * xs + oriScale;
			float x = disX * xs + oriX;
			float y = disY * xs + oriY;

			animationFinish = false;
			matrix.reset();
			// Without a scale step the matrix ends at scale 1.
			if (isScale) {
				matrix.postScale(cur, cur);
			}
			matrix.postTranslate(x, y);

			if (xs < 300) {
				mHandler.post(this);
			} else {
				animationFinish = true;
			}
			invalidate();
		}
	}
	
	public void dismiss(){
		if(mObserver!=null){
			mObserver.dismiss();
		}
	}

	
	/**
	 * Always starts the closing animation from the current scale and position.
	 */
	public boolean finish(){
		closePic(mScaled, getValues(matrix, 2), getValues(matrix, 5));
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		switch (event.getKeyCode()) {  
		    case KeyEvent.KEYCODE_BACK:
		    	// Consumes the back-key press and acts only on its release, so one press triggers
		    	// once.
		    	if (event.getAction() != KeyEvent.ACTION_UP) {
		    		return true;
		    	}
		    	if (Float.compare(fitScreen, mScaled) == 0) {
					closePic(mScaled, getValues(matrix, 2), getValues(matrix, 5));
				} else {
					if (mScaleX < mScaleY) {
						this.center(mScaled, fitScreen, getValues(matrix, 2),
								getValues(matrix, 5), 0,
								(screenH - fitScreen * bitmapH) / 2, true);
					} else {
						this.center(mScaled, fitScreen, getValues(matrix, 2),
								getValues(matrix, 5),
								(screenW - fitScreen * bitmapW) / 2, 0, true);
					}
					mScaled = fitScreen;
					mScale = fitScreen;
				}
		    	result = true;
		    	break;
		}
		
		return result;
	}

	/**
	 * With out true, alpha rises from 0 to 255. With out false, it falls from startA, clamped at
	 * 0, and the observer is told to dismiss at the end; closePic always passes false.
	 */
	public void zoomOut(final float startS, final float toS,
			final float startTX, final float startTY, final float toTX,
			final float toTY, final int startA, final boolean out) {
		final long startTime = System.currentTimeMillis();
		final float disS = (toS - startS) / 300;
		final float disTX = (toTX - startTX) / 300;
		final float disTY = (toTY - startTY) / 300;
		Runnable runnable = new Runnable() {
			public void run() {
				float xs = Math.min(300, (float) (System.currentTimeMillis() - startTime));
				float cur = disS * xs + startS;
				float mx = disTX * xs + startTX;
				float my = disTY * xs + startTY;

				animationFinish = false;
				matrix.reset();
				matrix.postScale(cur, cur);
				matrix.postTranslate(mx, my);
				if (out) {
					mAlpha = (int) ((255 * xs / 300));
				} else {
					mAlpha = startA - (int) ((255 * xs / 300));
					if (mAlpha < 0) {
						mAlpha = 0;
					}
				}

				if (xs < 300) {
					mHandler.post(this);
				} else {
					animationFinish = true;
					if (!out && mObserver != null) {
						mObserver.dismiss();
					}
				}
				invalidate();
			}
		};
		mHandler.post(runnable);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws the backdrop first, then the bitmap on top; the bitmap is skipped once recycled.
		canvas.drawARGB(mAlpha, 0, 0, 0);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			canvas.drawBitmap(mBitmap, matrix, null);
		}
	}

	/**
	 * Returns 0 unless exactly two pointers are down.
	 */
	private float getDist(MotionEvent event) {
		float x = 0;
		float y = 0;

		if (event.getPointerCount() == 2) {
			x = event.getX(0) - event.getX(1);
			y = event.getY(0) - event.getY(1);
		}
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Gives the angle in degrees, from -180 to 180, of the vector between the two fingers in the
	 * order fixed by lr.
	 */
	private float rotation(MotionEvent event) {
		double delta_x = 0;
		double delta_y = 0;

		if (event.getPointerCount() == 2) {
			if (lr) {
				delta_x = (event.getX(1) - event.getX(0));
				delta_y = (event.getY(1) - event.getY(0));
			} else {
				delta_x = (event.getX(0) - event.getX(1));
				delta_y = (event.getY(0) - event.getY(1));
			}
		}

		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	/**
	 * Writes (0,0) unless exactly two pointers are down.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = 0;
		float y = 0;
		if (event.getPointerCount() == 2) {
			x = event.getX(0) + event.getX(1);
			y = event.getY(0) + event.getY(1);
		}
		point.set(x / 2, y / 2);
	}

	private float getValues(Matrix matrix, int i) {
		matrix.getValues(matrixValues);
		return matrixValues[i];
	}
	
	/**
	 * Keeps a single observer; a later call replaces it.
	 */
	public void registGestrueViewObserver(GestrueViewObserver observer){
		mObserver = observer;
	}
	
	public interface GestrueViewObserver{
		void dismiss();
	}
}
