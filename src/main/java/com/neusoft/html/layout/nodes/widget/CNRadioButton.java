/*
 * Radio button node that lays itself out as a square icon followed by a text label, placed left,
 * centered or right by mScaleType. The icon and label become graphics objects added to the layout
 * info. The icon object holds both the checked and unchecked drawables and starts in the current
 * checked state. The click listener set in the constructor only ever checks the button; it never
 * unchecks it.
 */
package com.neusoft.html.layout.nodes.widget;

import android.graphics.Paint;

import com.neusoft.html.Resource;
import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.support.graphic.DrawableStatesObject;
import com.neusoft.html.elements.support.graphic.TextObject;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.layout.nodes.widget.interactive.EventCallback;
import com.neusoft.html.layout.nodes.widget.interactive.ScaleType;

/**
 * 单选按钮：选中/未选中图标加文字，按mScaleType靠左、居中或靠右；点击后选中
 */
public class CNRadioButton extends CNButton {
	private TextObject mLabelObj;

	public CNRadioButton(LayoutInfo layoutInfo, boolean checked, EventCallback callback) {
		super(layoutInfo, callback);
		mChecked = checked;
		// Both drawables are kept so that layout can register each one with the icon object for
		// its state.
		setCheckStateResId(Resource.getDrawable(Resource.RADIO_CHECKED),
				Resource.getDrawable(Resource.RADIO_UNCHECKED));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(CNView view) {
				setChecked(true);
			}
		});
	}

	@Override
	public void layoutStage1(MebPageEntry ownerView, LayoutInfo roof, LayoutStage newStage,
			LayoutContext ctx) {
		float nodeWidth = roof.getLayoutWidth();
		float nodeHeight = roof.getLayoutHeight();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The text is 60% of the node height; a 40 px node gets 24 px text.
		paint.setTextSize(nodeHeight * 0.6f);
		paint.setColor(0xFF666666);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		if (mText == null) {
			mText = "";
		}
		// 图标为边长nodeHeight的正方形，其后留出半个图标的间隔再写文字
		float iconSize = nodeHeight;
		// Example: with a 40 px node and a 60 px wide label, the width is 40 × 1.5 + 60 = 120.
		float width = iconSize * 1.5f + paint.measureText(mText);
		// CENTER_RIGHT aligns the content's right edge, CENTER centers it, and every other
		// ScaleType starts at 0. With a 300 px node and 120 px of content, CENTER gives 90 and
		// CENTER_RIGHT gives 180.
		float left = mScaleType == ScaleType.CENTER_RIGHT ? nodeWidth - width
				: mScaleType == ScaleType.CENTER ? (nodeWidth - width) / 2 : 0;
		mBackgroundObject = new DrawableStatesObject((int) left, 0, (int) iconSize,
				(int) iconSize, mChecked);
		mBackgroundObject.addDrawableStatesResId(true, mCheckedResId);
		mBackgroundObject.addDrawableStatesResId(false, mUnCheckedResId);
		roof.addGraphicsObject(mBackgroundObject);
		// Centers the text box vertically and converts the result to a baseline. With ascent -20,
		// descent 5 and height 40, the baseline is (40 - 25) / 2 + 20 = 27.5.
		float baseLine = (nodeHeight - (metrics.descent - metrics.ascent)) / 2 - metrics.ascent;
		mLabelObj = new TextObject(mText, left + iconSize * 1.5f, 0, baseLine, paint);
		roof.addGraphicsObject(mLabelObj);
		roof.setContentWidth(nodeWidth);
		roof.setContentHeight(nodeHeight);
		// The content size is the whole node box, whatever the label's width.
		roof.setLayoutStage(newStage);
	}

	@Override
	public void setText(String str) {
		super.setText(str);
		// Before the first layout there is no label object, so the text is only stored and is used
		// when layout runs.
		if (mLabelObj != null) {
			mLabelObj.setText(str);
		}
	}
}
