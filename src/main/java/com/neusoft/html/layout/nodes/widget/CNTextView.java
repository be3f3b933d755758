/*
 * Text node that lays out one line of text inside its node box, aligned by the horizontal part of
 * its gravity and centered vertically, and adds it to the layout info as a TextObject. setText
 * also updates the drawn object once layout has created it. setTextSize converts sp to pixels, and
 * the new size applies at the next layout.
 */
package com.neusoft.html.layout.nodes.widget;

import android.content.res.Resources;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.support.graphic.TextObject;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.layout.nodes.widget.interactive.EventCallback;

/**
 * 文本控件：一行文字，按gravity左/右对齐、垂直居中
 */
public class CNTextView extends CNView {
	/**
	 * The default 18 is used as a pixel size as it stands, with no sp conversion.
	 */
	private float mTextSize = 18;
	private TextObject mTextObj;

	public CNTextView(LayoutInfo layoutInfo, EventCallback callback) {
		super(layoutInfo, callback);
	}

	@Override
	public void layoutStage1(MebPageEntry ownerView, LayoutInfo roof, LayoutStage newStage,
			LayoutContext ctx) {
		float nodeWidth = roof.getLayoutWidth();
		float nodeHeight = roof.getLayoutHeight();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(mTextSize);
		paint.setColor(0xFF666666);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		if (mText == null) {
			mText = "";
		}
		float textWidth = paint.measureText(mText);
		// RIGHT aligns the text's right edge and CENTER_HORIZONTAL centers it; any other
		// horizontal value starts at 0.
		int horizontal = getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
		float textX = horizontal == Gravity.RIGHT ? nodeWidth - textWidth
				: horizontal == Gravity.CENTER_HORIZONTAL ? (nodeWidth - textWidth) / 2 : 0;
		// Same vertical centering as the radio button: the text box is centered and shifted down
		// by the ascent to get the baseline.
		float textY = (nodeHeight - (metrics.descent - metrics.ascent)) / 2 - metrics.ascent;
		mTextObj = new TextObject(mText, textX, 0, textY, paint);
		roof.addGraphicsObject(mTextObj);
		roof.setContentWidth(nodeWidth);
		roof.setContentHeight(nodeHeight);
		roof.setLayoutStage(newStage);
	}

	@Override
	public void setText(String str) {
		super.setText(str);
		if (mTextObj != null) {
			mTextObj.setText(str);
		}
	}

	public void setTextSize(float size) {
		// The size comes from system display metrics and the int cast drops any fraction; for
		// example, 15 sp at a scaled density of 1.5 gives 22.5, stored as 22.
		mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
				Resources.getSystem().getDisplayMetrics());
	}
}
