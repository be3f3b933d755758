/*
 * Button that resizes its compound drawables to sizes given in layout attributes. The two- and
 * three-argument constructors read a width and height for each side into fields that default to
 * -1, then set each drawable's bounds and reapply the drawables. The one-argument constructor
 * skips this and leaves the drawables as they were.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.obletec.bplusc.app.ResourceConfig;

public class DrawablePlusButton extends Button{
	
	/**
	 * -1 means the attribute was not given; a side is resized only when both its width and its
	 * height are set.
	 */
	private int leftHeight = -1;
	private int leftWidth = -1;
	private int rightHeight = -1;
	private int rightWidth = -1;
	private int topHeight = -1;
	private int topWidth = -1;
	private int bottomHeight = -1;
	private int bottomWidth = -1;
	
	public DrawablePlusButton(Context context) {
		super(context);
	}
	
	public DrawablePlusButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}
	
	public DrawablePlusButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, 
        							ResourceConfig.getStyleableArrayResource("DrawablePlusButton"), defStyle, 0);
        if (a != null)	{
        	int size = a.getIndexCount();
        	// getIndexCount covers only the attributes actually present, so absent ones keep -1.
        	for (int i = 0; i < size; i++) {
				int index = a.getIndex(i);
				if (index == ResourceConfig.getStyleableResource("DrawablePlusButton_bottom_height")) {
					bottomHeight = a.getDimensionPixelSize(index, -1);
				} else if (index == ResourceConfig.getStyleableResource("DrawablePlusButton_bottom_width")) {
					bottomWidth = a.getDimensionPixelSize(index, -1);
				} else if (index == ResourceConfig.getStyleableResource("DrawablePlusButton_left_height")) {
					leftHeight = a.getDimensionPixelSize(index, -1);
				} else if (index == ResourceConfig.getStyleableResource("DrawablePlusButton_left_width")) {
					leftWidth = a.getDimensionPixelSize(index, -1);
				} else if (index == ResourceConfig.getStyleableResource("DrawablePlusButton_right_height")) {
					rightHeight = a.getDimensionPixelSize(index, -1);
				} else if (index == ResourceConfig.getStyleableResource("DrawablePlusButton_right_width")) {
					rightWidth = a.getDimensionPixelSize(index, -1);
				} else if (index == ResourceConfig.getStyleableResource("DrawablePlusButton_top_height")) {
					topHeight = a.getDimensionPixelSize(index, -1);
				} else if (index == ResourceConfig.getStyleableResource("DrawablePlusButton_top_width")) {
					topWidth = a.getDimensionPixelSize(index, -1);
				}
        	}
        	
        	// getCompoundDrawables returns left, top, right, bottom, which matches cases 0 to 3 in
        	// setImageSize.
        	Drawable[] drawables = getCompoundDrawables();
        	for (int i = 0; i < drawables.length; i++) {
        		setImageSize(drawables[i], i);
        	}
        	// setCompoundDrawables keeps the bounds just set, unlike the WithIntrinsicBounds
        	// variant, so the new sizes take effect.
        	setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
        
        a.recycle();
	}
	
	private void setImageSize(Drawable d, int pos) {
		if(null != d) {
			int width = -1;
			int height = -1;
			switch (pos) {
			case 0:
				height = leftHeight;
				width = leftWidth;
				break;
			case 1:
				height = topHeight;
				width = topWidth;
				break;
			case 2:
				height = rightHeight;
				width = rightWidth;
				break;
			case 3:
				height = bottomHeight;
				width = bottomWidth;
				break;
			default:
				break;
			}
			// With a left width of 24 px and no left height, the left drawable keeps its bounds.
			if(width != -1 && height != -1) {
				d.setBounds(0, 0, width, height);
			}
		}
	}
}
