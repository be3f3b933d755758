/*
 * Renders the four sides of a box border onto an Android Canvas in dotted, dashed, solid, double
 * and 3D (groove, ridge, inset, outset) styles. The constructor copies the box edges and each
 * side's color, style and width out of a MultiBorder. paint walks left, top, right, bottom,
 * skipping sides whose style is null or NONE. Each per-side draw method dispatches on that side's
 * style to a renderer that takes a side flag. All renderers share one Paint, which each resets
 * before configuring it, and several shape a side's corners by whether the neighbouring sides have
 * a style.
 */
package com.neusoft.html.elements.support.graphic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;

import com.neusoft.html.context.BorderStyle;
import com.neusoft.html.elements.support.attributes.AttributeHelper;
import com.neusoft.html.elements.support.border.MultiBorder;

/**
 * Besides the shared Paint, no state changes while drawing, so paint can be called repeatedly on
 * one instance and produces the same output each time.
 */
public class BorderObject implements GraphicsObject {
	
	/**
	 * Side selectors passed as the flag argument to the line renderers; each renderer's switch has
	 * one case per value and draws nothing for any other int.
	 */
	private static final int LEFT   = 0x00;
	private static final int TOP    = 0x01;
	private static final int RIGHT  = 0x02;
	private static final int BOTTOM = 0x03;
	
	/**
	 * Outer edges of the bordered box in canvas coordinates; every side is drawn inward from
	 * these, so the shapes assume mLeft <= mRight and mTop <= mBottom.
	 */
	private float mLeft, mTop, mRight, mBottom;
	/**
	 * Per-side border thickness as ints; expressions such as mLWidth/2 below are integer
	 * divisions, so a width of 5 gives an offset of 2, while the /2.0F and /3.0F forms keep the
	 * fraction.
	 */
	private int   mLWidth, mTWidth, mRWidth, mBWidth;
	/**
	 * Per-side ARGB colors; in threeDLine a value equal to -1 sends the choice to a fallback,
	 * either another side's color or a fixed gray shade.
	 */
	private int   mLColor, mTColor, mRColor, mBColor;
	/**
	 * Per-side styles; null is treated like NONE by paint. The solid and double renderers also
	 * test neighbours for null, while threeDLine tests only for NONE, so there a null neighbour
	 * gets the slanted corner as if it had a border.
	 */
	private BorderStyle mLStyle, mTStyle, mRStyle, mBStyle;
	
	private Context mContext;
	private Bitmap  mBitmap;
	
	/* 画笔对象 */
	private Paint   mPaint;
	/**
	 * Supplies the shaded variants of a side color used by the 3D styles through darkColor.
	 */
	private AttributeHelper helper;
	
	/**
	 * Dereferences all four side objects of the border, so each must be non-null; the values are
	 * read once here and not re-read when painting.
	 */
	public BorderObject(MultiBorder border) {
		mLeft   = border.mLeft;
		mTop    = border.mTop;
		mRight  = border.mRight;
		mBottom = border.mBottom;
		
		mLColor = border.mLeftBorder.getColor();
		mLStyle = border.mLeftBorder.getStyle();
		mLWidth = border.mLeftBorder.getWidth();
		
		mTColor = border.mTopBorder.getColor();
		mTStyle = border.mTopBorder.getStyle();
		mTWidth = border.mTopBorder.getWidth();
		
		mRColor = border.mRightBorder.getColor();
		mRStyle = border.mRightBorder.getStyle();
		mRWidth = border.mRightBorder.getWidth();
		
		mBColor = border.mBottomBorder.getColor();
		mBStyle = border.mBottomBorder.getStyle();
		mBWidth = border.mBottomBorder.getWidth();
		
		// Single anti-aliased Paint reused by every renderer; each renderer calls resetPaint first
		// so the style, stroke width and path effect from the previous side do not carry into the
		// next.
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		helper = new AttributeHelper();
	}
	
	/* 画虚线 */
	private void dashedLine(Canvas canvas, int flag) {
		// Strokes a line along the middle of the border band: the path runs half the side width in
		// from the box edge, so a stroke of that width covers exactly the band. The dash pattern
		// is a dash of twice the width followed by a gap from dashedSpace, repeated.
		Path path = new Path();
		resetPaint();
		switch (flag) {
		case LEFT:
			// Length along the side is the box height for vertical sides and the box width for
			// horizontal ones.
			float per = dashedSpace(mBottom - mTop , mLWidth);
			// Phase 0 starts the pattern with a full dash at the path start, mTop here.
			DashPathEffect mDashEffect  = new DashPathEffect(new float[]{2*mLWidth,per,2*mLWidth,per}, 0);
			path.moveTo(mLeft+mLWidth/2, mTop);
			path.lineTo(mLeft+mLWidth/2, mBottom);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(mLColor);
			mPaint.setStrokeWidth(mLWidth);
			mPaint.setPathEffect(mDashEffect);
			canvas.drawPath(path, mPaint);
			break;
		case TOP:
			float perT = dashedSpace(mRight - mLeft , mTWidth);
			DashPathEffect mDashEffectT  = new DashPathEffect(new float[]{2*mTWidth,perT,2*mTWidth,perT}, 0);
			path.moveTo(mLeft, mTop+mTWidth/2);
			path.lineTo(mRight, mTop+mTWidth/2);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(mTColor);
			mPaint.setStrokeWidth(mTWidth);
			mPaint.setPathEffect(mDashEffectT);
			canvas.drawPath(path, mPaint);
			break;
		case RIGHT:
			float perR = dashedSpace(mBottom - mTop, mRWidth);
			DashPathEffect mDashEffectR  = new DashPathEffect(new float[]{2*mRWidth,perR,2*mRWidth,perR}, 0);
			path.moveTo(mRight-mRWidth/2, mTop);
			path.lineTo(mRight-mRWidth/2, mBottom);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(mRColor);
			mPaint.setStrokeWidth(mRWidth);
			mPaint.setPathEffect(mDashEffectR);
			canvas.drawPath(path, mPaint);
			break;
		case BOTTOM:
			float perB = dashedSpace(mRight - mLeft , mBWidth);
			DashPathEffect mDashEffectB  = new DashPathEffect(new float[]{2*mBWidth,perB,2*mBWidth,perB}, 0);
			path.moveTo(mLeft, mBottom-mBWidth/2);
			path.lineTo(mRight, mBottom-mBWidth/2);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(mBColor);
			mPaint.setStrokeWidth(mBWidth);
			mPaint.setPathEffect(mDashEffectB);
			canvas.drawPath(path, mPaint);
			break;
		}
	}
	
