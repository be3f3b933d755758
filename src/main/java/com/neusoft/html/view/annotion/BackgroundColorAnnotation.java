/*
 * Turns the annotation's range into filled rectangles. Each unit node that has layout info and an
 * offset inside the half-open range yields one BackgroundColorObject covering that node's maximum
 * rectangle.
 */
package com.neusoft.html.view.annotion;

import com.neusoft.html.elements.support.graphic.BackgroundColorObject;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.view.region.Rectangle;

import java.util.ArrayList;
import java.util.List;

/**
 * 背景色注释：在范围内每个单元结点的区域上填充背景色
 */
public class BackgroundColorAnnotation extends SpanAnnotation {
	private int mColor;

	public BackgroundColorAnnotation(int fromIndex, int toIndex, int color) {
		super(fromIndex, toIndex);
		mColor = color;
	}

	@Override
	public List createGraphicObjects(List unitNodes) {
		List objects = new ArrayList();
		// A null list gives an empty list, never null.
		if (unitNodes == null) {
			return objects;
		}
		for (Object object : unitNodes) {
			LayoutableNode node = (LayoutableNode) object;
			LayoutInfo info = node.getLayoutInfo();
			int offset = node.getOffset();
			// Example: a range from 10 to 14 colors offsets 10 through 13 and skips 14.
			if (info == null || offset < mFromIndex || offset >= mToIndex) {
				continue;
			}
			Rectangle rect = info.getMaxRectangle();
			// A node without a rectangle adds nothing.
			if (rect != null) {
				objects.add(new BackgroundColorObject(rect.left, rect.top, rect.right, rect.bottom, mColor));
			}
		}
		return objects;
	}
}
