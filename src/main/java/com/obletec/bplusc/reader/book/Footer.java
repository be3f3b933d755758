/*
 * Draws a reader page's bottom strip: a rounded reading percentage at the left margin, a clock at
 * the right margin, a battery outline with a level fill just left of the clock, optional centered
 * text, and a progress bar along the bottom edge. Callers push state through the setters and must
 * call setLayoutScale before paint, since the battery and layout sizes stay zero until then.
 * setPercent feeds both the percentage text and the progress bar.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.obletec.bplusc.app.ResourceConfig;

public class Footer implements FooterArea {
	private int mBatteryHeight = 0;
	private int mBatteryWidth = 0;
	private int mColor = Color.WHITE;
	private ReaderProgressBar mReaderProgressBar;
	private Paint mBatteryPaint = new Paint();
	private Paint mTextPaint = new Paint();
	private Path mOutPath = new Path();
	private Context mContext;

	private float perBatteryWidth = 0;
	private int mGloableWidth = 0;
	private int mGloableHeight = 0;
	private float mMarginLeft = 0;
	private float mMarginRight = 0;
	private String mPercentContent = null;
	private String mShareContent = null;
	private int mBatteryLevel = 0;
	private String mTimeContent = "";
	/**
	 * Offsets from the footer's bottom edge for the text baseline and the battery bottom; the
	 * constructor replaces these pixel defaults with 12dp and 11dp.
	 */
	private int MARGIN_BOTTOM = 6;
	private int BAT_MARGIN_BOTTOM = 5;

	private int mTimeWidth = 0;
	private boolean mEnable = true;

	private float px1 = 0;
	private float px2 = 0;

	public Footer(Context context) {
		mContext = context;
		MARGIN_BOTTOM = dip2px(mContext, 12);
		BAT_MARGIN_BOTTOM = dip2px(mContext, 11);
		mReaderProgressBar = new ReaderProgressBar();
		mReaderProgressBar.setMaxCount(100f);
	}

	/**
	 * Adds 0.5 before the int cast so positive values round to the nearest pixel, e.g. 0.5dp at
	 * density 3 is 1.5, plus 0.5 gives 2.
	 */
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Builds the outline as four closed subpaths in mOutPath, then fills level * perBatteryWidth
	 * pixels growing leftward from outLeft - border; the four branches decide whether the fill
	 * stays inside the body, fills it, or also reaches the narrow cap strip between outRight and
	 * inRight + border.
	 */
	private void drawFooterBattery(Canvas canvas) {
		float border = px2 + px1;
		float borderWide = px2 + px1 * 2;
		float capOffset = px2 * 2 + px1;
		float doubleBorder = (px2 + px1) * 2;
		float capHeight = px2 * 3 + px1;
		float capInset = px2 * 3 + px1 * 2;
		// outLeft is the battery's right edge, half a battery width left of where the clock
		// starts; the outline extends mBatteryWidth further left to outRight.
		float outBottom = mGloableHeight - BAT_MARGIN_BOTTOM;
		float outLeft = mGloableWidth - mTimeWidth - mMarginRight - mBatteryWidth / 2;
		float outTop = outBottom - mBatteryHeight;
		float inRight = outLeft - mBatteryWidth + border;
		float outRight = outLeft - mBatteryWidth;
		// The same Path object is reused on every paint, so it must be reset or the subpaths would
		// pile up.
		mOutPath.reset();
		// 上电池头
		mOutPath.moveTo(outLeft, outTop);
		mOutPath.lineTo(inRight, outTop);
		mOutPath.lineTo(inRight, outTop + capHeight);
		mOutPath.lineTo(inRight + px2, outTop + capHeight);
		mOutPath.lineTo(inRight + px2, outTop + px2);
		mOutPath.lineTo(outLeft, outTop + px2);
		mOutPath.lineTo(outLeft, outTop);
		mOutPath.close();
		// 上区间
		mOutPath.moveTo(inRight + px2, outTop + capOffset);
		mOutPath.lineTo(outRight, outTop + capOffset);
		mOutPath.lineTo(outRight, outBottom - capOffset);
		mOutPath.lineTo(inRight - px1, outBottom - capOffset);
		mOutPath.lineTo(inRight - px1, outTop + capHeight);
		mOutPath.lineTo(inRight + px2, outTop + capHeight);
		mOutPath.close();
		// 下一格
		mOutPath.moveTo(outRight, outBottom - capHeight);
		mOutPath.lineTo(outRight, outBottom - capOffset);
		mOutPath.lineTo(inRight, outBottom - capOffset);
		mOutPath.lineTo(inRight, outBottom);
		mOutPath.lineTo(inRight + px2, outBottom);
		mOutPath.lineTo(inRight + px2, outBottom - capHeight);
		mOutPath.close();
		// 底格
		mOutPath.moveTo(inRight, outBottom - px2);
		mOutPath.lineTo(inRight, outBottom);
		mOutPath.lineTo(outLeft, outBottom);
		mOutPath.lineTo(outLeft, outTop);
		mOutPath.lineTo(outLeft - px2, outTop);
		mOutPath.lineTo(outLeft - px2, outBottom - px2);
		mOutPath.close();
		canvas.drawPath(mOutPath, mBatteryPaint);
		// With density 2 (px1 1, px2 2, width 40) border is 3 and this is 0.34, so level 50 fills
		// 17 pixels and takes the first branch (below 31), while level 100 fills 34 and takes the
		// last branch (at least 34), filling the whole body and the cap.
		perBatteryWidth = (mBatteryWidth - doubleBorder) / 100f;
		float curbatteryW = (mBatteryLevel * perBatteryWidth);
		if (curbatteryW < outLeft - inRight - doubleBorder) {
			canvas.drawRect(outLeft - border - curbatteryW, outTop + border, outLeft - border, outBottom - border,
					mBatteryPaint);
		} else if (curbatteryW >= outLeft - inRight - doubleBorder
				&& curbatteryW <= outLeft - inRight - borderWide) {
			canvas.drawRect(inRight + border, outTop + border, outLeft - border, outBottom - border,
					mBatteryPaint);
		} else if (curbatteryW > outLeft - inRight - borderWide
				&& curbatteryW < outLeft - inRight - border) {
			canvas.drawRect(inRight + border, outTop + border, outLeft - border, outBottom - border,
					mBatteryPaint);
			canvas.drawRect(outLeft - border - curbatteryW, outTop + capInset, inRight + border, outBottom
					- capInset, mBatteryPaint);
		} else if (curbatteryW >= outLeft - inRight - border) {
			canvas.drawRect(inRight + border, outTop + border, outLeft - border, outBottom - border,
					mBatteryPaint);
			canvas.drawRect(inRight, outTop + capInset, inRight + border, outBottom - capInset,
					mBatteryPaint);
		}
	}

	/**
	 * 计算显示百分比的位置
	 */
	private void drawFooterPercent(Canvas canvas) {
		// Null or empty text draws nothing; the '%' is stripped and the number rounded, so "42.6%"
		// is drawn as "43%", and unparsable text draws nothing.
		if (mPercentContent != null && !"".equals(mPercentContent)) {
			final float x = mMarginLeft;
			final float y = mGloableHeight - MARGIN_BOTTOM;
			try {
				String contentString = mPercentContent.replace("%", "");
				float percentContent = Float.valueOf(contentString);
				canvas.drawText(String.valueOf(String.valueOf(Math.round(percentContent))) + "%",
						x, y, mTextPaint);
			} catch (NumberFormatException numberException) {
				numberException.printStackTrace();
			}
		}
	}

	private void drawFooterShare(Canvas canvas) {
		if (mShareContent != null) {
			float width = (int) mTextPaint.measureText(mShareContent);
			final float x = (mGloableWidth - width) / 2;
			final float y = mGloableHeight - MARGIN_BOTTOM;
			canvas.drawText(mShareContent, x, y, mTextPaint);
		}
	}

	private void drawFooterTime(Canvas canvas) {
		// Measures a fixed "00:00" rather than the real text, so the clock and the battery keep
		// their positions as the digits change.
		mTimeWidth = (int) mTextPaint.measureText("00:00");
		if (mTimeContent != null) {
			final float x = mGloableWidth - mMarginRight - mTimeWidth;
			final float y = mGloableHeight - MARGIN_BOTTOM;
			canvas.drawText(mTimeContent, x, y, mTextPaint);
		}
	}

	@Override
	public void clear() {
		mContext = null;
		mBatteryPaint = null;
		mTextPaint = null;
		mPercentContent = null;
		mShareContent = null;
		mOutPath = null;
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public void paint(Canvas canvas, boolean isPro) {
		// isPro true suppresses the whole footer, as does setEnable(false). Time is drawn before
		// the battery because it refreshes mTimeWidth, which places the battery.
		if (mBatteryPaint != null && mEnable && !isPro) {
			drawFooterPercent(canvas);
			drawFooterTime(canvas);
			drawFooterBattery(canvas);
			drawFooterShare(canvas);

			if (mReaderProgressBar != null) {
				mReaderProgressBar.paint(canvas);
			}
		}
	}

	@Override
	public void setBatteryLevel(int level) {
		mBatteryLevel = level;
	}

	@Override
	public void setEnable(boolean enable) {
		mEnable = enable;
	}

	@Override
	public void setLayoutScale(int w, int h, float left, float top, float right, float bottom) {
		mGloableWidth = w;
		mGloableHeight = h;
		mMarginLeft = left;
		mMarginRight = right;
		px1 = this.dip2px(mContext, 0.5f);
		px2 = this.dip2px(mContext, 1f);
		mBatteryHeight = dip2px(mContext, 11);
		mBatteryWidth = dip2px(mContext, 20);
		mBatteryPaint.setColor(mColor);

		int progressHeight = mContext.getResources().getDimensionPixelSize(
				ResourceConfig.getDimenResource("reader_bottom_progress_height"));
		mReaderProgressBar.setLayoutParams(0, mGloableHeight - progressHeight, mGloableWidth,
				progressHeight);
	}

	@Override
	public void setPaint(Paint paint) {
		mTextPaint = paint;
	}

	@Override
	public void setPercent(String percent) {
		// Also drives the progress bar: "37.5%" sets 37.5 out of 100, text that fails to parse
		// resets the bar to 0, and null leaves the bar unchanged.
		mPercentContent = percent;
		if (mPercentContent != null) {
			try {
				String contentString = mPercentContent.replace("%", "");
				mReaderProgressBar.setCurrentCount(Float.parseFloat(contentString));
			} catch (Exception e) {
				e.printStackTrace();
				mReaderProgressBar.setCurrentCount(0);
			}
		}
	}

	/***
	 * 设置共享内容
	 */
	@Override
	public void setShare(String content) {
		mShareContent = content;
	}

	@Override
	public void setTextSize(int size) {
		mBatteryPaint.setTextSize(size);
	}

	@Override
	public void setTheme(int theme, int color) {
		mColor = color;
		mBatteryPaint.setColor(color);
		mTextPaint.setColor(color);

		if (mReaderProgressBar != null) {
			mReaderProgressBar.setProgressTheme(theme);
		}
	}

	@Override
	public void setTime(String time) {
		mTimeContent = time;
	}
}