	/**
	 * Returns the gap for a dashed side so the dashes fit its length evenly. The length is counted
	 * in units of per (the side width); a dash plus a gap takes three units (dash 2, gap 1), and
	 * units that do not form a full group, plus the fractional remainder, are spread over the
	 * gaps. Example: width 100, per 4: left = 0, 25 units, 25/3 = 8 groups, 25%3 = 1 so groups
	 * become 7 and left becomes 0 + 8 = 8, add = 8/7 ≈ 1.14, result ≈ 5.14.
	 */
	private float dashedSpace(float width, float per) {
		float left = width % per;
		/* 把剩余空间平均分到每个间隔上 */
		int dottedNumber = (int)(width/per)/3;
		// A unit count divisible by three drops one group and returns one unit to the leftover;
		// remainder one drops a group and returns two units; remainder two keeps the count and
		// leftover as computed.
		if((int)(width/per)%3 == 0) {
			dottedNumber = dottedNumber - 1;
			left = left + per;
		} else if((int)(width/per)%3 == 1){
			dottedNumber = dottedNumber - 1;
			left = left + 2*per;
		}
		// Leftover shared evenly among the gaps; the share is added to the base gap of one unit.
		float add = left/dottedNumber;
		
		return per + add;
	}
	
	/**
	 * Returns the gap for a dotted side. A dot plus a gap takes two units of per (dot 1, gap 1);
	 * with an even unit count one pair is dropped and its unit joins the leftover, which is then
	 * shared among the gaps. Example: width 96, per 4: left = 0, 24 units, 12 pairs, even so 11
	 * pairs and left = 4, add ≈ 0.36, result ≈ 4.36. With width 102 the count is odd (25), pairs
	 * stay 12, left = 2, result ≈ 4.17.
	 */
	private float dottSpace(float width, float per) {
		float left = width % per;
		/* 把剩余空间平均分到每个间隔上 */
		int dottedNumber = (int)(width/per)/2;
		if((int)(width/per)%2 == 0) {
			dottedNumber = dottedNumber - 1;
			left = left + per;
		}
		float add = left/dottedNumber;
		
		return per + add;
	}
	
