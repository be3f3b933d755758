/*
 * EditText that draws a gray (#adadad) one-pixel line along its bottom edge after drawing its
 * content.
 */
package com.md.yunread.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * @see 带下划线的EditText
 */
public class CusEditText extends EditText {
	/**
	 * Created once and configured in the constructor, then reused by every onDraw.
	 */
	private Paint mPaint = new Paint();
	
	public CusEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.parseColor("#adadad"));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// y = height-1 places the line on the last visible pixel row.
		canvas.drawLine(0, this.getHeight() - 1, this.getWidth() - 1, this.getHeight() - 1, mPaint);
	}
}
