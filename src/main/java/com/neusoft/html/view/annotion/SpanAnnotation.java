/*
 * Base for range annotations. It keeps the bounds in protected fields that subclasses read
 * directly and leaves building the drawing objects to createGraphicObjects.
 */
package com.neusoft.html.view.annotion;

import java.util.List;

/**
 * 容器内一段内容上的注释，由容器包含的单元结点生成注释图形
 */
public abstract class SpanAnnotation implements Annotation {
	protected int mFromIndex;
	protected int mToIndex;

	public SpanAnnotation(int fromIndex, int toIndex) {
		mFromIndex = fromIndex;
		mToIndex = toIndex;
	}

	@Override
	public int fromIndex() {
		return mFromIndex;
	}

	@Override
	public int toIndex() {
		return mToIndex;
	}

	/**
	 * @param unitNodes 容器中已布局的单元结点（LayoutableNode）
	 * @return 要绘制的GraphicsObject列表
	 */
	public abstract List createGraphicObjects(List unitNodes);
}
