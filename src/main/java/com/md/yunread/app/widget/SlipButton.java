package com.md.yunread.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滑动开关. A tap turns it over and tells the OnChangedListener; setCheck only shows a state
 * (the owner's stored one) and tells nobody.
 */
public class SlipButton extends View {
	private boolean mChecked;
	private OnChangedListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}

	public SlipButton(Context context) {
		this(context, null);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clickable, so a tap on the view reaches performClick.
		setClickable(true);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	public void setCheck(boolean isChecked) {
		mChecked = isChecked;
		invalidate();
	}

	@Override
	public boolean performClick() {
		// The state flips before any listener runs, so OnClickListener and OnChanged both see the
		// new value.
		mChecked = !mChecked;
		invalidate();
		boolean handled = super.performClick();
		if (mListener != null) {
			mListener.OnChanged(mChecked);
		}
		return handled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default size is 52×28 dp, 104×56 px at density 2. resolveSize gives way to EXACTLY
		// specs and caps at AT_MOST.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float r = h / 2f;
		// Green track when on, grey when off; the white knob sits at the side of the state.
		mPaint.setColor(mChecked ? Color.rgb(76, 175, 80) : Color.rgb(189, 189, 189));
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		// A centre at r or w − r keeps the knob inside the rounded ends. Radius r − 2 leaves a 2
		// px rim of track.
		canvas.drawCircle(mChecked ? w - r : r, r, r - 2, mPaint);
	}
}