	/* 画点线 */
	private void dottedLine(Canvas canvas, int flag) {
		// Stamps filled circles with a diameter equal to the side width along a line centred in
		// the border band, using PathDashPathEffect. The advance between stamps is the computed
		// gap plus one diameter, so a gap of 4.36 with width 4 places a circle every 8.36 pixels.
		Path path = new Path();
		// Stamp shape built around the origin, so the effect centres each circle on its point
		// along the path.
		Path circlePath = new Path();
		resetPaint();
      
		switch (flag) {
		case LEFT:
			float per = dottSpace(mBottom - mTop , mLWidth);
			circlePath.addCircle(0, 0, mLWidth/2.0F, Path.Direction.CW);
			// The start is also inset by half a width along the line, so the first circle touches
			// both box edges at the corner without crossing them.
			path.moveTo(mLeft+mLWidth/2, mTop+mLWidth/2);
			path.lineTo(mLeft+mLWidth/2, mBottom);
			// Phase 0 puts the first stamp at the path start; ROTATE turns each stamp with the
			// path direction, which leaves a circle unchanged.
			PathDashPathEffect effect  = new PathDashPathEffect(circlePath, per+mLWidth, 0, PathDashPathEffect.Style.ROTATE);
			mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mLColor);
            mPaint.setStrokeWidth(mLWidth);
            mPaint.setPathEffect(effect);
			canvas.drawPath(path, mPaint);
			break;
		case TOP:
			float perT = dottSpace(mRight - mLeft, mTWidth);
			circlePath.addCircle(0, 0, mTWidth/2.0F, Path.Direction.CW);
			path.moveTo(mLeft+mTWidth/2, mTop+mTWidth/2);
			path.lineTo(mRight, mTop+mTWidth/2);
			PathDashPathEffect effectT  = new PathDashPathEffect(circlePath, perT+mTWidth, 0, PathDashPathEffect.Style.ROTATE);
			mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mTColor);
            mPaint.setStrokeWidth(mTWidth);
            mPaint.setPathEffect(effectT);
			canvas.drawPath(path, mPaint);
			break;
		case RIGHT:
			float perR = dottSpace(mBottom - mTop, mRWidth);
			circlePath.addCircle(0, 0, mRWidth/2.0F, Path.Direction.CW);
			path.moveTo(mRight-mRWidth/2, mTop+mRWidth/2);
			path.lineTo(mRight-mRWidth/2, mBottom);
			PathDashPathEffect effectR  = new PathDashPathEffect(circlePath, perR+mRWidth, 0, PathDashPathEffect.Style.ROTATE);
			mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mRColor);
            mPaint.setStrokeWidth(mRWidth);
            mPaint.setPathEffect(effectR);
			canvas.drawPath(path, mPaint);
			break;
		case BOTTOM:
			float perB = dottSpace(mRight - mLeft, mBWidth);
			circlePath.addCircle(0, 0, mBWidth/2.0F, Path.Direction.CW);
			path.moveTo(mLeft+mBWidth/2, mBottom-mBWidth/2);
			// Unlike the other three sides, the bottom path also stops half a width short of
			// mRight.
			path.lineTo(mRight-mBWidth/2, mBottom-mBWidth/2);
			PathDashPathEffect effectB  = new PathDashPathEffect(circlePath, perB+mBWidth, 0, PathDashPathEffect.Style.ROTATE);
			mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mBColor);
            mPaint.setStrokeWidth(mBWidth);
            mPaint.setPathEffect(effectB);
            canvas.drawPath(path, mPaint);
			break;
		}
	}
	
	/* 画双线 */
	private void doubleLine(Canvas canvas, int flag) {
		// Draws two filled strips, each a third of the side width, in the outer and inner thirds
		// of the band, leaving the middle third empty; for width 9 the left side fills mLeft to
		// mLeft+3 and mLeft+6 to mLeft+9. Where the neighbouring side has a non-null, non-NONE
		// style, the strip ends slant at 45 degrees (inset by w, 2w or the full width) so the two
		// sides meet on a diagonal; otherwise they end square at the box edge.
		Path path = new Path();
		resetPaint();
		// Double lines are filled polygons, not strokes, so no stroke width is set.
		mPaint.setStyle(Paint.Style.FILL);
		switch (flag) {
		case LEFT:
			float w = mLWidth/3.0F;
			mPaint.setColor(mLColor);
			path.moveTo(mLeft, mTop);
			path.lineTo(mLeft, mBottom);
			// The outer strip's inner edge ends w up from mBottom when the bottom side is drawn,
			// forming the diagonal from the outer corner.
			if(mBStyle==null||mBStyle==BorderStyle.NONE) {
				path.lineTo(mLeft+w, mBottom);
			} else {
				path.lineTo(mLeft+w, mBottom-w);
			}
			if(mTStyle==null||mTStyle==BorderStyle.NONE) {
				path.lineTo(mLeft+w, mTop);
			} else {
				path.lineTo(mLeft+w, mTop+w);  //右上角
			}
			path.close();
			canvas.drawPath(path, mPaint);
			
			// The path is not reset here, so the second drawPath fills the outer strip again
			// together with the inner one; setting a different color between the two calls would
			// recolor both.
			if(mTStyle==null||mTStyle==BorderStyle.NONE) {
				path.moveTo(mLeft+2*w, mTop);
			} else {
				path.moveTo(mLeft+2*w, mTop+2*w);
			}
			if(mBStyle==null||mBStyle==BorderStyle.NONE) {
				path.lineTo(mLeft+2*w, mBottom);
				path.lineTo(mLeft+mLWidth, mBottom);
			} else {
				path.lineTo(mLeft+2*w, mBottom-2*w);
				path.lineTo(mLeft+mLWidth, mBottom-mLWidth);
			}
			if(mTStyle==null||mTStyle==BorderStyle.NONE) { 
				path.lineTo(mLeft+mLWidth, mTop);
			} else {
				path.lineTo(mLeft+mLWidth, mTop+mLWidth);
			}
			path.close();
			canvas.drawPath(path, mPaint);
			break;
		case TOP:
			// Horizontal form of the same layout: thirds are measured downward from mTop, and the
			// ends slant when the left or right side is present.
			float h = mTWidth/3.0F;
			mPaint.setColor(mTColor);
			path.moveTo(mLeft, mTop);
			path.lineTo(mRight, mTop);
			if(mRStyle==null||mRStyle==BorderStyle.NONE) {
				path.lineTo(mRight, mTop+h);
			} else {
				path.lineTo(mRight-h, mTop+h);
			}
			if(mLStyle==null||mLStyle==BorderStyle.NONE) {
				path.lineTo(mLeft, mTop+h);
			} else {
				path.lineTo(mLeft+h, mTop+h);
			}
			path.close();
			canvas.drawPath(path, mPaint);
			
			if(mLStyle==null||mLStyle==BorderStyle.NONE) {
				path.moveTo(mLeft, mTop+2*h);
			} else {
				path.moveTo(mLeft+2*h, mTop+2*h);
			}
			if(mRStyle==null||mRStyle==BorderStyle.NONE) {
				path.lineTo(mRight, mTop+2*h);
				path.lineTo(mRight, mTop+mTWidth);
			} else {
				path.lineTo(mRight-2*h, mTop+2*h);
				path.lineTo(mRight-mTWidth, mTop+mTWidth);
			}
			if(mLStyle==null||mLStyle==BorderStyle.NONE) {
				path.lineTo(mLeft, mTop+mTWidth); 
			} else {
				path.lineTo(mLeft + mTWidth, mTop+mTWidth);
			}
			path.close();
			canvas.drawPath(path, mPaint);
			break;
		case RIGHT:
			// Mirror of the left case: thirds are measured leftward from mRight.
			float x = mRWidth/3.0F;
			mPaint.setColor(mRColor);
			path.moveTo(mRight, mTop);
			path.lineTo(mRight, mBottom);
			if(mBStyle==null||mBStyle==BorderStyle.NONE) {
				path.lineTo(mRight-x, mBottom);
			} else {
				path.lineTo(mRight-x, mBottom-x);
			}
			if(mTStyle==null||mTStyle==BorderStyle.NONE) {
				path.lineTo(mRight-x, mTop);
			} else {
				path.lineTo(mRight-x, mTop+x);
			}
			path.close();
			canvas.drawPath(path, mPaint);
			
			if(mTStyle==null||mTStyle==BorderStyle.NONE) {
				path.moveTo(mRight-2*x, mTop);
			} else {
				path.moveTo(mRight-2*x, mTop+2*x);
			}
			if(mBStyle==null||mBStyle==BorderStyle.NONE) {
				path.lineTo(mRight-2*x, mBottom);
				path.lineTo(mRight-mRWidth, mBottom);
			} else {
				path.lineTo(mRight-x*2, mBottom-2*x);
				path.lineTo(mRight-mRWidth, mBottom-mRWidth);
			}
			if(mTStyle==null||mTStyle==BorderStyle.NONE) {
				path.lineTo(mRight-mRWidth, mTop);
			} else {
				path.lineTo(mRight-mRWidth, mTop+mRWidth);
			}
			path.close();
			canvas.drawPath(path, mPaint);
			break;
		case BOTTOM:
			// Thirds are measured upward from mBottom, with ends slanting against present left and
			// right sides.
			float y = mBWidth/3.0F;
			mPaint.setColor(mBColor);
			path.moveTo(mLeft, mBottom);
			path.lineTo(mRight, mBottom);
			if(mRStyle==null||mRStyle==BorderStyle.NONE) {
				path.lineTo(mRight, mBottom-y);
			} else {
				path.lineTo(mRight-y, mBottom-y);
			}
			if(mLStyle==null||mLStyle==BorderStyle.NONE) {
				path.lineTo(mLeft, mBottom-y);
			} else {
				path.lineTo(mLeft+y, mBottom-y);
			}
			path.close();
			canvas.drawPath(path, mPaint);
			
			if(mLStyle==null||mLStyle==BorderStyle.NONE) {
				path.moveTo(mLeft, mBottom-2*y);
			} else {
				path.moveTo(mLeft+2*y, mBottom-2*y);
			}
			if(mRStyle==null||mRStyle==BorderStyle.NONE) {
				path.lineTo(mRight, mBottom-2*y);
				path.lineTo(mRight, mBottom-mBWidth);
			} else {
				path.lineTo(mRight-2*y, mBottom-y*2);
				path.lineTo(mRight-mBWidth, mBottom-mBWidth);
			}
			if(mLStyle==null||mLStyle==BorderStyle.NONE) {
				path.lineTo(mLeft, mBottom-mBWidth);
			} else {
				path.lineTo(mLeft+mBWidth, mBottom-mBWidth);
			}
			path.close();
			canvas.drawPath(path, mPaint);
			break;
		}
	}

	
	/**
	 * Draw the bottom border.
	 */
	private void drawBottom(float per, float x, Canvas canvas) {
		// Switching on a null enum would throw, so this is only reached through paint, which
		// filters out null; NONE and any unlisted style fall to default and draw nothing.
		switch(mBStyle) {
		case DOTTED: dottedLine(canvas, BOTTOM);
				break;
		case DASHED: dashedLine(canvas, BOTTOM);
				break;
		case SOLID:     solidLine(canvas, BOTTOM);
				break;
		case DOUBLE: doubleLine(canvas, BOTTOM);
				break;
		case GROOVE:
		case RIDGE:
		case INSET:
		case OUTSET: threeDLine(canvas, BOTTOM);
				break;
		default:
			break;
		}
	}
	
	/**
	 * Draw the left border.
	 */
	private void drawLeft(float per, float x, Canvas canvas) {
		// Same dispatch for the left side; the four 3D styles share threeDLine, which picks shades
		// by the style.
		switch(mLStyle) {
		case DOTTED: dottedLine(canvas, LEFT);
				break;
		case DASHED: dashedLine(canvas, LEFT);
				break;
		case SOLID: solidLine(canvas, LEFT);
				break;
		case DOUBLE: doubleLine(canvas, LEFT);
				break;
		case GROOVE:
		case RIDGE:
		case INSET:
		case OUTSET: threeDLine(canvas, LEFT);
				break;
		default:
				break;
		}
	}
	
	/**
	 * Draw the right border. 
	 */
	private void drawRight(float per, float x, Canvas canvas) {
		// Same dispatch for the right side.
		switch(mRStyle) {
		case DOTTED: dottedLine(canvas, RIGHT);
				break;
		case DASHED: dashedLine(canvas, RIGHT);
				break;
		case SOLID: solidLine(canvas, RIGHT);
				break;
		case DOUBLE: doubleLine(canvas, RIGHT);
				break;
		case GROOVE:
		case RIDGE:
		case INSET:
		case OUTSET: threeDLine(canvas, RIGHT);
				break;
		default:
			break;
		}
	}
	
	/**
	 * Draw top border. 
	 */
	private void drawTop(float per, float x, Canvas canvas) {
		// Same dispatch for the top side.
		switch(mTStyle) {
		case DOTTED: dottedLine(canvas, TOP);
				break;
		case DASHED: dashedLine(canvas, TOP);
				break;
		case SOLID: solidLine(canvas, TOP);
				break;
		case DOUBLE: doubleLine(canvas, TOP);
				break;
		case GROOVE:
		case RIDGE:
		case INSET:
		case OUTSET: threeDLine(canvas, TOP);
				break;
		default:
			break;
		}
	}
	

	/**
	 * Paint.reset returns the paint to defaults, flags included, which is why anti-aliasing is set
	 * again right after.
	 */
	private void resetPaint() {
		if (mPaint != null) {
			mPaint.reset();
			mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		}
	}

	/* 画实线 */
	private void solidLine(Canvas canvas, int flag) {
		// Fills each side as a quadrilateral covering its full width. The left rectangle is full
		// height; top cuts its lower-left corner when left is present, right cuts its upper-left
		// corner when top is present, and bottom cuts both ends against right and left. Example:
		// left width 6 and top width 4 give the top band a bottom-left vertex at (mLeft+6,
		// mTop+4), a diagonal from the outer corner.
		Path path = new Path();
		resetPaint();
		mPaint.setStyle(Paint.Style.FILL);
		switch (flag) {
		case LEFT:
			path.moveTo(mLeft, mTop);   // 左上角
			path.lineTo(mLeft, mBottom);  // 左下角
			path.lineTo(mLeft+mLWidth, mBottom);  //右下角
			path.lineTo(mLeft+mLWidth, mTop);  //右上角
			path.close();
			mPaint.setColor(mLColor);
			canvas.drawPath(path, mPaint);
			break;
		case TOP:
			path.moveTo(mLeft, mTop);  // 左上角
			path.lineTo(mRight, mTop);  // 右上角
			path.lineTo(mRight, mTop+mTWidth);  // 右下角
			if(mLStyle==null||mLStyle==BorderStyle.NONE) {
				path.lineTo(mLeft, mTop+mTWidth);  // 左下角
			} else {
				path.lineTo(mLeft+mLWidth, mTop+mTWidth);
			}
			path.close();
			mPaint.setColor(mTColor);
			canvas.drawPath(path, mPaint);
			break;
		case RIGHT:
			path.moveTo(mRight, mTop);  // 右上角
			path.lineTo(mRight, mBottom); // 右下角
			path.lineTo(mRight-mRWidth, mBottom);  // 左下角
			if(mTStyle==null||mTStyle==BorderStyle.NONE) { 
				path.lineTo(mRight-mRWidth, mTop);  // 左上角
			} else {
				path.lineTo(mRight-mRWidth, mTop+mTWidth);
			}
			path.close();
			mPaint.setColor(mRColor);
			canvas.drawPath(path, mPaint);
			break;
		case BOTTOM:
			path.moveTo(mLeft, mBottom);  // 左下角
			path.lineTo(mRight, mBottom);  // 右下角
			// The bottom's right end is cut using both widths, so the diagonal runs from (mRight,
			// mBottom) to (mRight-mRWidth, mBottom-mBWidth).
			if(mRStyle==null||mRStyle==BorderStyle.NONE) { 
				path.lineTo(mRight, mBottom-mBWidth);
			}else {
				path.lineTo(mRight-mRWidth, mBottom-mBWidth);
			}
			if(mLStyle==null||mLStyle==BorderStyle.NONE) {
				path.lineTo(mLeft, mBottom-mBWidth);  // 左上角
			} else {
				path.lineTo(mLeft+mLWidth, mBottom-mBWidth);
			}
			path.close();
			mPaint.setColor(mBColor);
			canvas.drawPath(path, mPaint);
			break;
		}
	}

	/* 画立体线 */
	private void threeDLine(Canvas canvas, int flag) {
		// Splits the side band into an outer half and an inner half and fills each with its own
		// shade to give the raised or sunken look. On left and top, GROOVE has a darker outer and
		// a plain inner half and RIDGE the reverse; right and bottom swap these, so opposite sides
		// are shaded oppositely. Colors equal to -1 are replaced by fixed gray shades or, for
		// INSET on left and top and OUTSET on right and bottom, by a shade of another side's
		// color.
		Path path = new Path();
		resetPaint();
		switch (flag) {
		case LEFT:
			BorderStyle lStyle = mLStyle;
			// Float division keeps the half width exact, so width 5 gives 2.5, unlike the int
			// halves used by the stroke renderers.
			float leftWidth   = (float)mLWidth/2;
			mPaint.setStyle(Paint.Style.FILL);
			if(lStyle==BorderStyle.GROOVE) {
				if(mLColor!=-1) {
					mPaint.setColor(helper.darkColor(mLColor, -60));
				} else {
					mPaint.setColor(Color.GRAY);
				}
			} else if(lStyle==BorderStyle.RIDGE){
				if(mLColor!=-1 ) {
					mPaint.setColor(mLColor);
				} else {
					mPaint.setColor(Color.LTGRAY);
				}
			} else if(lStyle==BorderStyle.INSET) {
				// INSET on the left takes its shade from the right color first, then the bottom,
				// then its own, and uses gray only when all three equal -1.
				if(mRColor!=-1) {
					mPaint.setColor(helper.darkColor(mRColor, -90));
				} else if(mBColor!=-1) {
					mPaint.setColor(helper.darkColor(mBColor, -90));
				} else if(mLColor!=-1) {
					mPaint.setColor(helper.darkColor(mLColor, -10));
				} else {
					mPaint.setColor(Color.GRAY);
				}
			} else if(lStyle==BorderStyle.OUTSET) {
				if (mLColor != -1) {
					mPaint.setColor(helper.darkColor(mLColor, -30));
				} else {
					mPaint.setColor(Color.LTGRAY);
				}
			}
			
			// Outer half: a plain rectangle from the box edge to the half-width line; the left
			// side's corners are never cut, and the other sides slant against it.
			path.moveTo(mLeft, mTop);   // 左上角
			path.lineTo(mLeft, mBottom);  // 左下角
			path.lineTo(mLeft+leftWidth, mBottom);  // 中间下角
			path.lineTo(mLeft+leftWidth, mTop);  // 中间上角
			path.close();
			canvas.drawPath(path, mPaint);
			
			if(lStyle==BorderStyle.GROOVE) {
				if(mLColor!=-1) {
					mPaint.setColor(mLColor);
				} else {
					mPaint.setColor(Color.WHITE);
				}
			} else if(lStyle==BorderStyle.RIDGE){
				if(mLColor!=-1) {
					mPaint.setColor(helper.darkColor(mLColor, -60));
				} else {
					mPaint.setColor(Color.DKGRAY);
				}
			} else if(lStyle==BorderStyle.INSET) {
				if(mRColor!=-1) {
					mPaint.setColor(helper.darkColor(mRColor, -60));
				} else if (mBColor!=-1) {
					mPaint.setColor(helper.darkColor(mBColor, -60));
				} else if(mLColor!=-1) {
					mPaint.setColor(mLColor);
				} else {
					mPaint.setColor(Color.DKGRAY);
				}
			} else if(lStyle==BorderStyle.OUTSET) {
				if (mLColor != -1) {
					mPaint.setColor(mLColor);
				} else {
					mPaint.setColor(Color.WHITE);
				}
			}
			// Reset before building the inner half so the outer rectangle is not filled again in
			// the new color.
			path.reset();
			path.moveTo(mLeft+leftWidth, mTop);   // 中间上角
			path.lineTo(mLeft+leftWidth, mBottom);  // 中间下角
			path.lineTo(mLeft+mLWidth, mBottom);  // 右下角
			path.lineTo(mLeft+mLWidth, mTop);  //右上角
			path.close();
			canvas.drawPath(path, mPaint);
			break;
			
		case TOP:
			BorderStyle tStyle = mTStyle;
			float topWidth  = (float)mTWidth/2;
			mPaint.setStyle(Paint.Style.FILL);
			if(tStyle==BorderStyle.GROOVE) {
				if(mTColor!=-1) {
					mPaint.setColor(helper.darkColor(mTColor, -60));
				} else {
					mPaint.setColor(Color.GRAY);
				}
			} else if(tStyle==BorderStyle.RIDGE){
				if(mTColor!=-1 ) {
					mPaint.setColor(mTColor);
				} else {
					mPaint.setColor(Color.LTGRAY);
				}
			} else if(tStyle==BorderStyle.INSET) {
				if(mRColor!=-1) {
					mPaint.setColor(helper.darkColor(mRColor, -90));
				} else if(mBColor!=-1) {
					mPaint.setColor(helper.darkColor(mBColor, -90));
				} else if(mTColor!=-1) {
					mPaint.setColor(helper.darkColor(mTColor, -10));
				} else {
					mPaint.setColor(Color.GRAY);
				}
			} else if(tStyle==BorderStyle.OUTSET) {
				if (mTColor != -1) {
					mPaint.setColor(helper.darkColor(mTColor, -30));
				} else {
					mPaint.setColor(Color.LTGRAY);
				}
			}
			
			path.moveTo(mLeft, mTop);   // 左上角
			path.lineTo(mRight, mTop);  // 右上角
			path.lineTo(mRight, mTop+topWidth);  // 右中间角
			// Only NONE counts as an absent neighbour here; a null left style also gets the
			// slanted end.
			if (mLStyle != BorderStyle.NONE) {
				path.lineTo(mLeft+topWidth, mTop+topWidth);  // 左中间角
			} else {
				path.lineTo(mLeft, mTop+topWidth);  // 左中间角
			}
			path.close();
			canvas.drawPath(path, mPaint);
			
			if(tStyle==BorderStyle.GROOVE) {
				if(mTColor!=-1) {
					mPaint.setColor(mTColor);
				} else {
					mPaint.setColor(Color.WHITE);
				}
			} else if(tStyle==BorderStyle.RIDGE){
				if(mTColor!=-1) {
					mPaint.setColor(helper.darkColor(mTColor, -60));
				} else {
					mPaint.setColor(Color.DKGRAY);
				}
			} else if(tStyle==BorderStyle.INSET) {
				if(mRColor!=-1) {
					mPaint.setColor(helper.darkColor(mRColor, -60));
				} else if (mBColor!=-1) {
					mPaint.setColor(helper.darkColor(mBColor, -60));
				} else if(mTColor!=-1) {
					mPaint.setColor(mTColor);
				} else {
					mPaint.setColor(Color.DKGRAY);
				}
			} else if(tStyle==BorderStyle.OUTSET) {
				if (mTColor != -1) {
					mPaint.setColor(mTColor);
				} else {
					mPaint.setColor(Color.WHITE);
				}
			}
			path.reset();
			
			if (mLStyle != BorderStyle.NONE) {
				path.moveTo(mLeft+topWidth, mTop+topWidth);   // 左中间角
			} else {
				path.moveTo(mLeft, mTop+topWidth);   // 左中间角
			}
			path.lineTo(mRight, mTop+topWidth);  // 右中间角
			path.lineTo(mRight, mTop+mTWidth);  // 右下角
			if (mLStyle != BorderStyle.NONE) {
				path.lineTo(mLeft+mTWidth, mTop+mTWidth);  //左下角
			} else {
				path.lineTo(mLeft, mTop+mTWidth);  //左下角
			}
			path.close();
			canvas.drawPath(path, mPaint);	
			break;
			
		case RIGHT:
			BorderStyle rStyle = mRStyle;
			float rightWidth   = (float)mRWidth/2;
			mPaint.setStyle(Paint.Style.FILL);
			// The right side reverses the left side's shading: for GROOVE its plain color is
			// outside and the darker one inside.
			if(rStyle==BorderStyle.GROOVE) {
				if(mRColor!=-1) {
					mPaint.setColor(mRColor);
				} else {
					mPaint.setColor(Color.WHITE);
				}
			} else if(rStyle==BorderStyle.RIDGE){
				if(mRColor!=-1 ) {
					mPaint.setColor(helper.darkColor(mRColor, -60));
				} else {
					mPaint.setColor(Color.DKGRAY);
				}
			} else if(rStyle==BorderStyle.INSET) {
				if(mRColor!=-1) {
					mPaint.setColor(mRColor);
				} else {
					mPaint.setColor(Color.WHITE);
				}
			} else if(rStyle==BorderStyle.OUTSET) {
				// OUTSET on the right looks first to the left color, then the top, then its own;
				// the inner half follows the same order with offsets -90, -90 and +10.
				if (mLColor != -1) {
					mPaint.setColor(helper.darkColor(mLColor, -60));
				} else if(mTColor!=-1) {
					mPaint.setColor(helper.darkColor(mTColor, -60));
				} else if(mRColor!=-1) {
					mPaint.setColor(mRColor);
				} else {
					mPaint.setColor(Color.DKGRAY);
				}
			}
			
			path.moveTo(mRight, mTop);  // 右上角
			path.lineTo(mRight, mBottom); // 右下角
			path.lineTo(mRight-rightWidth, mBottom);  // 中下角
			// The right side's upper end slants against the top side; its lower end stays square
			// because the bottom side supplies the diagonal there.
			if(mTStyle != BorderStyle.NONE) { 
				path.lineTo(mRight-rightWidth, mTop+rightWidth);  // 中上角
			} else {
				path.lineTo(mRight-rightWidth, mTop);  // 中上角
			}
			path.close();
			canvas.drawPath(path, mPaint);
			
			if(rStyle==BorderStyle.GROOVE) {
				if(mRColor!=-1) {
					mPaint.setColor(helper.darkColor(mRColor, -60));
				} else {
					mPaint.setColor(Color.GRAY);
				}
			} else if(rStyle==BorderStyle.RIDGE){
				if(mRColor!=-1) {
					mPaint.setColor(mRColor);
				} else {
					mPaint.setColor(Color.LTGRAY);
				}
			} else if(rStyle==BorderStyle.INSET) {
				if(mRColor!=-1) {
					mPaint.setColor(helper.darkColor(mRColor, -30));
				} else {
					mPaint.setColor(Color.LTGRAY);
				}
			} else if(rStyle==BorderStyle.OUTSET) {
				if (mLColor != -1) {
					mPaint.setColor(helper.darkColor(mLColor, -90));
				} else if(mTColor!=-1) {
					mPaint.setColor(helper.darkColor(mTColor, -90));
				} else if(mRColor!=-1) {
					mPaint.setColor(helper.darkColor(mRColor, 10));
				} else {
					mPaint.setColor(Color.GRAY);
				}
			}
			path.reset();
			
			if(mTStyle != BorderStyle.NONE) {
				path.moveTo(mRight-rightWidth, mTop+rightWidth);  // 中上角
			} else {
				path.moveTo(mRight-rightWidth, mTop);   // 中上角
			}
			path.lineTo(mRight-rightWidth, mBottom);  // 中下角
			path.lineTo(mRight-mRWidth, mBottom);  // 左下角
			if(mTStyle != BorderStyle.NONE) {
				path.lineTo(mRight-mRWidth, mTop+mRWidth);  //左上角
			} else {
				path.lineTo(mRight-mRWidth, mTop);  //左上角
			}
			path.close();
			canvas.drawPath(path, mPaint);
			break;
			
		case BOTTOM:
			BorderStyle bStyle = mBStyle;
			float bottomWidth = (float)mBWidth/2;
			mPaint.setStyle(Paint.Style.FILL);
			// The bottom side uses the same shading as the right side, so both read as the lit or
			// shadowed pair opposite left and top.
			if(bStyle==BorderStyle.GROOVE) {
				if(mBColor!=-1) {
					mPaint.setColor(mBColor);
				} else {
					mPaint.setColor(Color.WHITE);
				}
			} else if(bStyle==BorderStyle.RIDGE){
				if(mBColor!=-1 ) {
					mPaint.setColor(helper.darkColor(mBColor, -60));
				} else {
					mPaint.setColor(Color.DKGRAY);
				}
			} else if(bStyle==BorderStyle.INSET) {
				if(mBColor!=-1) {
					mPaint.setColor(mBColor);
				} else {
					mPaint.setColor(Color.WHITE);
				}
			} else if(bStyle==BorderStyle.OUTSET) {
				if (mLColor != -1) {
					mPaint.setColor(helper.darkColor(mLColor, -60));
				} else if(mTColor!=-1) {
					mPaint.setColor(helper.darkColor(mTColor, -60));
				} else if(mBColor!=-1) {
					mPaint.setColor(mBColor);
				} else {
					mPaint.setColor(Color.DKGRAY);
				}
			}
			
			path.moveTo(mLeft, mBottom);   // 左下角
			path.lineTo(mRight, mBottom);  // 右下角
			// Both ends of each bottom half slant toward a present left or right side, so the
			// bottom meets both vertical sides on a diagonal.
			if(mRStyle != BorderStyle.NONE) {
				path.lineTo(mRight-bottomWidth, mBottom-bottomWidth);  // 右中角
			} else {
				path.lineTo(mRight, mBottom-bottomWidth);  // 右中角
			}
			if(mLStyle != BorderStyle.NONE) {
				path.lineTo(mLeft+bottomWidth, mBottom-bottomWidth);  // 左中角
			} else {
				path.lineTo(mLeft, mBottom-bottomWidth);  // 左中角
			}
			path.close();
			canvas.drawPath(path, mPaint);
			
			if(bStyle==BorderStyle.GROOVE) {
				if(mBColor!=-1) {
					mPaint.setColor(helper.darkColor(mBColor, -60));
				} else {
					mPaint.setColor(Color.GRAY);
				}
			} else if(bStyle==BorderStyle.RIDGE){
				if(mBColor!=-1) {
					mPaint.setColor(mBColor);
				} else {
					mPaint.setColor(Color.LTGRAY);
				}
			} else if(bStyle==BorderStyle.INSET) {
				if(mBColor!=-1) {
					mPaint.setColor(helper.darkColor(mBColor, -30));
				} else {
					mPaint.setColor(Color.LTGRAY);
				}
			} else if(bStyle==BorderStyle.OUTSET) {
				if (mLColor != -1) {
					mPaint.setColor(helper.darkColor(mLColor, -90));
				} else if(mTColor!=-1) {
					mPaint.setColor(helper.darkColor(mTColor, -90));
				} else if(mBColor!=-1) {
					mPaint.setColor(helper.darkColor(mBColor, 10));
				} else {
					mPaint.setColor(Color.GRAY);
				}
			}
			path.reset();
			
			if(mLStyle != BorderStyle.NONE) {
				path.moveTo(mLeft+bottomWidth,mBottom-bottomWidth);   // 左中角
			} else {
				path.moveTo(mLeft, mBottom-bottomWidth);   // 左中间角
			}
			if(mRStyle != BorderStyle.NONE) {
				path.lineTo(mRight-bottomWidth, mBottom-bottomWidth);  // 右中间角
				path.lineTo(mRight-mBWidth, mBottom-mBWidth);  //右上角
			} else {
				path.lineTo(mRight, mBottom-bottomWidth);  // 右中间角
				path.lineTo(mRight, mBottom-mBWidth);  //右上角
			}
			if(mLStyle != BorderStyle.NONE) {
				path.lineTo(mLeft+mBWidth, mBottom-mBWidth);  // 左上角
			} else {
				path.lineTo(mLeft, mBottom-mBWidth);  // 左上角
			}
			path.close();
			canvas.drawPath(path, mPaint);
			break;
		}
	}

	
	@Override
	public void clear() {
		// Recycles the bitmap only when one is held and not yet recycled, then drops the
		// reference, so a second call does nothing.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	/**
	 * Draw border.
	 */
	@Override
	public void paint(float f, float x, Canvas canvas) {
		/* 按照左，上，右，下的顺序来画Border */
		if (mLStyle != null && mLStyle != BorderStyle.NONE) {
			// Sides are drawn left, top, right, bottom; the corner cuts in the solid and 3D
			// renderers are arranged against this order, and wherever shapes still overlap, the
			// side drawn later covers the earlier one.
			drawLeft(f, x, canvas);
		}

		if (mTStyle != null && mTStyle != BorderStyle.NONE) {
			drawTop(f, x, canvas);
		}

		if (mRStyle != null && mRStyle != BorderStyle.NONE) {
			drawRight(f, x, canvas);
		}

		if (mBStyle != null && mBStyle != BorderStyle.NONE) {
			drawBottom(f, x, canvas);
		}
	}

}
